/*
 * Shows a 24-hour TimePickerDialog and forwards the picked time to TimeSet. The start time is
 * parsed from initTime as "hour:minute", or taken from the current time when initTime is empty or
 * cannot be parsed. The hour and minute fields keep the start values of the last call.
 */
package com.util;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * @Description 时间选择器,不带年月日
 */
public class TimePickDialogUtil {
	/**
	 * 当前的小时
	 */
	private int hour = 0;
	/**
	 * 当前的分钟
	 */
	private int minute = 0;
	private TimePickerDialog timePickerDialog;

	public AlertDialog TimePicKDialog(Context context, final TimeSet timeSet,
			String title, String initTime) {
		// A null or empty initTime starts the picker at the current time; for example, "08:30"
		// gives hour 8 and minute 30.
		if (initTime == null || initTime.equals("")) {
			Calendar calendar = Calendar.getInstance();
			hour = calendar.get(Calendar.HOUR_OF_DAY);
			minute = calendar.get(Calendar.MINUTE);
		} else {
			try {
				String[] time = initTime.split(":");
				hour = Integer.parseInt(time[0]);
				minute = Integer.parseInt(time[1]);
			} catch (Exception e) {
				Calendar calendar = Calendar.getInstance();
				hour = calendar.get(Calendar.HOUR_OF_DAY);
				minute = calendar.get(Calendar.MINUTE);
			}
		}

		timePickerDialog = new TimePickerDialog(context,
				new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						timeSet.timeSet(view, hourOfDay, minute);
					}
				}, hour, minute, true);
		timePickerDialog.setTitle(title);// 设置标题
		timePickerDialog.show();
		// TimePickerDialog extends AlertDialog, so the caller can dismiss it through the returned
		// reference.
		return timePickerDialog;
	}

	public interface TimeSet {
		/**
		 * 时间选择回调
		 */
		public void timeSet(TimePicker view, int hourOfDay, int minute);
	}
}
