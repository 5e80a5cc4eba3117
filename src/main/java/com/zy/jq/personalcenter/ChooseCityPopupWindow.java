/*
 * Pops up alert_city_dialog with three text fields and hands the confirm click to the caller's
 * listener. Nothing here dismisses the window on confirm. The getters read the fields' current
 * text at call time, so the listener's onClick can use them.
 */
package com.zy.jq.personalcenter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.zy.jq.R;

/**
 * Asks for a province, city and area; the confirm button reports to the caller's listener, which
 * reads them with the getters.
 */
public class ChooseCityPopupWindow extends PopupWindow {

	private EditText id_province, id_city, id_area;

	public ChooseCityPopupWindow(Context context, View.OnClickListener itemsOnClick) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.alert_city_dialog, null);
		id_province = (EditText) view.findViewById(R.id.id_province);
		id_city = (EditText) view.findViewById(R.id.id_city);
		id_area = (EditText) view.findViewById(R.id.id_area);
		view.findViewById(R.id.confirm).setOnClickListener(itemsOnClick);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so the EditTexts can take keyboard input; because a background is set, a touch
		// outside the window or Back closes it.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}

	/**
	 * Never null; an empty field gives "".
	 */
	public String getmCurrentProviceName() {
		return id_province.getText().toString();
	}

	public String getmCurrentCityName() {
		return id_city.getText().toString();
	}

	public String getmCurrentAreaName() {
		return id_area.getText().toString();
	}
}
