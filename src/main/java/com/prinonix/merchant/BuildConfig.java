// Stands in for the BuildConfig the Android build generates for the product flavor.
package com.prinonix.merchant;

public final class BuildConfig {
    public static final String FLAVOR = "mproduct";
}
