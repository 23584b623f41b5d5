package com.prinonix.merchant.model

// 编辑订单 ，把 index 位置的 item 的 cur 获取焦点
class EditOrderFocusEvent(val position: Int)
