package com.prinonix.merchant.model

// 编辑订单，position 位置商品的新价格变了
class EditOrderPriceChangedEvent(val price: String, val position: Int)
