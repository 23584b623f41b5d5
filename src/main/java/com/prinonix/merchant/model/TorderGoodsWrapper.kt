/*
 * Pairs a TorderGoods body with a mutable newPrice text that callers may overwrite.
 */
package com.prinonix.merchant.model

import com.prinonix.merchant.api.body.TorderGoods

class TorderGoodsWrapper(val bean: TorderGoods, var newPrice: String = "")
