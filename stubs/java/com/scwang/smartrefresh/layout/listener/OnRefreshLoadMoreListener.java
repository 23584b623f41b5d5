// Stand-in for SmartRefreshLayout's OnRefreshLoadMoreListener (not served on Maven Central).
package com.scwang.smartrefresh.layout.listener;

public interface OnRefreshLoadMoreListener extends OnRefreshListener, OnLoadMoreListener {
}
