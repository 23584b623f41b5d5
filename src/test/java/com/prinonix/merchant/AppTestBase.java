package com.prinonix.merchant;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinonix.merchant.api.body.UserCenter;
import com.prinonix.merchant.session.AccountManager;
import com.prinonix.stubserver.MerchantServer;
import com.raldaro.datalib.bean.BaseBean;
import com.raldaro.datalib.network.BaseObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.zhihu.matisse.Matisse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in merchant server, points the app's own host setting at it (as the debug
 * screen stores it), and offers what a user does: open a screen, type, tap, wait for the answer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected MerchantServer server;

    /**
     * Static so the static open helpers can record screens; stopServer empties it after every
     * test.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void startServer() {
        server = MerchantServer.start(0);
        // The home screen's upgrade offer comes late and would cover the dialog a test looks at; only the upgrade test asks for it.
        server.state().root().getJSONObject("config").getJSONObject("appVersion").put("appVersion", "1.0.0");
        // commit(), not apply(), so the host is on disk before any screen reads it; the value is
        // the base URL, a comma, then test-key.
        app().getSharedPreferences("CONFIG_INFO", Context.MODE_PRIVATE).edit()
                .putString("config_url_baseurl", server.baseUrl() + ",test-key").commit();
    }

    @After
    public void stopServer() {
        // Frames and tasks the test left queued run now, not while the next test is being set up.
        idle();
        // The screens the test opened close with it, so none hears the next test's events.
        for (ActivityController<?> screen : opened) screen.destroy();
        // Cleared so a later test does not destroy these screens again.
        opened.clear();
        server.stop();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Logs in through the app's own AccountManager, storing what LoginActivity stores. */
    protected void login(String name, String password) {
        // An array so the observer can set the flag the lambda below reads.
        boolean[] done = {false};
        new AccountManager().doLogin(name, password, new BaseObserver<BaseBean<UserCenter>>() {
            @Override
            public void onNext(BaseBean<UserCenter> bean) {
                new AccountManager().saveUserInfo(bean.getData());
                new AccountManager().saveLoginInfo(name, password);
                done[0] = true;
            }

            @Override
            public void onError(Throwable e) {
                throw new AssertionError("login failed", e);
            }
        });
        // The request runs on a real thread, so the flag is set only once waitFor has run the
        // looper long enough.
        waitFor(() -> done[0]);
    }

    protected void loginDemo() {
        login("demo_shop", "abc12345");
    }

    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the screen through create, start and resume; recording it lets stopServer
        // destroy it.
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        opened.add(screen);
        T activity = screen.get();
        // Runs work the screen posted while starting.
        idle();
        return activity;
    }

    protected static <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent(app(), cls));
    }

    /** The intent the app asked to start last, opened as the screen it names. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T openStarted(Class<T> cls) {
        // getNextStartedActivity removes the intent from the queue; opening that same intent keeps
        // the extras the app put on it.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertTrue("expected a started " + cls.getSimpleName() + " but was " + intent,
                intent != null && intent.getComponent() != null
                        && intent.getComponent().getClassName().equals(cls.getName()));
        return open(cls, intent);
    }

    /** Waits until the app asks to start the given screen (passing over others it started), then opens it. */
    protected static <T extends Activity> T waitForStarted(Class<T> cls) {
        waitFor(() -> {
            Intent i;
            // peek leaves the matching intent queued for openStarted to take; non-matching ones
            // are removed so the search moves on.
            while ((i = shadowOf(app()).peekNextStartedActivity()) != null
                    && (i.getComponent() == null || !i.getComponent().getClassName().equals(cls.getName()))) {
                shadowOf(app()).getNextStartedActivity();
            }
            return i != null;
        });
        return openStarted(cls);
    }

    /** Logs in as a user does, on LoginActivity's fields and button; returns the home screen it opens. */
    protected static com.prinonix.merchant.index.MainActivity loginOnScreen(String name, String password) {
        com.prinonix.merchant.login.LoginActivity login = open(com.prinonix.merchant.login.LoginActivity.class);
        type(login, R.id.et_phone, name);
        type(login, R.id.et_pwd, password);
        tapView(login.findViewById(R.id.btn_login));
        return waitForStarted(com.prinonix.merchant.index.MainActivity.class);
    }

    protected static void idle() {
        // Runs only tasks already due; the looper clock does not move, so delayed tasks stay
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, its clock moving on, until the condition holds (the app's requests run
     * on real threads).
     */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is real time, while the looper clock moves 100 ms per round, so delayed app
        // work such as countdowns runs well ahead of the wall clock.
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Checked before the deadline, so a condition met in the last round still passes.
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                // Gives the request threads time to post their results to the looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void waitForText(Activity activity, String text) {
        waitFor(() -> findText(activity.getWindow().getDecorView(), text) != null);
    }

    protected static void waitForToast(String text) {
        // String.valueOf turns a missing toast into "null" instead of throwing.
        waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    protected static TextView findText(View root, String text) {
        for (View v : views(root)) {
            // Matches by substring on shown views only; the first match in breadth-first order
            // wins.
            if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) {
                return (TextView) v;
            }
        }
        return null;
    }

    /** Taps the shown view whose text contains the given words. */
    protected static void tap(View root, String text) {
        TextView view = findText(root, text);
        assertTrue("no view shows " + text, view != null);
        tapView(view);
    }

    protected static void tapView(View view) {
        View target = view;
        // Climbs to the first ancestor with a click listener, since the text often sits inside a
        // clickable row; with none, the topmost view is clicked.
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
        idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        // The text is set directly, so text watchers fire but no key events are sent; idle runs
        // what they posted.
        idle();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        // The list grows while it is walked, giving breadth-first order with the root first.
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) all.get(i);
                for (int c = 0; c < group.getChildCount(); c++) all.add(group.getChildAt(c));
            }
        }
        return all;
    }

    /** The picture picker's answer: one small picture, written to a file. */
    protected static Intent pickedPicture() throws IOException {
        File pic = File.createTempFile("pic", ".png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            // A blank 40x40 PNG; only its path goes into the result, under Matisse's
            // selection-path extra.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, new ArrayList<>(List.of(pic.getPath())));
    }

    /** Taps the screen's top-bar icon button (a right-hand image button, not the back arrow). */
    protected static void tapTopBarIcon(Activity activity) {
        for (View v : views(activity.getWindow().getDecorView())) {
            // Only image buttons directly inside QMUITopBar and without a content description
            // count; the first in tree order is tapped.
            if (v instanceof android.widget.ImageButton && v.getContentDescription() == null
                    && v.getParent() instanceof com.qmuiteam.qmui.widget.QMUITopBar) {
                tapView(v);
                return;
            }
        }
        throw new AssertionError("no top-bar icon");
    }
}
