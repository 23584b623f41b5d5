// Stand-in for the design library's FloatingActionButton (not served on Maven Central): a clickable ImageButton.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Unlike the library class, this draws no circular background or shadow and has no fabSize.
 */
public class FloatingActionButton extends ImageButton {
    public FloatingActionButton(Context context) { super(context); }
    public FloatingActionButton(Context context, AttributeSet attrs) { super(context, attrs); }
    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }
}
