/*
 * Serializable goods record whose fields are all nullable strings, so keys missing from the JSON
 * leave them null.
 */
package com.prinonix.merchant.api.body

import com.alibaba.fastjson.annotation.JSONField
import java.io.Serializable

/** The goods record itself, as nested in the goods list and the goods detail. */
class GoodsBean : Serializable {
    var goodsId: String? = null
    var goodsName: String? = null
    var goodsPrice: String? = null
    var goodsDescribe: String? = null
    var goodsType: String? = null
    var goodsStatus: String? = null
    var uniqueFeatureId: String? = null
    var deliverTimeType: String? = null
    var sevenDay: String? = null
    var payForFake: String? = null
    var fareMouldId: String? = null
    /**
     * Kotlin names these accessors isIssue() and setIssue(), so the JSONField names make fastjson
     * read and write the key isIssue.
     */
    @get:JSONField(name = "isIssue") @set:JSONField(name = "isIssue")
    var isIssue: String? = null
    /**
     * Same pinning for isNewEnjoy, keeping fastjson on that exact key.
     */
    @get:JSONField(name = "isNewEnjoy") @set:JSONField(name = "isNewEnjoy")
    var isNewEnjoy: String? = null
}
