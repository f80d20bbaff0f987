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
	/**
	 * Holds the TimePickerDialog, despite the date-style name.
	 */
	private TimePickerDialog datePickerDialog;

	public AlertDialog TimePicKDialog(Context context, final TimeSet timeSet,
			String title, String initDate) {
		// Expects "H:mm". A missing or unparsable value falls back to the current time.
		if (initDate == null || initDate.equals("")) {
			Calendar calendar = Calendar.getInstance();
			hour = calendar.get(Calendar.HOUR_OF_DAY);
			minute = calendar.get(Calendar.MINUTE);
		} else {
			try {
				String[] date = initDate.split(":");
				hour = Integer.parseInt(date[0]);
				minute = Integer.parseInt(date[1]);
			} catch (Exception e) {
				Calendar calendar = Calendar.getInstance();
				hour = calendar.get(Calendar.HOUR_OF_DAY);
				minute = calendar.get(Calendar.MINUTE);
			}
		}

		// The final true selects the 24-hour view. The hour and minute fields are only the initial
		// values.
		datePickerDialog = new TimePickerDialog(context,
				new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						timeSet.timeSet(view, hourOfDay, minute);
					}
				}, hour, minute, true);
		datePickerDialog.setTitle(title);// 设置标题
		datePickerDialog.show();
		return datePickerDialog;
	}

	public interface TimeSet {
		/**
		 * 时间选择回调
		 */
		public void timeSet(TimePicker view, int hourOfDay, int minute);
	}
}
