// Stand-in for Android-PickerView's contrarywind WheelAdapter (not served on Maven Central): the items of one wheel.
package com.contrarywind.adapter;

public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);
}
