package com.prinonix.merchant.api.body

/**
 * Nests a RegisterBean in the property shops, defaulting to a blank one.
 */
class RegisterWrapper(var shops: RegisterBean = RegisterBean())
