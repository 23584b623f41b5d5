// Stand-in for BGA QRCode's QRCodeView (not served on Maven Central): no camera here, so the camera and scanning calls do nothing and no result is delivered.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class QRCodeView extends RelativeLayout {
    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    private Delegate mDelegate;
    private final ScanBoxView scanBoxView;

    public QRCodeView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scanBoxView = new ScanBoxView(context);
        addView(scanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) { mDelegate = delegate; }

    public ScanBoxView getScanBoxView() { return scanBoxView; }

    /**
     * The delegate is never called, not even with the open-camera error the library's view
     * reports.
     */
    public void startCamera() {}

    public void stopCamera() {}

    public void startSpotAndShowRect() {}

    public void openFlashlight() {}

    public void closeFlashlight() {}

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }
}
