/*
 * Helpers for the SSO handshake. They produce a random verify code and its SHA-256 challenge, read
 * the client id from manifest meta-data, and find the first ImoInfo entry activity that resolves
 * on the device.
 */
package com.elretor.gamesdk.login.util

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.util.Base64
import com.elretor.gamesdk.login.ImoInfo
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom

object ImoSsoUtil {

    /**
     * For example, a 32-byte code gives a 32-byte digest, which encodes to a 44-character Base64
     * string with no line breaks.
     */
    fun getChallenge(verifyCode: ByteArray): String {
        val sha256 = try {
            val digest = MessageDigest.getInstance("SHA-256")
            digest.update(verifyCode)
            digest.digest()
        } catch (e: NoSuchAlgorithmException) {
            ByteArray(0)
        }
        return Base64.encodeToString(sha256, Base64.NO_WRAP)
    }

    fun newVerifyCode(size: Int): ByteArray {
        val bytes = ByteArray(size)
        SecureRandom().nextBytes(bytes)
        return bytes
    }

    /**
     * Returns null if the package lookup fails, the app has no meta-data, or the "imo_client_id"
     * key is absent.
     */
    fun getClientId(context: Context): String? {
        return try {
            context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }?.metaData?.getString("imo_client_id")
    }

    /**
     * Tries ImoInfo entries in declaration order and returns the first intent the package manager
     * resolves; if none resolves, it returns null.
     */
    fun getValidActivityIntent(context: Context): Intent? {
        ImoInfo.values().forEach {
            Intent().apply {
                setClassName(it.packageName, it.enterActivity)
            }.run {
                if (context.packageManager?.resolveActivity(this, 0) != null) {
                    return this
                }
            }
        }
        return null
    }
}
