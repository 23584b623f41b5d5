/*
 * Holds one tab's title and its selected and unselected icon ints. The tab layout reads them
 * through the CustomTabEntity getters, which return the public fields as they are at call time.
 */
package com.prinonix.merchant.index;

import com.flyco.tablayout.listener.CustomTabEntity;

public class TabInfo implements CustomTabEntity {
    public String title;
    public int selectedIcon;
    public int unselectedIcon;

    public TabInfo(String title, int selectedIcon, int unselectedIcon) {
        this.title = title;
        this.selectedIcon = selectedIcon;
        this.unselectedIcon = unselectedIcon;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return selectedIcon;
    }

    @Override
    public int getTabUnselectedIcon() {
        return unselectedIcon;
    }
}
