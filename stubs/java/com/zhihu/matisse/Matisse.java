// Stand-in for Matisse (not served on Maven Central): no gallery; the picker asks the system for images, and the chosen ones come back in the result extras below.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {
    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";

    final Activity activity;
    final android.support.v4.app.Fragment fragment;

    private Matisse(Activity activity, android.support.v4.app.Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static Matisse from(Activity activity) { return new Matisse(activity, null); }

    public static Matisse from(android.support.v4.app.Fragment fragment) { return new Matisse(null, fragment); }

    public SelectionCreator choose(Set<MimeType> mimeTypes) { return new SelectionCreator(this, mimeTypes); }

    /**
     * A null intent or a missing extra gives an empty list here. Matisse's obtainResult instead
     * returns whatever the intent holds, which is null when the extra is absent.
     */
    public static List<Uri> obtainResult(Intent data) {
        List<Uri> list = data == null ? null : data.getParcelableArrayListExtra(EXTRA_RESULT_SELECTION);
        return list != null ? list : new ArrayList<>();
    }

    public static List<String> obtainPathResult(Intent data) {
        List<String> list = data == null ? null : data.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH);
        return list != null ? list : new ArrayList<>();
    }
}
