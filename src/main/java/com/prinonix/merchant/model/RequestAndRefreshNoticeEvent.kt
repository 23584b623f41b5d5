package com.prinonix.merchant.model

// 请求了公告数据+刷新列表UI
class RequestAndRefreshNoticeEvent
