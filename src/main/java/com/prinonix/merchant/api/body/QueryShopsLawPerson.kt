/*
 * A legal person's name and certificate code, both nullable.
 */
package com.prinonix.merchant.api.body

class QueryShopsLawPerson {
    var name: String? = null
    var certiCode: String? = null
}
