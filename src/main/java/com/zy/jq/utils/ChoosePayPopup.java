/*
 * Builds a full-width bottom pop-up with three choice buttons that report to the caller's click
 * listener and a cancel button that dismisses it. The caller tells the choices apart by the ids
 * btn_take_photo1, btn_pick_photo1 and btn_weixin_pay1. A tap released above the panel also
 * dismisses it.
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

public class ChoosePayPopup extends PopupWindow{

	private Button btn_balance_pay,btn_alipay,btn_cancel,btn_weixin_pay;
	private View mMenuView;
	
	public ChoosePayPopup(Activity context,View.OnClickListener itemsOnClick,String pay) {
		super(context);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.choosepay_dialog, null);
		btn_balance_pay= (Button)mMenuView.findViewById(R.id.btn_take_photo1);
		btn_alipay= (Button)mMenuView.findViewById(R.id.btn_pick_photo1);
		 btn_weixin_pay = (Button)mMenuView.findViewById(R.id.btn_weixin_pay1);
		 btn_cancel= (Button)mMenuView.findViewById(R.id.btn_cancel1);
		 btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		//设置按钮监听
		btn_alipay.setOnClickListener(itemsOnClick);
		btn_balance_pay.setOnClickListener(itemsOnClick);
		btn_weixin_pay.setOnClickListener(itemsOnClick);
		// Passing "noyue" hides the button held in btn_balance_pay; any other value, including
		// null, leaves all three choices visible.
		if("noyue".equals(pay)){
			btn_balance_pay.setVisibility(View.GONE);
		}
		//设置弹出窗体的View
		this.setContentView(mMenuView);
		//设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		//设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		//设置弹出窗体可点击
		this.setFocusable(true);
		//设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		//实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		//设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		//mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			
			// Heights are compared in mMenuView coordinates: pop_layout's top marks where the
			// panel starts, so an ACTION_UP above it closes the pop-up, and returning true
			// consumes every touch on the root view.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
						dismiss();
					}
				}
				return true;
			}
		});

	}

}
