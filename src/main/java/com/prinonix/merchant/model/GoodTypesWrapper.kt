/*
 * Pairs a goods type with a mutable selected flag for selection lists.
 */
package com.prinonix.merchant.model

import com.prinonix.merchant.api.body.GoodTypeResultBody

class GoodTypesWrapper(val bean: GoodTypeResultBody, var selected: Boolean = false)
