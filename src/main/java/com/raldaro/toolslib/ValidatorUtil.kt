/*
 * Format checks for mainland mobile numbers and 18-digit ID numbers, plus fee rounding where
 * RoundingMode.UP raises any fraction of a cent, so 0.001 gives "0.01".
 */
package com.raldaro.toolslib

import java.math.BigDecimal
import java.math.RoundingMode

object ValidatorUtil {

    private val MOBILE = Regex("^1[3-9]\\d{9}$")
    private val ID_CARD = Regex("^\\d{17}[\\dXx]$")
    private val ID_WEIGHTS = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    private const val ID_CHECK = "10X98765432"

    /**
     * 中国大陆 11 位手机号
     */
    fun isMobileNumber(mobile: String?): Boolean = mobile != null && MOBILE.matches(mobile)

    /**
     * 18 位身份证号，含末位校验码
     */
    fun checkIdCard(idCard: String?): Boolean {
        if (idCard == null || !ID_CARD.matches(idCard)) return false
        // The weighted sum of the first 17 digits, mod 11, indexes ID_CHECK; the last character is
        // upper-cased first, so x and X both match.
        val sum = (0 until 17).sumOf { (idCard[it] - '0') * ID_WEIGHTS[it] }
        return ID_CHECK[sum % 11] == idCard[17].uppercaseChar()
    }

    /**
     * 手续费按分向上取整，写成两位小数
     */
    fun calcFee(fee: Double): String = BigDecimal.valueOf(fee).setScale(2, RoundingMode.UP).toPlainString()
}
