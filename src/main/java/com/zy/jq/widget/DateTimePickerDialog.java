/*
 * An AlertDialog with three NumberPickers. np_date is a day offset from firstDay, which is the
 * given time set to midnight, and np_hour and np_minute start at the given time. OK builds a time
 * from firstDay plus the day offset, with the chosen hour and minute and zero seconds and millis,
 * and passes it to the listener; Cancel only closes the dialog. The listener is read at click
 * time, so it can be set after construction.
 */
package com.zy.jq.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.zy.jq.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Picks a day (the given day and the 364 after it), an hour and a minute, starting at the given
 * time; OK hands the chosen time in milliseconds to the listener.
 */
public class DateTimePickerDialog extends AlertDialog {

	private static final int DAYS = 365;
	private NumberPicker np_date, np_hour, np_minute;
	private Calendar firstDay;
	private OnDateTimeSetListener listener;

	public DateTimePickerDialog(Context context, long date) {
		super(context);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date);
		// Cloned so that calendar keeps the original hour and minute for the pickers below.
		firstDay = (Calendar) calendar.clone();
		firstDay.set(Calendar.HOUR_OF_DAY, 0);
		firstDay.set(Calendar.MINUTE, 0);
		firstDay.set(Calendar.SECOND, 0);
		firstDay.set(Calendar.MILLISECOND, 0);

		View view = LayoutInflater.from(context).inflate(R.layout.datedialog, null);
		np_date = (NumberPicker) view.findViewById(R.id.np_date);
		np_hour = (NumberPicker) view.findViewById(R.id.np_hour);
		np_minute = (NumberPicker) view.findViewById(R.id.np_minute);

		String[] days = new String[DAYS];
		SimpleDateFormat format = new SimpleDateFormat("MM月dd日 E");
		// The labels are built from a separate clone, so firstDay itself stays at day 0.
		Calendar day = (Calendar) firstDay.clone();
		for (int i = 0; i < DAYS; i++) {
			days[i] = format.format(day.getTime());
			// Calendar.add rolls over month and year ends, so the day after the 31st is the 1st of
			// the next month.
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		np_date.setMinValue(0);
		np_date.setMaxValue(DAYS - 1);
		// The displayed values must have exactly max − min + 1 = 365 entries, which DAYS
		// guarantees.
		np_date.setDisplayedValues(days);
		np_date.setValue(0);
		np_hour.setMinValue(0);
		np_hour.setMaxValue(23);
		np_hour.setValue(calendar.get(Calendar.HOUR_OF_DAY));
		np_minute.setMinValue(0);
		np_minute.setMaxValue(59);
		np_minute.setValue(calendar.get(Calendar.MINUTE));

		setTitle("選擇時間");
		setView(view);
		setButton(BUTTON_POSITIVE, "確定", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					Calendar chosen = (Calendar) firstDay.clone();
					// For example, picking index 2, hour 14 and minute 30 gives firstDay plus 2
					// days at 14:30:00.000.
					chosen.add(Calendar.DAY_OF_MONTH, np_date.getValue());
					chosen.set(Calendar.HOUR_OF_DAY, np_hour.getValue());
					chosen.set(Calendar.MINUTE, np_minute.getValue());
					listener.OnDateTimeSet(DateTimePickerDialog.this, chosen.getTimeInMillis());
				}
			}
		});
		// With a null listener the button is still shown, and a click on it only closes the
		// dialog.
		setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
	}

	public void setOnDateTimeSetListener(OnDateTimeSetListener listener) {
		this.listener = listener;
	}

	public interface OnDateTimeSetListener {
		void OnDateTimeSet(AlertDialog dialog, long date);
	}
}
