/*
 * Serializable seller order row holding the address, money totals, status fields and goods lines,
 * plus a selection flag for the UI. Instances come either from JSON, through the no-argument
 * constructor and setters, or from the companion's invoke, which copies an order's values one
 * field at a time. allChecked is a @JvmField with its own setter method, so Java code can read the
 * field directly and still call setAllChecked.
 */
package com.prinonix.merchant.api.body

import java.io.Serializable

/** One order of the seller's order list. Built from JSON or, for the deliver/edit screens, from an order detail. */
class SearchOrderBySellerResponseList : Serializable {
    var address: AddressBean? = null
    var addressId: String = ""
    var discountNum: String = ""
    var expireTime: String = ""
    var kuaiDiNiaoResModel: String = ""
    var orderGoodsNum: Int = 0
    var orderId: String = ""
    var orderStatus: String = ""
    var orderTime: String? = null
    var payTime: String = ""
    var realPayNum: Double = 0.0
    var shopsId: String = ""
    var shopsName: String = ""
    var shopsPortrait: String = ""
    var temporaryAddress: String? = null
    /**
     * A val: the list reference is fixed, so the factory copies goods in with addAll instead of
     * assigning a new list.
     */
    val torderGoodsList: MutableList<TorderGoods> = ArrayList()
    var totalFare: Double = 0.0
    var totalNum: Double = 0.0
    var onceSend: String? = null
    var integralNum: String? = null
    var orderRemark: String? = null
    var handleOrderRemainTime: Long? = null
    @JvmField
    var allChecked: Boolean = false

    fun setAllChecked(allChecked: Boolean) {
        this.allChecked = allChecked
    }

    companion object {
        /**
         * Lets callers write SearchOrderBySellerResponseList(...) with nineteen values; it builds
         * an empty instance and sets each one. integralNum, orderRemark and handleOrderRemainTime
         * stay null, and allChecked stays false. Every parameter except address is non-null, so
         * nullable sources such as a detail's orderTime need a default first.
         */
        operator fun invoke(
            address: AddressBean?, addressId: String, discountNum: String, expireTime: String,
            kuaiDiNiaoResModel: String, orderGoodsNum: Int, orderId: String, orderStatus: String,
            orderTime: String, payTime: String, realPayNum: Double, shopsId: String, shopsName: String,
            shopsPortrait: String, temporaryAddress: String, torderGoodsList: List<TorderGoods>,
            totalFare: Double, totalNum: Double, onceSend: String
        ) = SearchOrderBySellerResponseList().also {
            it.address = address
            it.addressId = addressId
            it.discountNum = discountNum
            it.expireTime = expireTime
            it.kuaiDiNiaoResModel = kuaiDiNiaoResModel
            it.orderGoodsNum = orderGoodsNum
            it.orderId = orderId
            it.orderStatus = orderStatus
            it.orderTime = orderTime
            it.payTime = payTime
            it.realPayNum = realPayNum
            it.shopsId = shopsId
            it.shopsName = shopsName
            it.shopsPortrait = shopsPortrait
            it.temporaryAddress = temporaryAddress
            // Copies the given goods into the owned list, so later changes to the caller's list do
            // not show here; the TorderGoods objects themselves are shared.
            it.torderGoodsList.addAll(torderGoodsList)
            it.totalFare = totalFare
            it.totalNum = totalNum
            it.onceSend = onceSend
        }
    }
}
