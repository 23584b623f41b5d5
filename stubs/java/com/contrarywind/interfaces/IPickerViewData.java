// Stand-in for Android-PickerView's contrarywind IPickerViewData (not served on Maven Central): an item's text on a wheel.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
