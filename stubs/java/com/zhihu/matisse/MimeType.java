// Stand-in for Matisse's MimeType (not served on Maven Central).
package com.zhihu.matisse;

public enum MimeType {
    JPEG("image/jpeg"), PNG("image/png"), GIF("image/gif"), BMP("image/x-ms-bmp");

    private final String mimeTypeName;

    MimeType(String name) { mimeTypeName = name; }

    @Override public String toString() { return mimeTypeName; }
}
