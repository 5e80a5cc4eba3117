/*
 * Draws the 27 index labels evenly down the view's height and maps each touch's Y to one of those
 * labels. onDraw and onTouchEvent split the height into the same LETTERS.length bands, so a drawn
 * label and the touch band that reports it line up. chosen remembers the last label reported, so
 * the listener hears each label only once per gesture until the finger lifts or the gesture is
 * cancelled.
 */
package com.syravel.youtubuy.widget.separatelistView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A column of the letters "#" and A to Z; touching or dragging over it tells the listener each
 * letter the finger reaches.
 */
public class MySideBar extends View {

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private OnTouchingLetterChangedListener listener;
	/**
	 * Index of the label last reported in the current gesture. It is -1 between gestures, so the
	 * first touch always reports.
	 */
	private int chosen = -1;
	private Paint paint = new Paint();

	public MySideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#666666"));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each label gets an equal band. For example, a height of 540 gives 20 px bands and a text
		// size of min(16, 0.8 × width); label 0 has its baseline at 16 px, 20% of a band above the
		// band's bottom.
		float itemHeight = getHeight() / (float) LETTERS.length;
		paint.setTextSize(Math.min(itemHeight * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * (i + 1) - itemHeight * 0.2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Y is scaled to a band index; for example, y = 100 in a 540 px view gives (int)(100 / 540
		// × 27) = 5, which is "E". A drag above or below the view gives an index outside 0..26,
		// and the check below ignores it.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		// Clearing chosen on lift means that touching the same letter again reports it again.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			chosen = -1;
			return true;
		}
		if (index != chosen && index >= 0 && index < LETTERS.length) {
			chosen = index;
			if (listener != null) {
				listener.onTouchingLetterChanged(LETTERS[index]);
			}
		}
		// Returning true consumes the event, including ACTION_DOWN, so the view keeps getting the
		// moves of the gesture.
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
