/*
 * Date range body: timeStart and timeEnd strings, both empty by default.
 */
package com.prinonix.merchant.api.body

class DailyDealDataBody(var timeStart: String = "", var timeEnd: String = "")
