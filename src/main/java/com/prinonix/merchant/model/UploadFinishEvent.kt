/*
 * Has an empty constructor and no fields, so instances carry only their type.
 */
package com.prinonix.merchant.model

class UploadFinishEvent()
