package com.prinonix.merchant.model

// 刷新 已保存常用语列表
class RefreshPhraseListEvent
