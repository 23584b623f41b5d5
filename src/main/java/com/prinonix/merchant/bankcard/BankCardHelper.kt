/*
 * Holds one lazily created, shared table of bank entries and formats card numbers into groups of
 * four digits. The init block fills four parallel arrays, then walks them by index to build
 * bankList in order and bankMap keyed by bank code, so index i must describe the same bank in
 * every array. getInstance creates the single instance under a class lock on first call and
 * returns that same instance afterwards. formatBankCardCode does not use the table.
 */
package com.prinonix.merchant.bankcard

import com.prinonix.merchant.R

import java.util.regex.Pattern

class BankCardHelper {

    /**
     * Filled in init with the drawable id from bankIconList as its first argument, then a name and
     * a hex color string.
     */
    class BankListBean(val code: Int, val name: String, val color: String)

    var bankIconList: Array<Int>? = null
    var bankCodeList: Array<Int>? = null
    var bankNameList: Array<String>? = null
    var bankColorList: Array<String>? = null
    var bankList: ArrayList<BankListBean> = ArrayList()
    /**
     * LinkedHashMap keeps insertion order, so iterating it follows the array order; a repeated
     * code would keep only the later entry.
     */
    var bankMap: MutableMap<Int, BankListBean> = LinkedHashMap()

    init {
        bankCodeList = arrayOf(
            102, 103, 104, 105
            , 301, 302, 303, 304, 305, 306, 307, 308, 309, 310, 315, 316, 318, 319, 403
            , 595, 4022, 4024, 31310, 31311, 31324, 31355
            , 31359, 31360, 31379, 313146, 313191, 313222, 313305
            , 313331, 313332, 313333, 313335, 313336, 313393, 313421
            , 313452, 313491, 313581, 313585, 313617, 313653, 313882
            , 314581, 402331, 31330109
        )

        bankIconList = arrayOf(
            R.drawable.bank_102, R.drawable.bank_103, R.drawable.bank_104, R.drawable.bank_105,
            R.drawable.bank_301, R.drawable.bank_302, R.drawable.bank_303, R.drawable.bank_304, R.drawable.bank_305,
            R.drawable.bank_306, R.drawable.bank_307, R.drawable.bank_308, R.drawable.bank_309, R.drawable.bank_310,
            R.drawable.bank_315, R.drawable.bank_316, R.drawable.bank_318, R.drawable.bank_319, R.drawable.bank_403,

            R.drawable.bank_595, R.drawable.bank_4022, R.drawable.bank_4024, R.drawable.bank_31310, R.drawable.bank_31311,
            R.drawable.bank_31324, R.drawable.bank_31355, R.drawable.bank_31359, R.drawable.bank_31360, R.drawable.bank_31379,
            R.drawable.bank_313146, R.drawable.bank_313191, R.drawable.bank_313222, R.drawable.bank_313305,

            R.drawable.bank_313331, R.drawable.bank_313332, R.drawable.bank_313333, R.drawable.bank_313335,
            R.drawable.bank_313336, R.drawable.bank_313393, R.drawable.bank_313421,

            R.drawable.bank_313452,  R.drawable.bank_313491, R.drawable.bank_313581, R.drawable.bank_313585,
            R.drawable.bank_313617, R.drawable.bank_313653, R.drawable.bank_313882,

            R.drawable.bank_314581, R.drawable.bank_402331, R.drawable.bank_31330109
        )

        bankNameList = arrayOf(
            "中国工商银行", "中国农业银行", "中国银行", "中国建设银行", "交通银行", "中信银行", "中国光大银行", "华夏银行", "中国民生银行",
            "广东发展银行", "深圳发展银行", "招商银行", "兴业银行", "上海浦东发展银行", "恒丰银行", "浙商银行", "渤海银行股份有限公司",
            "徽商银行股份有限公司", "中国邮政储蓄银行（代收付）", "新韩银行(中国)有限公司", "吉林九台农村商业银行",
            "山东省农村信用社",
            "北京银行", "天津银行", "吉林银行", "长沙银行", "广东南粤银行", "东莞银行", "长安银行", "廊坊银行", "内蒙古银行",
            "大连银行", "苏州银行", "杭州银行", "宁波银行", "温州银行", "嘉兴银行", "湖州银行", "厦门银行", "南昌银行",
            "青岛银行", "郑州银行", "广州银行", "珠海华润银行", "桂林银行", "重庆银行", "昆仑银行", "广州农商银行",
            "海宁农商银行", "江苏银行"
        )

        bankColorList = arrayOf(
            "#EC7171", "#ffffff", "#EC7171", "#6D77FF",
            "#6D77FF", "#EC7171", "#ffffff", "#EC7171",
            "#ffffff", "#EC7171", "#ffffff", "#EC7171",
            "#6D77FF", "#6D77FF", "#ffffff", "#ffffff",
            "#6D77FF", "#EC7171", "#ffffff", "#6D77FF",
            "#EC7171", "#EC7171", "#EC7171", "#6D77FF",
            "#EC7171", "#ffffff", "#EC7171", "#EC7171",
            "#EC7171", "#6D77FF", "#EC7171", "#EC7171",
            "#ffffff", "#6D77FF", "#ffffff", "#ffffff",
            "#ffffff", "#EC7171", "#6D77FF", "#6D77FF",
            "#EC7171", "#EC7171", "#EC7171", "#ffffff",
            "#ffffff", "#ffffff", "#ffffff", "#ffffff",
            "#ffffff", "#ffffff"
        )

        // Build the bank list and the lookup keyed by bank code from the parallel arrays
        for (i in bankNameList!!.indices) {
            // The loop bound is bankNameList's size, so an icon, color or code array shorter than
            // it throws ArrayIndexOutOfBoundsException here or at the map put.
            val bankItem = BankListBean(
                bankIconList!![i],
                bankNameList!![i],
                bankColorList!![i]
            )
            bankList.add(bankItem)
            bankMap[bankCodeList!![i]] = bankItem
        }


    }

