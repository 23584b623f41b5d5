package com.prinonix.merchant.api.body

/**
 * Comment id with the reply text, both empty strings by default.
 */
class ReplyCommentBody(var commentId: String = "", var commentReply: String = "")
