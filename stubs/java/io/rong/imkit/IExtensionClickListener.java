// Stand-in for RongCloud IMKit's IExtensionClickListener (not served): what the input extension tells its screen.
package io.rong.imkit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

public interface IExtensionClickListener {
    void onSendToggleClick(View v, String text);

    void onSwitchToggleClick(View v, ViewGroup inputBoard);

    void onEmoticonToggleClick(View v, ViewGroup extensionBoard);

    void onPluginToggleClick(View v, ViewGroup extensionBoard);

    void onEditTextClick(EditText editText);

    void onExtensionCollapsed();
}
