// Stand-in for the support library's FragmentTransaction (not served on Maven Central): wraps a framework FragmentTransaction.
package android.support.v4.app;

/**
 * Each call forwards to the framework transaction, so commit timing and state-loss checks follow
 * the platform, not the support library's manager.
 */
public class FragmentTransaction {
    private final android.app.FragmentTransaction mTx;

    FragmentTransaction(android.app.FragmentTransaction tx) { mTx = tx; }

    public FragmentTransaction add(int containerViewId, Fragment fragment) { mTx.add(containerViewId, fragment); return this; }
    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) { mTx.add(containerViewId, fragment, tag); return this; }
    public FragmentTransaction replace(int containerViewId, Fragment fragment) { mTx.replace(containerViewId, fragment); return this; }
    public FragmentTransaction remove(Fragment fragment) { mTx.remove(fragment); return this; }
    public FragmentTransaction show(Fragment fragment) { mTx.show(fragment); return this; }
    public FragmentTransaction hide(Fragment fragment) { mTx.hide(fragment); return this; }
    public FragmentTransaction attach(Fragment fragment) { mTx.attach(fragment); return this; }
    public FragmentTransaction detach(Fragment fragment) { mTx.detach(fragment); return this; }
    public int commit() { return mTx.commit(); }
    public int commitAllowingStateLoss() { return mTx.commitAllowingStateLoss(); }
    public void commitNow() { mTx.commitNow(); }
    public void commitNowAllowingStateLoss() { mTx.commitNowAllowingStateLoss(); }
}
