/*
 * Inspects other installed apps through the package manager: opening IMO's store page, resolving
 * an explicit activity intent and reading version or install state. Lookups turn failures into
 * null or false rather than throwing, and both IMO checks test each IMOAppInfo entry in values()
 * order via isPackageInstalled.
 */
package com.elretor.game.common.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import com.elretor.gamesdk.common.data.IMOAppInfo
import com.elretor.gamesdk.common.log.TAG_IMO_SDK_OTHER
import com.elretor.gamesdk.instance.ImoInstance
import sg.bigo.common.PackageUtils

fun goToDownloadImo(context: Activity) {
    val intent = Intent(Intent.ACTION_VIEW)
    intent.data = Uri.parse("https://play.google.com/store/apps/details?id=com.elretor.android.imoim")
    // Pinning the store app's package stops the link opening elsewhere; if that app is missing,
    // startActivity throws and the error is only logged.
    intent.setPackage("com.android.vending")
    try {
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        ImoInstance.logger.e(TAG_IMO_SDK_OTHER, "goToDownloadImo, e:$e")
    }
}

fun validActivityIntent(context: Activity, packageName: String, enterActivity: String): Intent? {
    val intent = Intent()
    intent.setClassName(packageName, enterActivity)
    val packageManager = context.packageManager
    // The intent is returned only when the package manager resolves an activity for that exact
    // component; otherwise null.
    if (packageManager?.resolveActivity(intent, 0) != null) {
        return intent
    }
    return null
}

fun getVersionName(packageName: String): String? {
    return try {
        PackageUtils.getPackageManager().getPackageInfo(packageName, 0).versionName
    } catch (e: Exception) {
        null
    }
}

fun getVersionCode(packageName: String): Long? {
    return try {
        val packageInfo = PackageUtils.getPackageManager().getPackageInfo(packageName, 0)
        // longVersionCode exists from API 28; earlier the int versionCode is widened to Long.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode else packageInfo.versionCode.toLong()
    } catch (e: Exception) {
        null
    }
}

fun isPackageInstalled(packageName: String): Boolean {
    var packageInfo: PackageInfo? = null
    try {
        // Only NameNotFoundException is caught, so a missing package yields false while other
        // exceptions reach the caller.
        packageInfo = PackageUtils.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA)
    } catch (e: PackageManager.NameNotFoundException) {
    }
    return packageInfo != null
}

fun isImoInstalled(): Boolean {
    for (app in IMOAppInfo.values()) {
        if (isPackageInstalled(app.packageName)) {
            return true
        }
    }
    return false
}

fun getInstalledImoPackageName(): String? {
    IMOAppInfo.values().forEach {
        if (isPackageInstalled(it.packageName)) {
            return it.packageName
        }
    }
    return null
}
