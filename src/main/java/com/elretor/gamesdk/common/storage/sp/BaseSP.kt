/*
 * Wraps one named SharedPreferences file, opened in private mode through ImoInstance.context, with
 * typed get, put, remove and clear helpers for subclasses. Each property access fetches the
 * preferences again, and each helper takes a fresh editor, so every call saves only its own single
 * change. Apply helpers queue the write and return at once, while commit helpers write
 * synchronously and return whether the write succeeded. The object keeps no state beyond the file
 * name.
 */
package com.elretor.gamesdk.common.storage.sp

import android.content.Context
import android.content.SharedPreferences

import com.elretor.gamesdk.instance.ImoInstance

/**
 * SharedPreferences 基类，提供各类型数据的存取方法
 */
abstract class BaseSP (val name: String) {
    @get:JvmName("getSP")
    val sp: SharedPreferences get() {
        // The preferences are looked up on every access rather than cached, and !! throws
        // NullPointerException if the lookup returns null.
        return ImoInstance.context.getSharedPreferences(name, Context.MODE_PRIVATE)!!
    }
    /**
     * Each read returns a new editor, so edits meant to be saved together must be chained on one
     * stored instance.
     */
    @get:JvmName("getSPEditor")
    val spEditor: SharedPreferences.Editor get() = sp.edit()!!

    fun spApplyClear() {
        spEditor.clear().apply()
    }
    fun spCommitClear(): Boolean { return spEditor.clear().commit() }

    fun spApplyInt(key: String, value: Int){
        spEditor.putInt(key, value).apply()
    }
    fun spCommitInt(key: String, value: Int): Boolean {
        return spEditor.putInt(key, value).commit()
    }
    fun spGetInt(key: String, defValue: Int = 0): Int {
        return sp.getInt(key, defValue)
    }

    fun spApplyLong(key: String, value: Long) {
        spEditor.putLong(key, value).apply()
    }
    fun spCommitLong(key: String, value: Long) : Boolean {
        return spEditor.putLong(key, value).commit()
    }
    fun spGetLong(key: String, defValue: Long = 0) : Long {
        return sp.getLong(key, defValue)
    }

    fun spApplyFloat(key: String, value: Float) {
        spEditor.putFloat(key, value).apply()
    }
    fun spCommitFloat(key: String, value: Float) : Boolean {
        return spEditor.putFloat(key, value).commit()
    }
    fun spGetFloat(key: String, defValue: Float = 0F) : Float {
        return sp.getFloat(key, defValue)
    }

    fun spApplyBoolean(key: String, value: Boolean) {
        spEditor.putBoolean(key, value).apply()
    }
    fun spCommitBoolean(key: String, value: Boolean) : Boolean {
        return spEditor.putBoolean(key, value).commit()
    }
    fun spGetBoolean(key: String, defValue: Boolean = false) : Boolean {
        return sp.getBoolean(key, defValue)
    }

    fun spApplyString(key: String, value: String) {
        spEditor.putString(key, value).apply()
    }
    fun spCommitString(key: String, value: String) : Boolean {
        return spEditor.putString(key, value).commit()
    }
    /**
     * A missing key yields defValue, and the nullable return type comes from the platform getter.
     */
    fun spGetString(key: String, defValue: String = "") : String? {
        return sp.getString(key, defValue)
    }

    fun spApplyStringSet(key: String, value: Set<String>) {
        spEditor.putStringSet(key, value).apply()
    }
    fun spCommitStringSet(key: String, value: Set<String>) : Boolean {
        return spEditor.putStringSet(key, value).commit()
    }
    /**
     * With the default null, a missing key returns null rather than an empty set.
     */
    fun spGetStringSet(key: String, defValue: Set<String>? = null) : MutableSet<String>? {
        return sp.getStringSet(key, defValue)
    }
    fun spCommitRemove(key: String) : Boolean {
        return spEditor.remove(key).commit()
    }
    fun spApplyRemove(key: String) : Boolean {
        return spEditor.remove(key).commit()
    }
}
