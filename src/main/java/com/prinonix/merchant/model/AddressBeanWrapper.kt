/*
 * Pairs an address with a mutable selected flag for selection lists.
 */
package com.prinonix.merchant.model

import com.prinonix.merchant.api.body.AddressBean

class AddressBeanWrapper(val bean: AddressBean, var selected: Boolean = false)
