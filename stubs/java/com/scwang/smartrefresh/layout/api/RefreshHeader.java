// Stand-in for SmartRefreshLayout's RefreshHeader (not served on Maven Central).
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader extends RefreshInternal {
}
