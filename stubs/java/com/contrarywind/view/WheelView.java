/*
 * Stand-in for Android-PickerView's WheelView (com.contrarywind.view.WheelView): shows the chosen
 * item between its neighbours; a drag up or down moves the choice by the rows dragged and reports it.
 */
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

public class WheelView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float rowHeight;
    private WheelAdapter adapter;
    private OnItemSelectedListener listener;
    private int currentItem;
    private boolean cyclic = true;
    private float downY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rowHeight = 40 * getResources().getDisplayMetrics().density;
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        currentItem = item;
        invalidate();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /** The item rows away from the chosen one, or -1 past the ends of a list that does not cycle. */
    private int itemAt(int rows) {
        int index = currentItem + rows;
        if (cyclic && count() > 0) return ((index % count()) + count()) % count();
        return index >= 0 && index < count() ? index : -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize((int) (rowHeight * 5), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float middle = getHeight() / 2f;
        for (int rows = -2; rows <= 2; rows++) {
            int index = itemAt(rows);
            if (index < 0) continue;
            paint.setColor(rows == 0 ? Color.BLACK : Color.GRAY);
            canvas.drawText(String.valueOf(adapter.getItem(index)), getWidth() / 2f, middle + rows * rowHeight + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // The choice moves only when the finger lifts, by the rows dragged rounded to whole
            // rows, whereas the library's wheel follows the finger, flings and snaps.
            int index = itemAt(Math.round((downY - event.getY()) / rowHeight));
            if (index < 0) index = downY > event.getY() ? count() - 1 : 0;
            if (count() > 0 && index != currentItem) {
                setCurrentItem(index);
                if (listener != null) listener.onItemSelected(index);
            }
        }
        return true;
    }
}
