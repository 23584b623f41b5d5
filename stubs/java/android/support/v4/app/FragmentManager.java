// Stand-in for the support library's FragmentManager (not served on Maven Central): wraps the activity's framework FragmentManager.
package android.support.v4.app;

public class FragmentManager {
    final android.app.FragmentManager mFm;

    FragmentManager(android.app.FragmentManager fm) { mFm = fm; }

    public FragmentTransaction beginTransaction() { return new FragmentTransaction(mFm.beginTransaction()); }
    public Fragment findFragmentById(int id) { return cast(mFm.findFragmentById(id)); }
    public Fragment findFragmentByTag(String tag) { return cast(mFm.findFragmentByTag(tag)); }
    public boolean executePendingTransactions() { return mFm.executePendingTransactions(); }

    /**
     * A framework fragment that is not of this class comes back as null.
     */
    private static Fragment cast(android.app.Fragment f) { return f instanceof Fragment ? (Fragment) f : null; }
}
