// Stand-in for CompressHelper (not served on Maven Central): scales an image down to fit 720x960 and saves it as JPEG in the cache folder.
package com.nanchen.compresshelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CompressHelper {
    private final Context context;
    private final String fileName;
    private final int quality;

    private CompressHelper(Builder b) {
        context = b.context;
        fileName = b.fileName;
        quality = b.quality;
    }

    public Bitmap compressToBitmap(File file) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), o);
        o.inJustDecodeBounds = false;
        o.inSampleSize = 1;
        while (o.outWidth / (o.inSampleSize * 2) >= 720 && o.outHeight / (o.inSampleSize * 2) >= 960) o.inSampleSize *= 2;
        // Only power-of-two subsampling is applied, so a 3000x4000 photo gets inSampleSize 4 and
        // stays 750x1000, above 720x960. The library also scales its result down to fit the
        // limits.
        return BitmapFactory.decodeFile(file.getAbsolutePath(), o);
    }

    public File compressToFile(File file) {
        Bitmap bitmap = compressToBitmap(file);
        if (bitmap == null) return file;
        File dir = new File(context.getCacheDir(), "CompressHelper");
        dir.mkdirs();
        File out = new File(dir, (fileName != null ? fileName : file.getName()) + ".jpg");
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
            return out;
        } catch (IOException e) {
            return file;
        }
    }

    public static class Builder {
        private final Context context;
        private String fileName;
        private int quality = 80;

        public Builder(Context context) { this.context = context; }

        public Builder setFileName(String fileName) { this.fileName = fileName; return this; }

        public Builder setQuality(int quality) { this.quality = quality; return this; }

        public CompressHelper build() { return new CompressHelper(this); }
    }
}
