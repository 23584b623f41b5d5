/*
 * Serializable id and chatContent pair, both empty by default.
 */
package com.prinonix.merchant.api.body

import java.io.Serializable

class PostPhraseBody(var id: String = "", var chatContent: String = "") : Serializable
