package com.prinonix.merchant.api.body

import java.io.Serializable

class DeliverProviderResultBody : Serializable {
    /** Ids of the shop's default providers, comma separated. */
    var shopsLogis: String? = null
    /**
     * Nullable; a reply without providers leaves it null, not empty.
     */
    var logistics: List<DeliverProvider>? = null
}
