/*
 * Opens a date-only picker. It seeds year, month and day from today, replaces them with an initial
 * "y-M-d" value when it parses, and shows a DatePickerDialog whose choice is passed unchanged to
 * the DateSet callback. The dialog is already showing when it is returned.
 */
package com.norvoFen;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * @Description 日期选择器,只有年月日
 */
public class DateTimePickDialogUtil {
	private int year = 0;
	private int month = 0;
	private int day = 0;
	private DatePickerDialog datePickerDialog;

	public AlertDialog dateTimePicKDialog(Context context, final DateSet dateSet,
			String title, String initDate) {
		// Expects "y-M-d". A missing or unparsable value falls back to today.
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		if (initDate != null && !initDate.equals("")) {
			try {
				String[] date = initDate.split("-");
				int y = Integer.parseInt(date[0].trim());
				// Calendar months start at 0, so a middle part of "3" becomes month index 2.
				int m = Integer.parseInt(date[1].trim()) - 1;
				int d = Integer.parseInt(date[2].trim());
				// The fields are assigned only after all three parts parse, so a bad or missing
				// day keeps all three at today's values.
				year = y;
				month = m;
				day = d;
			} catch (Exception e) {
			}
		}

		datePickerDialog = new DatePickerDialog(context,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// monthOfYear arrives 0-based, exactly as the DatePicker reports it.
						dateSet.dateSet(view, year, monthOfYear, dayOfMonth);
					}
				}, year, month, day);
		datePickerDialog.setTitle(title);// 设置标题
		datePickerDialog.show();
		return datePickerDialog;
	}

	public interface DateSet {
		/**
		 * 日期选择回调
		 */
		public void dateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
	}
}