    /**
     * Strips spaces and every occurrence of split, then picks the branch for the longest length
     * threshold matched; at most four separators are inserted, and the last group takes all
     * remaining digits. Example with split " ": the 19 digits 6222021234567890123 match \d{17,}
     * and become 6222 0212 3456 7890 123.
     */
    fun formatBankCardCode(args: String, split: String): String {
        val code = args.replace(" ", "").replace(split, "")
        // Pattern.matches needs the whole string to be digits, so any other character left after
        // stripping skips every grouping branch.
        return if (Pattern.matches("^\\d{17,}\$", code)) {
            code.replace(Regex("(\\d{4})(\\d{4})(\\d{4})(\\d{4})(\\d*)"), "\$1$split\$2$split\$3$split\$4$split\$5")
        } else if (Pattern.matches("^\\d{13,}\$", code)) {
            // 13 to 16 digits get three separators, e.g. 12345678901234 becomes 1234 5678 9012 34.
            code.replace(Regex("(\\d{4})(\\d{4})(\\d{4})(\\d*)"), "\$1$split\$2$split\$3$split\$4")
        } else if (Pattern.matches("^\\d{9,}\$", code)) {
            code.replace(Regex("(\\d{4})(\\d{4})(\\d*)"), "\$1$split\$2$split\$3")
        } else if (Pattern.matches("^\\d{5,}\$", code)) {
            code.replace(Regex("(\\d{4})(\\d*)"), "\$1$split\$2")
        } else {
            // Below 5 digits, or with non-digit input, each digit run is replaced by itself, so
            // the stripped string is returned unchanged.
            code.replace(Regex("(\\d*)"), "\$1")
        }
    }


    companion object {
        private var instance: BankCardHelper? = null

        fun getInstance(): BankCardHelper {
            // The class lock makes the null check and the creation atomic, so concurrent first
            // calls build only one helper.
            synchronized(BankCardHelper::class.java) {
                if (instance == null) {
                    instance =
                        BankCardHelper()
                }
            }
            // Nothing here resets instance to null, so it stays set once created.
            return instance!!
        }
    }
}
