// Stand-in for zuoja sdklib's liveness screen over the licensed SenseID liveness SDK (not served). There is no
// licence file here, so like that SDK without one it answers at once with its licence error code and leaves
// its result folder s (where a passed check would put its best frames) empty.
package com.zuoja.android.sdklib.liveness;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;

public class MotionLivenessActivity extends Activity {
    public static final int RESULT_LICENSE_FILE_NOT_FOUND = 4;
    public static final String s = Environment.getExternalStorageDirectory().getAbsolutePath() + "/senseid/liveness/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_LICENSE_FILE_NOT_FOUND);
        finish();
    }
}
