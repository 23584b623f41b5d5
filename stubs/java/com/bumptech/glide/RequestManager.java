// Stand-in for Glide 4's RequestManager (Glide needs support libraries that are not served).
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class RequestManager {
    private final Context context;

    RequestManager(Context context) { this.context = context; }

    public RequestBuilder<Bitmap> asBitmap() { return new RequestBuilder<>(context); }

    /**
     * Typed Drawable here, while Glide's asGif gives a GifDrawable builder.
     */
    public RequestBuilder<Drawable> asGif() { return new RequestBuilder<>(context); }

    public RequestBuilder<Drawable> load(Object model) { return new RequestBuilder<Drawable>(context).load(model); }
}
