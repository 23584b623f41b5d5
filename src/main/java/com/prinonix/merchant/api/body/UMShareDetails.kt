package com.prinonix.merchant.api.body

import java.io.Serializable

/** What a share sends: the page, its title and text, and an image url or else a drawable (0 for none). */
class UMShareDetails(
    var webUrl: String = "",
    var title: String? = null,
    var tipDetail: String? = null,
    var imageUrl: String? = null,
    var drawableId: Int = 0
) : Serializable
