/*
 * One comment with its grade as a Float defaulting to 0, its text and time, and an optional reply
 * with a reply time.
 */
package com.prinonix.merchant.api.body

class CommentResultBody {
    var comId: String? = null
    var comPerson: String? = null
    var headPic: String? = null
    var comGrade: Float = 0f
    var comContent: String? = null
    var comTime: String? = null
    var comReply: String? = null
    var replyTime: String? = null
}
