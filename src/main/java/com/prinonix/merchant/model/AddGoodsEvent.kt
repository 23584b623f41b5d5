/*
 * Holds no fields, so an instance signals only through its type.
 */
package com.prinonix.merchant.model

class AddGoodsEvent
