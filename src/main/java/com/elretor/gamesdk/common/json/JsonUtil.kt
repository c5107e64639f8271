/*
 * Converts objects to and from JSON with Gson; whenever conversion throws, it logs a warning
 * through the shared logger and returns null.
 */
package com.elretor.gamesdk.common.json

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.elretor.gamesdk.instance.ImoInstance

import java.lang.reflect.Type

const val TAG_GSON = "tag_gson"

/**
 * Builds a new default Gson on every call; nothing is cached.
 */
fun getGson(): Gson {
    val builder = GsonBuilder()
    return builder.create()
}

/**
 * The same Gson as [getGson], under the name Kotlin callers use.
 */
@get:JvmName("gson")
val gson: Gson
    get() = getGson()

fun Any?.toJsonErrorNull(): String? {
    try {
        return getGson().toJson(this)
    } catch (e: Exception) {
        ImoInstance.logger.w(TAG_GSON, "toJsonErrorNull, e=$e")
        return null
    }
}

inline fun <reified T> fromJsonErrorNull(json: String?): T? {
    try {
        // The reified type keeps generic arguments, so a List<Foo> decodes into Foo objects rather
        // than raw maps.
        return getGson().fromJson(json, object : TypeToken<T>() {}.type)
    } catch (e: Exception) {
        ImoInstance.logger.w(TAG_GSON, "fromJsonErrorNull, e=$e")
        return null
    }
}

/**
 * Non-reified variant for callers that already hold a Type.
 */
fun <T> fromJsonErrorNull(json: String?, typeOfT: Type): T? {
    try {
        return getGson().fromJson(json, typeOfT)
    } catch (e: Exception) {
        ImoInstance.logger.w(TAG_GSON, "fromJsonErrorNull, e=$e")
        return null
    }
}
