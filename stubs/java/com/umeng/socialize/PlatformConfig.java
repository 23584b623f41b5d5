// Stand-in for Umeng share's PlatformConfig (not served): platform keys are not used here.
package com.umeng.socialize;

public class PlatformConfig {
    public static void setWeixin(String id, String secret) {
    }
}
