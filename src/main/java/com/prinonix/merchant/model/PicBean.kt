package com.prinonix.merchant.model

import android.net.Uri

/** A picture of an upload grid: a local uri until uploaded, then its url. */
class PicBean(
    var uri: Uri? = null,
    var isUploaded: Boolean = false,
    var url: String = "",
    var uploadSucess: Boolean = false
)
