/*
 * Shows a full-width drop-down menu of two tappable text items below a given view. Both items
 * share the one click listener, which must tell them apart by the clicked view.
 */
package com.zy.jq.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zy.jq.R;

public class PopMenu {
	private PopupWindow popupWindow;
	private Context context;
	
	public PopMenu(Context context,OnClickListener itemsOnClick) {
		this.context=context;
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.popmenu, null);
		
		TextView hot_tv = (TextView) view.findViewById(R.id.hot_tv);
		TextView dis_tv = (TextView) view.findViewById(R.id.dis_tv);
		
		hot_tv.setOnClickListener(itemsOnClick);
		dis_tv.setOnClickListener(itemsOnClick);
		
		popupWindow = new PopupWindow(view, 100, LayoutParams.WRAP_CONTENT);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);  
        // The PopupWindow needs a background drawable for outside touches to dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable()); 
	}
	
	/**
	 * 导航栏下拉菜单
	 * @param parent
	 */
	public void showAsDropDown(View parent) {
		popupWindow.showAsDropDown(parent, 10, 20);
		// Focus and outside-touch flags are set after the window is shown, so the update() below
		// is what applies them to the open window.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// 刷新状态
		popupWindow.update();
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
	
	
}
