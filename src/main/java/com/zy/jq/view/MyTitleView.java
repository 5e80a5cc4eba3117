/*
 * A compound title bar inflated from my_title_view into itself. The view is its own click listener
 * for all three image buttons and routes each click, by identity, to the matching listener
 * interface. Screens set the title, listeners, backgrounds and visibility through setters, and a
 * listener can be set or replaced at any time.
 */
package com.zy.jq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zy.jq.R;

/**
 * The title bar of the screens: a left button, the title, a right button with a count badge and
 * a second right button. The second right button and the badge start hidden. A click reaches a
 * listener only once one is set.
 */
public class MyTitleView extends RelativeLayout implements View.OnClickListener {

	private ImageView left_button, right_button, rightsecond;
	private TextView title_tv, count_tv;
	private LeftBtnListener leftBtnListener;
	private RightBtnListener rightBtnListener;
	private RightSecondListener rightSecondListener;

	public MyTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attachToRoot true puts the layout's views inside this RelativeLayout, so the
		// findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.my_title_view, this, true);
		left_button = (ImageView) findViewById(R.id.left_button);
		right_button = (ImageView) findViewById(R.id.right_button);
		rightsecond = (ImageView) findViewById(R.id.rightsecond);
		title_tv = (TextView) findViewById(R.id.title_tv);
		// The badge is the view with the id more_tv.
		count_tv = (TextView) findViewById(R.id.more_tv);
		left_button.setOnClickListener(this);
		right_button.setOnClickListener(this);
		rightsecond.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each button is compared by reference.
		if (v == left_button && leftBtnListener != null) {
			leftBtnListener.onLeftBtnClick();
		} else if (v == right_button && rightBtnListener != null) {
			rightBtnListener.onRightBtnClick();
		} else if (v == rightsecond && rightSecondListener != null) {
			rightSecondListener.onRightSecondClick();
		}
	}

	public void setTitle(String title) {
		title_tv.setText(title);
	}

	public void setLeftBtnListener(LeftBtnListener listener) {
		leftBtnListener = listener;
	}

	/**
	 * Sets the background, not the image source, so any src from the layout still draws on top of
	 * it.
	 */
	public void setLeftBackGround(int resId) {
		left_button.setBackgroundResource(resId);
	}

	public void setLeftButtonVisibility(int visibility) {
		left_button.setVisibility(visibility);
	}

	public void setRightBtnListener(RightBtnListener listener) {
		rightBtnListener = listener;
	}

	public void setRightBackGround(int resId) {
		right_button.setBackgroundResource(resId);
	}

	public void setRightButtonVisibility(int visibility) {
		right_button.setVisibility(visibility);
	}

	public void setRightSecondListener(RightSecondListener listener) {
		rightSecondListener = listener;
	}

	public void setRightSecondBackGround(int resId) {
		rightsecond.setBackgroundResource(resId);
	}

	public void setRightSecondVisibility(int visibility) {
		rightsecond.setVisibility(visibility);
	}

	/** the badge on the right button */
	public void setCount(String count) {
		// Sets only the text; visibility is set separately with setCountVisibility.
		count_tv.setText(count);
	}

	public void setCountVisibility(int visibility) {
		count_tv.setVisibility(visibility);
	}

	public interface LeftBtnListener {
		void onLeftBtnClick();
	}

	public interface RightBtnListener {
		void onRightBtnClick();
	}

	public interface RightSecondListener {
		void onRightSecondClick();
	}
}
