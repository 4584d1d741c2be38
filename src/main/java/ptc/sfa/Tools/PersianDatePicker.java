package ptc.sfa.Tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Date;

import jalali.calendar.util.DateHelper;

/**
 * A picker of a Jalali (Persian) date: three number wheels for year, month and day, with the day
 * range following the month.
 */
public class PersianDatePicker extends LinearLayout {
    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;

    public PersianDatePicker(Context context) {
        this(context, null);
    }

    public PersianDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        yearPicker = new NumberPicker(context);
        monthPicker = new NumberPicker(context);
        dayPicker = new NumberPicker(context);
        yearPicker.setMinValue(1300);
        yearPicker.setMaxValue(1500);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        dayPicker.setMinValue(1);
        NumberPicker.OnValueChangeListener adjust = (picker, oldVal, newVal) -> updateDayRange();
        yearPicker.setOnValueChangedListener(adjust);
        monthPicker.setOnValueChangedListener(adjust);
        // Right to left: day, month, year read in Persian order.
        addView(yearPicker);
        addView(monthPicker);
        addView(dayPicker);
        setDisplayDate(new Date());
    }

    private void updateDayRange() {
        dayPicker.setMaxValue(DateHelper.jalaliMonthLength(yearPicker.getValue(), monthPicker.getValue()));
    }

    /** Shows the Jalali day of the given (Gregorian) date. */
    public void setDisplayDate(Date date) {
        setDisplayPersianDate(PersianDate.fromDate(date));
    }

    public void setDisplayPersianDate(PersianDate date) {
        yearPicker.setValue(date.getYear());
        monthPicker.setValue(date.getMonth());
        updateDayRange();
        dayPicker.setValue(Math.min(date.getDay(), dayPicker.getMaxValue()));
    }

    /** The day the wheels show. */
    public PersianDate getDisplayPersianDate() {
        return new PersianDate(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
    }

    /** The Gregorian date of the day the wheels show. */
    public Date getDisplayDate() {
        return getDisplayPersianDate().toDate();
    }
}
