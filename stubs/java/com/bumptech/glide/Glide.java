// Stand-in for Glide 4 (served only with support libraries that are not): Glide.with(..) gives a RequestManager that loads images off the main thread.
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class Glide {
    private Glide() {}

    public static RequestManager with(Context context) { return new RequestManager(context); }

    public static RequestManager with(Activity activity) { return new RequestManager(activity); }

    public static RequestManager with(View view) { return new RequestManager(view.getContext()); }

    /**
     * A detached fragment's null context goes on unchecked here, while Glide throws for it.
     */
    public static RequestManager with(android.support.v4.app.Fragment fragment) { return new RequestManager(fragment.getContext()); }
}
