/*
 * Login request with loginName and password, both empty by default.
 */
package com.prinonix.merchant.api.body

class LoginBody(var loginName: String = "", var password: String = "")
