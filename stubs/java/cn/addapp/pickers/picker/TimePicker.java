/*
 * Stand-in for the AndroidPicker time picker (cn.addapp.pickers.picker.TimePicker): a dialog with
 * an hour wheel and a minute wheel within a range, and a confirm button that reports the time
 * (the Android-PickerView stand-in's dialog).
 */
package cn.addapp.pickers.picker;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.view.TimePickerView;
import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.view.WheelView;

public class TimePicker {
    public interface OnTimePickListener {
        void onTimePicked(String hour, String minute);
    }

    private final Activity activity;
    private int startHour = 0, startMinute = 0, endHour = 23, endMinute = 59;
    private OnTimePickListener listener;

    /** The mode names the 24-hour clock, the only one this stand-in has. */
    public TimePicker(Activity activity, int mode) {
        this.activity = activity;
    }

    public void setRangeStart(int hour, int minute) {
        startHour = hour;
        startMinute = minute;
    }

    public void setRangeEnd(int hour, int minute) {
        endHour = hour;
        endMinute = minute;
    }

    public void setOnTimePickListener(OnTimePickListener listener) {
        this.listener = listener;
    }

    private static WheelAdapter<String> twoDigits(int from, int to) {
        return new WheelAdapter<String>() {
            public int getItemsCount() { return to - from + 1; }
            public String getItem(int index) { return String.format("%02d", from + index); }
            public int indexOf(String o) { return Integer.parseInt(o) - from; }
        };
    }

    public void show() {
        WheelView hours = new WheelView(activity, null);
        hours.setAdapter(twoDigits(startHour, endHour));
        WheelView minutes = new WheelView(activity, null);
        minutes.setAdapter(twoDigits(0, 59));
        // the first and last hours keep the range's minutes
        hours.setOnItemSelectedListener(index -> {
            int hour = startHour + index;
            minutes.setAdapter(twoDigits(hour == startHour ? startMinute : 0, hour == endHour ? endMinute : 59));
        });
        minutes.setAdapter(twoDigits(startMinute, startHour == endHour ? endMinute : 59));
        LinearLayout wheels = new LinearLayout(activity);
        wheels.addView(hours, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(minutes, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Dialog dialog = TimePickerView.dialog(activity, wheels, v -> {
            if (listener != null) {
                listener.onTimePicked((String) hours.getAdapter().getItem(hours.getCurrentItem()), (String) minutes.getAdapter().getItem(minutes.getCurrentItem()));
            }
        });
        dialog.show();
    }
}
