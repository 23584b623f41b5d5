// Stand-in for BGA QRCode's ScanBoxView (not served on Maven Central): an empty overlay that keeps its settings.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.view.View;

public class ScanBoxView extends View {
    private int tipBackgroundRadius;

    public ScanBoxView(Context context) { super(context); }

    public int getTipBackgroundRadius() { return tipBackgroundRadius; }

    public void setTipBackgroundRadius(int radius) { tipBackgroundRadius = radius; }
}
