/*
 * Money display helper; valueOf goes through Double.toString, so 2.675 rounds to "2.68", not
 * "2.67".
 */
package com.raldaro.toolslib

import java.math.BigDecimal
import java.math.RoundingMode

object NumberUtils {

    /**
     * 金额四舍五入写成两位小数，如 12.5 -> "12.50"；null 写成 "0.00"
     */
    fun formatMoney(money: Double?): String =
            BigDecimal.valueOf(money ?: 0.0).setScale(2, RoundingMode.HALF_UP).toPlainString()
}
