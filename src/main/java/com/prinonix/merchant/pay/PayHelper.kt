/*
 * Runs an Alipay payV2 call for a signed order string and returns its result map, or hands it to
 * an observer.
 */
package com.prinonix.merchant.pay

import android.app.Activity
import com.alipay.sdk.app.PayTask
import com.prinonix.merchant.utils.subscribeNewThread
import com.raldaro.datalib.network.BaseObserver

class PayHelper
{
	fun payAsync(signStr: String, activity: Activity?, bObserver: BaseObserver<Map<String, String>>)
	{
		// The activity must not be null; otherwise !! throws before PayTask is created.
		subscribeNewThread(pay(signStr, activity!!), bObserver)
	}

	fun pay(signStr: String, activity: Activity): Map<String, String>
	{
		val payTask = PayTask(activity)
		// 调用支付接口，获取支付结果
		return payTask.payV2(signStr, true)
	}
}
