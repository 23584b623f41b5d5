package com.prinonix.merchant.model

// 删除了常用语
class DeletePhraseEvent(val id: String)
