/*
 * Seven counts kept as nullable strings: orders to pay and to send, group buys, returns, deal
 * money, deal number and visitors.
 */
package com.prinonix.merchant.api.body

class OrderAndDealManageCountResultBody {
    var countOrderToPay: String? = null
    var countOrderToSend: String? = null
    var countGroupBuyingNum: String? = null
    var countReturnNumBySeller: String? = null
    var countAlreadyDealMoney: String? = null
    var countAlreadyDealNum: String? = null
    var countVisitor: String? = null
}
