package com.prinonix.merchant.model

// 更新商品成功
class UpdateGoodsEvent
