// Stand-in for the support library's AppCompatActivity (not served on Maven Central): the stand-in FragmentActivity, which is a plain framework Activity with a support FragmentManager.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import javax.annotation.Nonnull;
import javax.annotation.meta.When;

public class AppCompatActivity extends FragmentActivity {
    // Declared without a nullability annotation, as in the support library, so Kotlin callers get a platform type.
    @Override
    @Nonnull(when = When.UNKNOWN)
    public <T extends View> T findViewById(int id) { return super.findViewById(id); }
}
