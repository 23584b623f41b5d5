/*
 * Shop id with five picture strings, helppoorPic1 to helppoorPic5, each empty by default.
 */
package com.prinonix.merchant.api.body

class HelpPoorBody(
    var shopsId: String = "",
    var helppoorPic1: String = "",
    var helppoorPic2: String = "",
    var helppoorPic3: String = "",
    var helppoorPic4: String = "",
    var helppoorPic5: String = ""
)
