package com.prinonix.merchant.model

// 加载用户头像
class LoadUserAvatarEvent
