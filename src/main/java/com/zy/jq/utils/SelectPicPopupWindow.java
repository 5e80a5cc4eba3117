/*
 * Builds a bottom sheet from alert_photo_dialog with two action buttons and a Cancel button. Both
 * action clicks go to the same caller listener, which can tell them apart only by the clicked
 * view. mode changes only the button labels, so the caller must read each button id with the
 * meaning of the mode it passed. The window animates with AnimBottom and closes on Cancel, on
 * Back, or on a release above pop_layout.
 */
package com.zy.jq.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.zy.jq.R;

/**
 * Bottom sheet with two choices that report to the caller's listener (btn_take_photo,
 * btn_pick_photo) and Cancel, which only dismisses. mode names the choices: "" photo (camera /
 * album), "recharge" (Alipay / WeChat), "pay" (delivery address / pay in person).
 */
public class SelectPicPopupWindow extends PopupWindow{

	private Button btn_take_photo,btn_pick_photo,btn_cancel;
	private View mMenuView;

	public SelectPicPopupWindow(Activity context,View.OnClickListener itemsOnClick,String mode) {
		super(context);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.alert_photo_dialog, null);
		btn_take_photo = (Button)mMenuView.findViewById(R.id.btn_take_photo);
		btn_pick_photo = (Button)mMenuView.findViewById(R.id.btn_pick_photo);
		btn_cancel = (Button)mMenuView.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// The caller's listener receives the clicked Button; these clicks do not dismiss the sheet
		// themselves.
		btn_take_photo.setOnClickListener(itemsOnClick);
		btn_pick_photo.setOnClickListener(itemsOnClick);
		// Any other mode, including "" or null, keeps the layout's own labels.
		if("recharge".equals(mode)){
			btn_take_photo.setText("支付寶充值");
			btn_pick_photo.setText("微信充值");
		}else if("pay".equals(mode)){
			btn_take_photo.setText("選擇收貨地址");
			btn_pick_photo.setText("當面支付");
		}
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// A release above pop_layout, on the dimmed area, closes the sheet.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// pop_layout's top in mMenuView coordinates, the same frame as event.getY() here
				// because this listener is set on mMenuView.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
						dismiss();
					}
				}
				// Returning true consumes every touch that reaches mMenuView, including touches on
				// the sheet outside its buttons.
				return true;
			}
		});
	}

}
