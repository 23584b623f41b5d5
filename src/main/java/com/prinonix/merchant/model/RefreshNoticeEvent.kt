package com.prinonix.merchant.model

// 需要刷新公告
class RefreshNoticeEvent
