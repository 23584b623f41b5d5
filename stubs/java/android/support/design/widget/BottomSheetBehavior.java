// Stand-in for the design library's BottomSheetBehavior (not served on Maven Central): the state of a stand-in BottomSheetDialog's sheet; STATE_HIDDEN cancels the dialog.
package android.support.design.widget;

import android.view.View;
import java.util.Map;
import java.util.WeakHashMap;

public class BottomSheetBehavior<V extends View> {
    public static final int STATE_DRAGGING = 1, STATE_SETTLING = 2, STATE_EXPANDED = 3, STATE_COLLAPSED = 4, STATE_HIDDEN = 5;
    private static final Map<View, BottomSheetBehavior<?>> sBehaviors = new WeakHashMap<>();
    private int mState = STATE_COLLAPSED;
    private Runnable mOnHidden;

    BottomSheetBehavior(V sheet, Runnable onHidden) {
        mOnHidden = onHidden;
        sBehaviors.put(sheet, this);
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> BottomSheetBehavior<V> from(V view) {
        BottomSheetBehavior<?> b = sBehaviors.get(view);
        if (b == null) throw new IllegalArgumentException("The view is not associated with BottomSheetBehavior");
        return (BottomSheetBehavior<V>) b;
    }

    public int getState() { return mState; }

    public void setState(int state) {
        // This accepts DRAGGING and SETTLING, which the library rejects, and applies any state at
        // once without animating the sheet.
        if (state < STATE_DRAGGING || state > STATE_HIDDEN) throw new IllegalArgumentException("Illegal state argument: " + state);
        mState = state;
        if (state == STATE_HIDDEN && mOnHidden != null) mOnHidden.run();
    }
}
