/*
 * Builds its whole layout in code: a row of cancel and OK texts above a DatePicker and a 24-hour
 * TimePicker, both created under a Holo theme wrapper. show loads a Date into the wheels before
 * placing the popup, and setRange bounds the date wheels. OK reads the wheels back into a Date and
 * hands it to the listener.
 */
package com.zenvirix.wheelview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * A popup for picking a date and a time: date and time wheels with "cancel" and "OK" on top. OK
 * closes the popup and hands the picked minute to the OnTimeSelectListener.
 */
public class TimePickerView extends PopupWindow {

    /**
     * What the wheels pick. ALL: year, month, day, hour and minute.
     */
    public enum Type {
        ALL
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private DatePicker datePicker;
    private TimePicker timePicker;
    /**
     * Null until set; OK then only closes the popup.
     */
    private OnTimeSelectListener timeSelectListener;

    public TimePickerView(Context context, Type type) {
        super(context);
        // The Holo theme gives the wheel (spinner) forms of both pickers.
        Context wheelContext = new ContextThemeWrapper(context,
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

        // The bar and the root use the caller's context; only the pickers get the wheel theme.
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancelText = createButton(context, android.R.string.cancel, Gravity.START);
        TextView sureText = createButton(context, android.R.string.ok, Gravity.END);
        // Equal weights split the bar in half, with cancel aligned to the start and OK to the end.
        bar.addView(cancelText, new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(sureText, new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER_HORIZONTAL);
        datePicker = new DatePicker(wheelContext);
        // Hides the calendar grid the spinner date picker can show beside its wheels.
        datePicker.setCalendarViewShown(false);
        timePicker = new TimePicker(wheelContext);
        // 24-hour mode leaves out the AM/PM wheel, so getCurrentHour gives 0 to 23.
        timePicker.setIs24HourView(true);
        wheels.addView(datePicker, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        wheels.addView(timePicker, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        // Spans the screen's width; the height follows the bar and the pickers.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background lets a touch outside or the back key close the popup.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first does not reset the wheels, so the date read next is still the
                // picked one.
                dismiss();
                if (timeSelectListener != null) {
                    timeSelectListener.onTimeSelect(getSelectedDate());
                }
            }
        });
    }

    private TextView createButton(Context context, int textRes, int gravity) {
        TextView textView = new TextView(context);
        // 12 dp in pixels for this screen, e.g. 36 px at density 3.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(gravity | Gravity.CENTER_VERTICAL);
        // The one-argument setTextSize takes sp, so the text follows the user's font size.
        textView.setTextSize(16);
        textView.setText(textRes);
        return textView;
    }

    /**
     * Limits the date wheels to 1 January of startYear through 31 December of endYear.
     */
    public void setRange(int startYear, int endYear) {
        Calendar calendar = Calendar.getInstance();
        // clear drops the current time's fields, including milliseconds, which the six-argument
        // set leaves untouched.
        calendar.clear();
        calendar.set(startYear, Calendar.JANUARY, 1, 0, 0, 0);
        // The minimum is read before the same calendar is reused for the maximum.
        datePicker.setMinDate(calendar.getTimeInMillis());
        // 23:59:59 keeps the whole of 31 December selectable.
        calendar.set(endYear, Calendar.DECEMBER, 31, 23, 59, 59);
        datePicker.setMaxDate(calendar.getTimeInMillis());
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.timeSelectListener = listener;
    }

    /**
     * Sets the wheels to initial and shows the popup at (x, y) of parent's window, placed by
     * gravity.
     */
    public void show(View parent, int gravity, int x, int y, Date initial) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(initial);
        // Calendar months start at 0, like DatePicker's, so the month passes through unchanged.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        // HOUR_OF_DAY runs 0 to 23, matching the 24-hour view.
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        // x and y offset the popup from the place gravity picks in the parent's window, e.g.
        // BOTTOM with 0, 0 puts it on the bottom edge.
        showAtLocation(parent, gravity, x, y);
    }

    /**
     * The picked day and time, at the start of the minute.
     */
    private Date getSelectedDate() {
        Calendar calendar = Calendar.getInstance();
        // Cleared so the seconds and milliseconds are 0; the fields are read in the default time
        // zone.
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
        return calendar.getTime();
    }
}
