package com.prinonix.merchant.model

// 默认物流选择中的一家物流公司
class DeliverProviderBean(val id: String, val name: String?, var default: Boolean = false)
