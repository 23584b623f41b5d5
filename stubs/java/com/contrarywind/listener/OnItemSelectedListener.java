// Stand-in for Android-PickerView's contrarywind OnItemSelectedListener (not served on Maven Central).
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
