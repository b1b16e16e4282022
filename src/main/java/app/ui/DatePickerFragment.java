/*
 * Shows a date picker limited to a window that ends yesterday and writes the picked date as
 * dd/MM/yyyy into an EditText found by id in the host activity. onCreateDialog reads the target
 * field id ("_txtID") and an optional from-date ("_txtFromDate") from the arguments, then sets the
 * selectable range. onDateSet turns the picker's zero-based month into a calendar month and hands
 * off to setPickedDate. That method, on the UI thread, parses the date, checks it against the
 * from-date, and either fills the field or shows a message.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date Picker dialog
 */
public class DatePickerFragment extends DialogFragment implements
		DatePickerDialog.OnDateSetListener {
	EditText dateField = null;
	String fromDateText = "";
	Date fromDate = null;

	/**
	 * The one pattern is used to parse the from-date argument, to parse the picked date and to
	 * format the text written to the field.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

	/**
	 * Returns Calendar.compareTo of the second date against the first: negative when to is earlier
	 * than from, zero when they are equal, positive when it is later.
	 */
	public int compareDates(Date from, Date to) {
		Calendar fromCal = Calendar.getInstance();
		fromCal.setTime(from);

		Calendar toCal = Calendar.getInstance();
		toCal.setTime(to);

		return toCal.compareTo(fromCal);
	}

	public void setPickedDate(final int year, final int month, final int day) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Date toDate = null;
					// The string has no zero padding. Day 5 and month 3 give "5/3/" plus the year,
					// which parse accepts, and format writes back as "05/03/" plus the year.
					String strDate = "" + day + "/" + month + "/" + year;
					toDate = dateFormat.parse(strDate);
					if (fromDate != null) {
						// A picked date earlier than the from-date shows a message and leaves the
						// field unchanged.
						if (compareDates(fromDate, toDate) < 0) {
							((MainActivity) getActivity()).showDialogThenFragment(
									"Please select valid tenure", null, false);
						} else {
							dateField.setText(dateFormat.format(toDate));
						}
					} else {
						dateField.setText(dateFormat.format(toDate));
					}
				} catch (ParseException pe) {
					pe.printStackTrace();
				}
			}
		});
	}

	@SuppressLint("NewApi")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int startYear = 0;

		if (getArguments() != null && !getArguments().isEmpty()) {
			int fieldId = getArguments().getInt("_txtID");
			dateField = (EditText) getActivity().findViewById(fieldId);

			if (getArguments().containsKey("_txtFromDate")) {
				fromDateText = getArguments().getString("_txtFromDate").toString();
				try {
					fromDate = dateFormat.parse(fromDateText);
				} catch (ParseException pe) {
					pe.printStackTrace();
				}
			}
		}

		final Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		// Number of years from now in past
		int pastYears = 3;
		// Calendar.MONTH is zero-based, so month > 2 means April or later. In May of year Y the
		// first selectable day is 1 April of Y-2; in February of Y it is 1 April of Y-3.
		if (month > 2) {
			pastYears = pastYears - 1;
		}

		startYear = c.get(Calendar.YEAR) - pastYears;

		// set the calendars for yesterday and the first selectable day
		Calendar calYesterday = Calendar.getInstance();
		Calendar calFirstDay = Calendar.getInstance();
		calFirstDay.set(startYear, Calendar.APRIL, 1); // first selectable day

		// move calYesterday back one day
		calYesterday.add(Calendar.DAY_OF_MONTH, -1);

		// create the dialog
		DatePickerDialog dpDialog = new DatePickerDialog(getActivity(), this, year,
				month, day);

		// make the dialog's date picker field accessible
		try {

			Class<?> dpClass = dpDialog.getClass();
			Field datePickerField = dpClass.getDeclaredField("mDatePicker");
			datePickerField.setAccessible(true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// set the minimum and maximum dates selectable in the dialog
		dpDialog.getDatePicker().setMinDate(
				calFirstDay.getTimeInMillis());
		// Yesterday is the latest selectable day, so today and future dates cannot be picked.
		dpDialog.getDatePicker()
				.setMaxDate(calYesterday.getTimeInMillis());

		// The dialog can only be closed by choosing a date or with its own buttons, not by tapping
		// outside it.
		dpDialog.setCancelable(false);
		dpDialog.setTitle("Select Date");
		return dpDialog;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		int month = monthOfYear;
		// monthOfYear is zero-based, so January arrives as 0 and is passed on as 1 for the dd/MM
		// text.
		setPickedDate(year, month + 1, dayOfMonth);
	}

}
