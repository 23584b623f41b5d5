// Stand-in for ImmersionBar (not served on Maven Central): window styling is left as it is; the builder only takes its settings.
package com.gyf.immersionbar;

import android.app.Activity;

public class ImmersionBar {
    private ImmersionBar() {}

    public static ImmersionBar with(Activity activity) { return new ImmersionBar(); }

    public ImmersionBar statusBarDarkFont(boolean dark) { return this; }

    public ImmersionBar flymeOSStatusBarFontColor(int color) { return this; }

    public ImmersionBar hideBar(BarHide barHide) { return this; }

    public ImmersionBar transparentNavigationBar() { return this; }

    public ImmersionBar transparentBar() { return this; }

    public void init() {}
}
