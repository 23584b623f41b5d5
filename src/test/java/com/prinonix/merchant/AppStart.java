/*
 * Runs the start test through JUnitCore so it can be launched as a plain program; it prints each
 * failure's trace and exits 0 only on success. The test builds SplashActivity through its full
 * setup lifecycle, drains the main looper, then lists the activity's visible views that have ids
 * and, if one is showing, the latest dialog's.
 */
package com.prinonix.merchant;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.prinonix.merchant.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command: runs the app in Robolectric, its host here, against the stand-in server,
 * launches the launcher activity and prints the screen that shows (view ids and their texts).
 */
public class AppStart extends AppTestBase {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppStart.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        System.out.println("stand-in server: " + server.baseUrl());
        // setup() runs create, start, postCreate, resume and visible, so the screen is attached
        // and laid out before it is printed.
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        print("screen " + activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
        // Returns the most recently created dialog, which may already be dismissed, so isShowing
        // is checked too.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) print("dialog", dialog.getWindow().getDecorView());
    }

    private static void print(String title, View root) {
        System.out.println("== " + title);
        for (View v : views(root)) {
            // Views without an id are skipped because getResourceEntryName cannot resolve NO_ID;
            // isShown also drops views hidden through an ancestor.
            if (v.getId() == View.NO_ID || !v.isShown()) continue;
            String name = v.getResources().getResourceEntryName(v.getId());
            String text = v instanceof TextView ? ": " + ((TextView) v).getText() : "";
            System.out.println(name + " (" + v.getClass().getSimpleName() + ")" + text);
        }
    }
}
