package com.selvitia.fitline.profile;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.FragmentActivity;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener
{
	DateAwareFragment parent;

	public DatePickerFragment() {
	}

	/**
	 * parent is required by both callbacks, which read and write its date. Its tag is kept in the
	 * arguments, so a picker that the system recreates finds the page again.
	 */
	public DatePickerFragment(DateAwareFragment parent) {
		this.parent = parent;
		Bundle args = new Bundle();
		args.putString("parent", parent.getTag());
		setArguments(args);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		parent = (DateAwareFragment) ((FragmentActivity) getActivity()).getSupportFragmentManager()
				.findFragmentByTag(getArguments().getString("parent"));
		Calendar c = Calendar.getInstance();
		c.setTime(parent.getDate());
		// The dialog opens on the parent's current date. Calendar months are zero-based, matching
		// what DatePickerDialog expects.
		return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day)
	{
		// Only the year, month and day are replaced, so the time of day is taken from the moment
		// the date is set.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DATE, day);
		parent.setDate(c.getTime());
	}
}
