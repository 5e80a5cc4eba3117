/*
 * Starts the backend, resolves the launcher activity through the package manager, builds it and
 * screenshots it. It then waits for the activity that screen starts, builds it, and casts it to
 * MainActivity. Once the 活動 tab's two lists are filled, it takes a second screenshot and prints
 * both lists. NATIVE graphics mode is what makes drawing into a Bitmap give real pixels. shot lays
 * the decor view out at the display size, draws it into an ARGB_8888 bitmap and writes a PNG.
 */
package com.zy.jq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app as a user opens it: the backend stand-in, the manifest's launcher, the splash, then
 * MainActivity with its first tab's data. Screenshots go to target/screens/. Run with
 * `mvn -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		backend.Backend.start();
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class comes from the manifest's launch Intent, so the test follows whichever
		// activity is declared as the launcher.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
		shot(splash, "1-splash");

		// peek leaves the Intent queued; the next line takes it.
		Wait.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		// The cast requires the splash to have started MainActivity.
		FragmentPage3 tab = (FragmentPage3) ((MainActivity) main).getSupportFragmentManager().findFragmentByTag("活動");
		// Both the category list and the activity list must have arrived before the screenshot,
		// and settle lets the remaining replies land.
		Wait.until(() -> !tab.dataList.isEmpty() && !tab.nineList.isEmpty());
		Wait.settle();
		shot(main, "2-main");

		System.out.println("MainActivity, tab 活動 — categories:");
		for (Map m : tab.nineList) {
			System.out.println("  " + m.get("Name"));
		}
		System.out.println("activities:");
		for (Map m : tab.dataList) {
			System.out.println("  " + m.get("Theme") + " | " + m.get("EventTime") + " | " + m.get("Stree") + " | 熱度 " + m.get("LookNum"));
		}
	}

	private static void shot(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		int w = activity.getResources().getDisplayMetrics().widthPixels;
		int h = activity.getResources().getDisplayMetrics().heightPixels;
		// Measuring with EXACTLY at the display size gives the window its full size even though no
		// frame has laid it out.
		decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		// Creates target/screens when it is missing; a file with the same name is overwritten.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file);
	}
}
