package com.prinonix.merchant.model

// 刷新商品管理中的商品数量
class RefreshGoodsManageCountEvent
