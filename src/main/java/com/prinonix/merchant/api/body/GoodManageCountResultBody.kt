package com.prinonix.merchant.api.body

/**
 * Five goods counts, each a nullable string: on sale, in house, lower shelf, in audit and failed
 * audit.
 */
class GoodManageCountResultBody {
    var countGoodsOnSale: String? = null
    var countGoodsInHouse: String? = null
    var countGoodsLowerShelf: String? = null
    var countGoodsInAudit: String? = null
    var countGoodsFailAudit: String? = null
}
