/*
 * Turns the registration response into the user-center request used by Register2Activity's
 * flatMap. A non-200 code throws RegisterApiException, which the stream delivers to onError. On
 * 200, the shop id, token and phone/password are stored before getUserCenter is returned.
 */
package com.prinonix.merchant.login

import com.prinonix.merchant.api.body.RegisterResult
import com.prinonix.merchant.api.body.UserCenter
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.session.AccountManager
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.toolslib.PrefsUtil
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

class RegisterResultMapper(val phone: String, val pwd: String) :
  Function<BaseBean<RegisterResult>, ObservableSource<BaseBean<UserCenter>>> {
  override fun apply(t: BaseBean<RegisterResult>): ObservableSource<BaseBean<UserCenter>> {
    if (t.code != 200) {
      throw Register2Activity.RegisterApiException(t.code, t.msg)
    } else {
      // Missing data stores empty strings.
      PrefsUtil.getInstance("USER_INFO").putString("user_id", t.data?.shopsId ?: "")
      AccountManager().saveToken(t.data?.token ?: "")
      AccountManager().saveLoginInfo(phone, pwd)
      return ApiServices().merchantService.getUserCenter()
    }
  }
}
