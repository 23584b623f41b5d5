package com.prinonix.merchant.model

// 设置支付密码成功
class SetPayPswSuccess
