// Stand-in for MaterialRatingBar (not served on Maven Central): a plain RatingBar.
package me.zhanghai.android.materialratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

public class MaterialRatingBar extends RatingBar {
    public MaterialRatingBar(Context context) { super(context); }

    public MaterialRatingBar(Context context, AttributeSet attrs) { super(context, attrs); }

    public MaterialRatingBar(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }
}
