package com.prinonix.merchant.utils

import com.google.gson.reflect.TypeToken
import com.google.gson.Gson
import com.google.gson.JsonParser

@SuppressWarnings("unused")
object GsonUtil {

    private var gson: Gson? = null

    init {
        if (gson == null) {
            gson = Gson()
        }
    }

    /**
     * 转成json
     */
    fun GsonString(`object`: Any): String? = gson?.toJson(`object`)

    /**
     * 转成list
     */
    fun <T> GsonToList(json: String, cls: Class<T>): List<T>? = gson?.fromJson(json, TypeToken.getParameterized(List::class.java, cls).type)

    /**
     * Parses the array element by element with a fresh gson, so each item becomes a real cls
     * instance even though the generic type is erased.
     */
    fun <T> jsonToList(json: String, cls: Class<T>): List<T> {
        val gson = Gson()
        val mList = mutableListOf<T>()
        // asJsonArray expects the root to be a JSON array; any other root fails before the loop.
        val array = JsonParser().parse(json).asJsonArray
        for (elem in array) {
            mList.add(gson.fromJson(elem, cls))
        }
        return mList
    }

    /**
     * 转成bean
     */
    fun <T> GsonToBean(gsonString: String, cls: Class<T>): T? = gson?.fromJson(gsonString, cls)

    fun <T> GsonToListMaps(gsonString: String): List<Map<String, T>>? = gson?.fromJson(gsonString, ListMapTypeToken().type)

    fun <T> GsonToMaps(gsonString: String): Map<String, T>? = gson?.fromJson(gsonString, MapTypeToken().type)


    /**
     * Type tokens have no element type, so GsonToListMaps and GsonToMaps yield generic maps rather
     * than instances of T.
     */
    private class ListMapTypeToken : TypeToken<List<Map<*, *>>>()

    private class MapTypeToken : TypeToken<Map<*, *>>()
}
