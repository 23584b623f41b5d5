// Stand-in for Glide 4's Priority (Glide needs support libraries that are not served).
package com.bumptech.glide;

public enum Priority { IMMEDIATE, HIGH, NORMAL, LOW }
