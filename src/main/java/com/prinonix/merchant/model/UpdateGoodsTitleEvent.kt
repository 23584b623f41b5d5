/*
 * Declares no fields, so any instance carries meaning only through its type.
 */
package com.prinonix.merchant.model

class UpdateGoodsTitleEvent
