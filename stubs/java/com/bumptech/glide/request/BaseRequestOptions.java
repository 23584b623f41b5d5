// Stand-in for Glide 4.9+'s BaseRequestOptions (Glide needs support libraries that are not served): the options a request and RequestOptions share.
package com.bumptech.glide.request;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

@SuppressWarnings("unchecked")
public abstract class BaseRequestOptions<T extends BaseRequestOptions<T>> {
    protected Integer placeholderId, errorId;
    protected Drawable placeholderDrawable;
    protected int overrideWidth = -1, overrideHeight = -1;
    protected Boolean skipMemoryCache;
    protected DiskCacheStrategy diskCacheStrategy;
    protected Priority priority;
    protected Transformation<Bitmap> transformation;
    protected ImageView.ScaleType scaleType;

    public T placeholder(int resourceId) {
        placeholderId = resourceId;
        placeholderDrawable = null;
        return (T) this;
    }

    public T placeholder(Drawable drawable) {
        placeholderDrawable = drawable;
        placeholderId = null;
        return (T) this;
    }

    public T error(int resourceId) { errorId = resourceId; return (T) this; }

    public T override(int width, int height) {
        overrideWidth = width;
        overrideHeight = height;
        return (T) this;
    }

    /**
     * This only records a scale type and adds no transformation, unlike Glide, whose centerCrop
     * applies a CenterCrop bitmap transformation; fitCenter below likewise only records
     * FIT_CENTER.
     */
    public T centerCrop() { scaleType = ImageView.ScaleType.CENTER_CROP; return (T) this; }

    public T fitCenter() { scaleType = ImageView.ScaleType.FIT_CENTER; return (T) this; }

    public T circleCrop() { return transform(new CircleCrop()); }

    public T transform(Transformation<Bitmap> t) { transformation = t; return (T) this; }

    public T skipMemoryCache(boolean skip) { skipMemoryCache = skip; return (T) this; }

    public T diskCacheStrategy(DiskCacheStrategy strategy) { diskCacheStrategy = strategy; return (T) this; }

    public T priority(Priority p) { priority = p; return (T) this; }

    public T apply(BaseRequestOptions<?> o) {
        if (o.placeholderId != null || o.placeholderDrawable != null) {
            placeholderId = o.placeholderId;
            placeholderDrawable = o.placeholderDrawable;
        }
        if (o.errorId != null) errorId = o.errorId;
        if (o.overrideWidth > 0) override(o.overrideWidth, o.overrideHeight);
        if (o.skipMemoryCache != null) skipMemoryCache = o.skipMemoryCache;
        if (o.diskCacheStrategy != null) diskCacheStrategy = o.diskCacheStrategy;
        if (o.priority != null) priority = o.priority;
        if (o.transformation != null) transformation = o.transformation;
        if (o.scaleType != null) scaleType = o.scaleType;
        return (T) this;
    }
}
