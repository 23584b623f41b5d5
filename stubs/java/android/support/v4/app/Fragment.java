// Stand-in for the support library's Fragment (not served on Maven Central): the framework's own android.app.Fragment, so the activity's FragmentManager attaches it and drives its real lifecycle.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
