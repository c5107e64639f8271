/*
 * Reads values from a nullable Bundle; a null bundle, absent key or thrown read gives -1 for Int
 * and null for String.
 */
package com.elretor.game.common.util

import android.os.Bundle

fun bundleFromInt(bundle: Bundle?, key: String): Int {
    bundle ?: return -1
    try {
        return bundle.getInt(key, -1)
    } catch (e: Exception) {
    }
    return -1
}

fun bundleFromString(bundle: Bundle?, key: String): String? {
    bundle ?: return null
    try {
        return bundle.getString(key)
    } catch (e: Exception) {
    }
    return null
}
