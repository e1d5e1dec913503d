/*
 * Builds a dialog anchored to the bottom of the window with three number wheels set to today's
 * date. The day wheel's upper bound is kept matched to the chosen year and month. Confirming
 * closes the dialog and notifies the listener, which then reads the wheels back as strings. Only
 * the year and month wheels carry a change listener, because the day value never affects any
 * range.
 */
package com.ixverix.read.view.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;

import com.ixverix.read.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker shown at the bottom of the screen: year, month (1-12) and day wheels, starting at
 * today. The confirm button closes it and tells the listener, which reads the values with
 * getYear, getMonth and getDay.
 */
public class UIDatePicker extends Dialog {
    private NumberPicker yearPicker, monthPicker, dayPicker;
    private OnPickerSelectListener onPickerSelectListener;

    public UIDatePicker(Context context) {
        super(context);
        // Must run before setContentView: Android refuses window features once content has been
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_date_picker);
        getWindow().setGravity(Gravity.BOTTOM);

        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        yearPicker = (NumberPicker) findViewById(R.id.npDatePickerYear);
        monthPicker = (NumberPicker) findViewById(R.id.npDatePickerMonth);
        dayPicker = (NumberPicker) findViewById(R.id.npDatePickerDay);
        yearPicker.setMinValue(1900);
        // The current year is the upper bound, so no future year can be picked.
        yearPicker.setMaxValue(calendar.get(Calendar.YEAR));
        yearPicker.setValue(calendar.get(Calendar.YEAR));
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // Calendar months are 0-based and the wheel is 1-based, so March is 2 in Calendar and
        // shows as 3.
        monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
        dayPicker.setMinValue(1);
        // Runs after the year and month wheels are set and before the day is set, so the day wheel
        // already has its real maximum (31 for January) when today's day goes in.
        updateDayRange();
        dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));

        NumberPicker.OnValueChangeListener rangeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        yearPicker.setOnValueChangedListener(rangeListener);
        monthPicker.setOnValueChangedListener(rangeListener);

        findViewById(R.id.btnDatePickerOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onPickerSelectListener != null) {
                    // Dismisses first, then notifies; the 0 carries no date, so the listener must
                    // call the getters.
                    onPickerSelectListener.onPickerSelect(v, 0);
                }
            }
        });
    }

    /**
     * The day wheel ends at the last day of the chosen month; a day past it is pulled back.
     */
    private void updateDayRange() {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        // Day 1 exists in every month, so setting it can never roll the calendar into the next
        // month. For example, February 2024 is month index 1 and gives 29; February 2023 gives 28.
        calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        // For example, with day 31 in March, switching to April sets the maximum to 30.
        dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public void setOnPickerSelectListener(OnPickerSelectListener listener) {
        this.onPickerSelectListener = listener;
    }

    /**
     * The getters return unpadded decimal strings: month 3 gives "3", not "03".
     */
    public String getYear() {
        return String.valueOf(yearPicker.getValue());
    }

    public String getMonth() {
        return String.valueOf(monthPicker.getValue());
    }

    public String getDay() {
        return String.valueOf(dayPicker.getValue());
    }
}
