/*
 * Pairs a close-order reason body with a mutable checked flag, false unless passed.
 */
package com.prinonix.merchant.model

import com.prinonix.merchant.api.body.CLoseOrderReasonResultBody

class ReasonWrapper(val bean: CLoseOrderReasonResultBody, var checked: Boolean = false)
