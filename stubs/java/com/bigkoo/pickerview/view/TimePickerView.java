/*
 * Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview.view): a dialog with a
 * wheel of the days in its range and a confirm button that reports the chosen day.
 */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.view.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TimePickerView {
    private final Dialog dialog;

    public TimePickerView(Context context, OnTimeSelectListener listener, Calendar start, Calendar end) {
        // One wheel lists each whole day from start to end as yyyy-MM-dd, in place of the
        // library's separate year, month and day wheels.
        final List<Date> days = new ArrayList<>();
        Calendar day = (Calendar) (start != null ? start : Calendar.getInstance()).clone();
        Calendar last = end != null ? end : day;
        while (!day.after(last)) {
            days.add(day.getTime());
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        final WheelView wheel = new WheelView(context, null);
        wheel.setCyclic(false);
        wheel.setAdapter(new WheelAdapter<String>() {
            public int getItemsCount() { return days.size(); }
            public String getItem(int index) { return format.format(days.get(index)); }
            public int indexOf(String o) { return -1; }
        });
        // The wheel opens on the range's last day, whereas the library's picker opens on the date
        // given to setDate, or today if none is set.
        wheel.setCurrentItem(days.size() - 1);
        dialog = dialog(context, wheel, v -> {
            if (!days.isEmpty()) listener.onTimeSelect(days.get(wheel.getCurrentItem()), v);
        });
    }

    /** A dialog at the bottom with a confirm button above the wheels; the button reports, then closes it. */
    public static Dialog dialog(Context context, View wheels, View.OnClickListener confirmed) {
        Button confirm = new Button(context);
        confirm.setText("确定");
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(confirm);
        layout.addView(wheels);
        Dialog dialog = new Dialog(context);
        dialog.setContentView(layout);
        if (dialog.getWindow() != null) dialog.getWindow().setGravity(Gravity.BOTTOM);
        confirm.setOnClickListener(v -> {
            confirmed.onClick(v);
            dialog.dismiss();
        });
        return dialog;
    }

    public void show() {
        dialog.show();
    }
}
