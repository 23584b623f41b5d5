package com.prinonix.merchant.model

/** A searched goods type: its name, its path shown as "一级>二级", and its symbol. */
class SearchGoodsTypeWrapper(val name: String, val wrapperName: String?, val symbol: String?, var selected: Boolean = false)
