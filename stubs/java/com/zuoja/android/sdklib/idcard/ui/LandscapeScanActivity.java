// Stand-in for zuoja sdklib's ID-card scan screen over the licensed SenseID OCR SDK (not served). There is no
// licence file here, so like that SDK without one it answers at once with its licence error code.
package com.zuoja.android.sdklib.idcard.ui;

import android.app.Activity;
import android.os.Bundle;

public class LandscapeScanActivity extends Activity {
    public static final int RESULT_LICENSE_FILE_NOT_FOUND = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_LICENSE_FILE_NOT_FOUND);
        finish();
    }
}
