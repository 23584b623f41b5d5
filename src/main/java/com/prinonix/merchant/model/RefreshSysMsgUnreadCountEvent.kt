package com.prinonix.merchant.model

// 刷新系统消息未读数
class RefreshSysMsgUnreadCountEvent
