// Stand-in for the design library's BottomSheetDialog (not served on Maven Central): a Dialog that shows its content in a full-width sheet (a FrameLayout with the app's id design_bottom_sheet) at the bottom of the screen; a tap outside the sheet cancels it.
package android.support.design.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

public class BottomSheetDialog extends Dialog {
    private boolean mCancelable = true, mCanceledOnTouchOutside = true;

    /**
     * Without a theme the platform Material light dialog theme is used, where the design library
     * looks up the bottomSheetDialogTheme attribute.
     */
    public BottomSheetDialog(Context context) { this(context, android.R.style.Theme_Material_Light_Dialog_NoActionBar); }
    public BottomSheetDialog(Context context, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override public void setContentView(int layoutResId) { super.setContentView(wrap(LayoutInflater.from(getContext()).inflate(layoutResId, new FrameLayout(getContext()), false), null)); }
    @Override public void setContentView(View view) { super.setContentView(wrap(view, null)); }
    @Override public void setContentView(View view, ViewGroup.LayoutParams params) { super.setContentView(wrap(view, params)); }

    @Override public void setCancelable(boolean cancelable) { super.setCancelable(cancelable); mCancelable = cancelable; }
    @Override public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        if (cancel) mCancelable = true;
        mCanceledOnTouchOutside = cancel;
    }

    private View wrap(View view, ViewGroup.LayoutParams params) {
        Context c = getContext();
        FrameLayout root = new FrameLayout(c);
        root.setBackgroundColor(0x80000000);
        root.setOnClickListener(v -> { if (mCancelable && mCanceledOnTouchOutside && isShowing()) cancel(); });
        FrameLayout sheet = new FrameLayout(c);
        int id = c.getResources().getIdentifier("design_bottom_sheet", "id", c.getPackageName());
        // If the app has no design_bottom_sheet id the sheet gets a generated one, unlike the
        // design library, which always uses its own id.
        sheet.setId(id != 0 ? id : View.generateViewId());
        sheet.setClickable(true);
        sheet.setBackgroundColor(Color.WHITE);
        new BottomSheetBehavior<>(sheet, this::cancel);
        root.addView(sheet, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        if (params == null) sheet.addView(view); else sheet.addView(view, params);
        return root;
    }
}
