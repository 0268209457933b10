// Small stand-in for NexusDialog (com.github.solvavik.nexusdialog), which cannot be had here.
package com.github.solvavik.nexusdialog.controllers;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatEditText;

import com.github.solvavik.nexusdialog.validations.InputValidator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Set;

/**
 * A date (optionally date and time) chosen in picker dialogs; the model keeps a Date. The text
 * reads in the given format, followed by HH:mm when the time is picked too.
 */
public class DatePickerController extends LabeledFieldController {
    private final SimpleDateFormat mFormat;
    private final EditText mEditText;
    private boolean mSelectTime;
    private int mDateRestriction = -1;
    private DateSelectedListener mListener;
    private Object mListenerObject;

    public DatePickerController(Context context, String name, String label, boolean isEnabled, Set<InputValidator> validators, SimpleDateFormat format) {
        this(context, name, label, false, validators, isEnabled, format);
    }

    public DatePickerController(Context context, String name, String label, boolean required, boolean isEnabled, SimpleDateFormat format) {
        this(context, name, label, required, required ? Collections.singleton(REQUIRED) : null, isEnabled, format);
    }

    private DatePickerController(Context context, String name, String label, boolean required, Set<InputValidator> validators, boolean isEnabled, SimpleDateFormat format) {
        super(context, name, label, required, validators);
        mFormat = format;
        mEditText = new AppCompatEditText(context);
        mEditText.setHint(format.toPattern());
        mEditText.setFocusable(false);
        mEditText.setEnabled(isEnabled);
        mEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicker();
            }
        });
    }

    /**
     * Limits the days offered: 0 today onward, 1 up to today, 3 only today, anything else none.
     */
    public void setDateRestriction(int dateRestriction) {
        mDateRestriction = dateRestriction;
    }

    public void setSelectTime(boolean selectTime) {
        mSelectTime = selectTime;
        refresh();
    }

    public boolean getSelectTime() {
        return mSelectTime;
    }

    /**
     * Told of each pick with the date in the controller's format and the object given here.
     */
    public void setOnSelectedListener(DateSelectedListener listener, Object object) {
        mListener = listener;
        mListenerObject = object;
    }

    /**
     * Sets the date from text in the shown format (a date alone is also taken); text that is
     * not a date clears it.
     */
    public void setText(String text) {
        Date date = parse(textFormat(), text);
        getModel().setValue(getName(), date != null ? date : parse(mFormat, text));
        refresh();
    }

    private static Date parse(SimpleDateFormat format, String text) {
        try {
            return text == null ? null : format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    private SimpleDateFormat textFormat() {
        return mSelectTime ? new SimpleDateFormat(mFormat.toPattern() + " HH:mm", mFormat.getDateFormatSymbols()) : mFormat;
    }

    private void showPicker() {
        final Calendar calendar = Calendar.getInstance();
        Date current = (Date) getModel().getValue(getName());
        if (current != null) {
            calendar.setTime(current);
        }
        DatePickerDialog dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                calendar.set(year, month, dayOfMonth);
                if (!mSelectTime) {
                    dateChosen(calendar.getTime());
                    return;
                }
                new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        calendar.set(Calendar.SECOND, 0);
                        dateChosen(calendar.getTime());
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(getContext())).show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // A second back, so that today itself stays inside the limits.
        long now = System.currentTimeMillis() - 1000;
        if (mDateRestriction == 0 || mDateRestriction == 3) {
            dialog.getDatePicker().setMinDate(now);
        }
        if (mDateRestriction == 1 || mDateRestriction == 3) {
            dialog.getDatePicker().setMaxDate(now);
        }
        dialog.show();
    }

    private void dateChosen(Date date) {
        getModel().setValue(getName(), date);
        refresh();
        if (mListener != null) {
            mListener.onDateSelected(mFormat.format(date), mListenerObject);
        }
    }

    @Override
    protected View createFieldView() {
        return mEditText;
    }

    @Override
    public void refresh() {
        Date date = (Date) getModel().getValue(getName());
        mEditText.setText(date == null ? "" : textFormat().format(date));
    }

    public interface DateSelectedListener {
        void onDateSelected(String date, Object object);
    }
}
