/*
 * Stand-in for Android-PickerView's OptionsPickerView (com.bigkoo.pickerview.view): a dialog with
 * one to three linked wheels (each level's items follow the choice above it) and a confirm button
 * that reports the chosen indexes.
 */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.view.WheelView;

import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> {
    private final Dialog dialog;
    private final WheelView[] wheels = new WheelView[3];
    private List<T> options1;
    private List<List<T>> options2;
    private List<List<List<T>>> options3;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < 3; i++) {
            wheels[i] = new WheelView(context, null);
            wheels[i].setCyclic(false);
            row.addView(wheels[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        wheels[0].setOnItemSelectedListener(index -> fill(1));
        wheels[1].setOnItemSelectedListener(index -> fill(2));
        // Unlike the library's picker, which has a title bar and a cancel button beside confirm,
        // this dialog holds only the confirm button above the wheels.
        dialog = TimePickerView.dialog(context, row, v -> listener.onOptionsSelect(wheels[0].getCurrentItem(), wheels[1].getCurrentItem(), wheels[2].getCurrentItem(), v));
    }

    public void setPicker(List<T> options1) {
        setPicker(options1, null, null);
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
        wheels[0].setAdapter(adapter(options1));
        fill(1);
    }

    /** The wheels from a level down show the items under the choices above them. */
    private void fill(int level) {
        for (int i = level; i < 3; i++) {
            List<T> items = Collections.emptyList();
            int one = wheels[0].getCurrentItem();
            if (i == 1 && options2 != null && one < options2.size()) items = options2.get(one);
            if (i == 2 && options3 != null && one < options3.size() && wheels[1].getCurrentItem() < options3.get(one).size()) {
                items = options3.get(one).get(wheels[1].getCurrentItem());
            }
            wheels[i].setAdapter(adapter(items));
            wheels[i].setVisibility(i == 1 && options2 == null || i == 2 && options3 == null ? WheelView.GONE : WheelView.VISIBLE);
        }
    }

    private WheelAdapter<T> adapter(List<T> items) {
        return new WheelAdapter<T>() {
            public int getItemsCount() { return items.size(); }
            public T getItem(int index) { return items.get(index); }
            public int indexOf(T o) { return items.indexOf(o); }
        };
    }

    public void show() {
        dialog.show();
    }
}
