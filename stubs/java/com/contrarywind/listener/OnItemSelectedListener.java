/*
 * Stand-in for Android-PickerView's wheel listener (com.contrarywind.listener.OnItemSelectedListener).
 */
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
