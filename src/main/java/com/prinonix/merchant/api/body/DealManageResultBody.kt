package com.prinonix.merchant.api.body

/** Deal figures of one period; dateType "1" day, "2" week, "3" month, "4" the requested dates. */
class DealManageResultBody {
    var dateType: String? = null
    /**
     * dealNum and returnMoney are nullable Doubles, while the order and return counts default to
     * 0.
     */
    var dealNum: Double? = null
    var orderNum: Int = 0
    var visitorNum: String? = null
    var buyerNum: String? = null
    var returnMoney: Double? = null
    var returnNum: Int = 0
    var groupBuyMoney: String? = null
    var groupBuyOrderNum: String? = null
    var integralNum: String? = null
}
