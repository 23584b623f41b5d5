// Stand-in for Glide 4's Transformation (Glide needs support libraries that are not served): turns a loaded resource into the one shown.
package com.bumptech.glide.load;

public interface Transformation<T> {
    /**
     * Glide's version also takes a Context and wraps values in Resource.
     */
    T transform(T resource, int outWidth, int outHeight);
}
