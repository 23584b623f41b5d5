// Stand-in for Glide 4.9+'s RequestBuilder (Glide needs support libraries that are not served): into() shows the placeholder, reads and decodes the model on a worker thread and sets the picture (or the error drawable) on the main thread.
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;
import com.bumptech.glide.request.BaseRequestOptions;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestBuilder<TranscodeType> extends BaseRequestOptions<RequestBuilder<TranscodeType>> {
    private static final ExecutorService WORKERS = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "glide-load");
        t.setDaemon(true);
        return t;
    });
    /**
     * LruCache counts entries here, so at most 40 bitmaps are held, and only in memory. Glide also
     * keeps a disk cache, so an evicted URL is fetched again here where Glide would read it from
     * disk.
     */
    private static final LruCache<String, Bitmap> MEMORY = new LruCache<>(40);
    private static final Map<ImageView, Object> CURRENT = new WeakHashMap<>();

    private final Context context;
    private Object model;

    RequestBuilder(Context context) { this.context = context; }

    public RequestBuilder<TranscodeType> load(Object model) {
        this.model = model;
        return this;
    }

    /**
     * Returns nothing, where Glide's into gives back the target. A later into on the same view
     * replaces the token, so the earlier load's result is dropped when it arrives.
     */
    public void into(ImageView view) {
        Object token = new Object();
        CURRENT.put(view, token);
        Object m = model;
        String key = m instanceof byte[] || m instanceof Bitmap || m instanceof Drawable || m == null ? null
                : m + "|" + overrideWidth + "x" + overrideHeight + "|" + (transformation == null ? "" : transformation.getClass().getName());
        boolean useCache = key != null && !Boolean.TRUE.equals(skipMemoryCache);
        Bitmap cached = useCache ? MEMORY.get(key) : null;
        if (cached != null) {
            show(view, new BitmapDrawable(context.getResources(), cached));
            return;
        }
        view.setImageDrawable(placeholderDrawable != null ? placeholderDrawable : drawable(placeholderId));
        if (m == null) {
            view.setImageDrawable(drawable(errorId));
            return;
        }
        WORKERS.execute(() -> {
            Object result;
            try {
                result = decode(m);
                if (useCache && result instanceof Bitmap) MEMORY.put(key, (Bitmap) result);
            } catch (Throwable e) {
                result = null;
            }
            Object r = result;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (CURRENT.get(view) != token) return;
                if (context instanceof Activity && ((Activity) context).isDestroyed()) return;
                CURRENT.remove(view);
                if (r == null) view.setImageDrawable(drawable(errorId));
                else show(view, r instanceof Bitmap ? new BitmapDrawable(context.getResources(), (Bitmap) r) : (Drawable) r);
            });
        });
    }

    private void show(ImageView view, Drawable d) {
        if (scaleType != null) view.setScaleType(scaleType);
        view.setImageDrawable(d);
    }

    private Drawable drawable(Integer id) { return id == null || id == 0 ? null : context.getDrawable(id); }

    private Object decode(Object m) throws IOException {
        if (m instanceof Drawable) return m;
        Bitmap bitmap;
        if (m instanceof Bitmap) {
            bitmap = (Bitmap) m;
        } else if (m instanceof Integer) {
            Drawable d = context.getDrawable((Integer) m);
            if (transformation == null || !(d instanceof BitmapDrawable)) return d;
            bitmap = ((BitmapDrawable) d).getBitmap();
        } else {
            byte[] bytes = m instanceof byte[] ? (byte[]) m : read(open(m));
            BitmapFactory.Options o = new BitmapFactory.Options();
            if (overrideWidth > 0 && overrideHeight > 0) {
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, o);
                o.inJustDecodeBounds = false;
                o.inSampleSize = 1;
                while (o.outWidth / (o.inSampleSize * 2) >= overrideWidth && o.outHeight / (o.inSampleSize * 2) >= overrideHeight) o.inSampleSize *= 2;
            }
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, o);
            if (bitmap == null) throw new IOException("Cannot decode " + m);
        }
        return transformation == null ? bitmap : transformation.transform(bitmap, overrideWidth, overrideHeight);
    }

    private InputStream open(Object m) throws IOException {
        if (m instanceof File) return new FileInputStream((File) m);
        Uri uri = m instanceof Uri ? (Uri) m : Uri.parse(m.toString());
        String scheme = uri.getScheme();
        if (scheme == null) return new FileInputStream(m.toString());
        if (scheme.equals("http") || scheme.equals("https")) return new URL(uri.toString()).openStream();
        if (scheme.equals("file")) return new FileInputStream(uri.getPath());
        return context.getContentResolver().openInputStream(uri);
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
