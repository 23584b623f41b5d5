package com.prinonix.merchant.utils

import d.c.b.b0.a_2
import d.c.b.f_2
import d.c.b.q

@SuppressWarnings("unused")
object GsonUtil {

    private var gson: f_2? = null

    init {
        if (gson == null) {
            gson = f_2()
        }
    }

    /**
     * 转成json
     */
    fun GsonString(`object`: Any): String? = gson?.a(`object`)

    /**
     * 转成list
     */
    fun <T> GsonToList(json: String, cls: Class<T>): List<T>? = gson?.a(json, ListTypeToken().type)

    /**
     * Parses the array element by element with a fresh gson, so each item becomes a real cls
     * instance even though the generic type is erased.
     */
    fun <T> jsonToList(json: String, cls: Class<T>): List<T> {
        val gson = f_2()
        val mList = mutableListOf<T>()
        // k() expects the root to be a JSON array; any other root fails before the loop.
        val array = q().a(json).k()
        for (elem in array) {
            mList.add(gson.a(elem, cls))
        }
        return mList
    }

    /**
     * 转成bean
     */
    fun <T> GsonToBean(gsonString: String, cls: Class<T>): T? = gson?.a(gsonString, cls)

    fun <T> GsonToListMaps(gsonString: String): List<Map<String, T>>? = gson?.a(gsonString, ListMapTypeToken().type)

    fun <T> GsonToMaps(gsonString: String): Map<String, T>? = gson?.a(gsonString, MapTypeToken().type)


    /**
     * Type tokens have no element type, so GsonToList and GsonToMaps yield generic maps rather
     * than instances of T or cls.
     */
    private class ListTypeToken : a_2<List<*>>()

    private class ListMapTypeToken : a_2<List<Map<*, *>>>()

    private class MapTypeToken : a_2<Map<*, *>>()
}
