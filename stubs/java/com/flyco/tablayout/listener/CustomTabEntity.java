// Stand-in for FlycoTabLayout's CustomTabEntity (not served on Maven Central): a tab's title and icons.
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
