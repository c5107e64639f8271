/*
 * Tells whether a Context or nullable Activity is a live Activity; both wrappers end in
 * isActivityAlive.
 */
package com.elretor.game.common.util

import android.app.Activity
import android.content.Context
import android.os.Build

fun isActivityContextAndAlive(context: Context): Boolean {
    if (context !is Activity) {
        return false
    }
    return isActivityAlive(context)
}

fun isActivityNoNullAndAlive(activity: Activity?): Boolean {
    if (activity == null) return false
    return isActivityAlive(activity)
}

fun isActivityAlive(activity: Activity): Boolean {
    // isDestroyed exists only from API 17, so on API 16 and below only isFinishing is checked.
    return !activity.isFinishing && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN || !activity.isDestroyed)
}
