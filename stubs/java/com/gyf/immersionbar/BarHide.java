// Stand-in for ImmersionBar's BarHide (not served on Maven Central).
package com.gyf.immersionbar;

public enum BarHide { FLAG_HIDE_STATUS_BAR, FLAG_HIDE_NAVIGATION_BAR, FLAG_HIDE_BAR, FLAG_SHOW_BAR }
