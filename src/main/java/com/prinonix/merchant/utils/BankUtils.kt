/*
 * Provides card-number masking helpers and lookups into a bank list read from the bundled
 * "bankinfo.json" asset. The list is parsed once, on first use, through a lazy property, and then
 * searched linearly by bank code or bank name. Instances are meant to come from getOrCreate, which
 * stores the application context in the companion before constructing the object. That order
 * matters because the methods read the companion's context rather than the constructor argument.
 */
package com.prinonix.merchant.utils

import android.content.Context
import com.prinonix.merchant.api.body.BankInfo
import com.raldaro.toolslib.FileUtils

class BankUtils(context: Context){
    /**
     * Parsed on first access only, so the asset is read once per instance and the companion
     * context must already be set.
     */
    private val bankInfo: List<BankInfo> by lazy { getBankInfoData() }

    fun getBankInfoData(): List<BankInfo> {
        val localBanks: String = FileUtils.readAssetFile(context,"bankinfo.json")
        return GsonUtil.jsonToList(localBanks,BankInfo::class.java)
    }

    /**
     * Keeps the first and last four characters and stars out the rest; a 16-character number gives
     * 8 stars, as "1234********5678". Null or up to 8 characters gives "".
     */
    fun getMaskedCardId(card: String?): String {
        if (card != null && card.length>8 ) {
            val count = card.length - 8
            val sb = StringBuffer()
            for (i in 0 until count) {
                sb.append("*")
            }
            return card.substring(0, 4) + sb.toString() + card.substring(card.length-4, card.length)
        } else {
            return ""
        }
    }

    /**
     * Unlike getMaskedCardId, the middle is always two fixed star groups separated by tabs,
     * whatever the card length.
     */
    fun getMaskedCardIdStar(card: String?): String{
        if (card != null && card.length>8 ) {
           return  card.substring(0, 4) + "\t\t****\t\t****\t\t" + card.substring(card.length-4, card.length)
        }else{
            return ""
        }
    }

    /**
     * Needs more than 4 characters, so a 4-character input returns "" rather than itself.
     */
    fun getMskedCardIdLast4(card: String?): String{
        if (card != null && card.length>4){
            return  card.substring(card.length-4, card.length)
        }else{
            return ""
        }
    }
    /**
     * 获取一个银行的信息
     * */
    @Synchronized
    fun getOneBankInfo(bankCode: String?): BankInfo? {
        if (bankCode.isNullOrEmpty()) return null
        for(bank in bankInfo){
            // The code is upper-cased before comparing, so "abc" matches an entry whose
            // bankAliCode is "ABC".
            if (bankCode.toUpperCase() == bank.bankAliCode) return bank
        }
        return null
    }

    @Synchronized
    fun getOneBankInfoForBankName(bankName: String?): BankInfo?{
        if (bankName.isNullOrEmpty()) return null
        bankInfo.forEach {
            // Unlike the code lookup, names are compared exactly, with case kept.
            if (bankName == it.bankName) return it
        }
        return null
    }

    /**
     * 用于获取所有drawable的图片资源id
     * */
    fun getResourceImgId(imageName: String): Int{
        return context.resources.getIdentifier(imageName, "drawable",  context.packageName)
    }

    /**
     * 判断是否是不支持的银行
     * */
    fun supportBank(bankCode: String): Boolean{
        return getOneBankInfo(bankCode) == null
    }


    companion object {
        @Volatile
        private var instance: BankUtils? = null
        private lateinit var context: Context

        /**
         * Double-checked locking: the volatile instance makes the unsynchronized first check see a
         * fully built object, and only the first caller's context is kept.
         */
        fun getOrCreate(context: Context): BankUtils? {
            if (instance == null) {
                synchronized(BankUtils::class.java) {
                    if (instance == null) {
                        this.context = context.applicationContext
                        instance = BankUtils(context)
                    }
                }
            }
            return instance
        }
    }
}
