// Stand-in for SmartRefreshLayout's RefreshInternal (not served on Maven Central): what a header or footer view is told.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/**
 * Declares far fewer callbacks than the library's RefreshInternal, which also has onMoving.
 */
public interface RefreshInternal {
    View getView();

    void onStartAnimator(RefreshLayout layout, int height, int maxDragHeight);

    int onFinish(RefreshLayout layout, boolean success);
}
