package com.fentenia.utils;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * The app's time picker dialog: a plain TimePickerDialog, shown with show().
 */
public class TimePickerDialogs extends TimePickerDialog {

    public TimePickerDialogs(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context, listener, hourOfDay, minute, is24HourView);
    }
}
