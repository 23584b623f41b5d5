// Stand-in for zuoja sdklib's DensityUtil (not served).
package com.zuoja.android.sdklib.liveness.util;

import android.content.Context;

public class DensityUtil {
    public static float dp2px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
