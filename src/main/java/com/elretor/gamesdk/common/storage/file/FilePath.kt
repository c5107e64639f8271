/*
 * Lazily builds and caches the SDK's directories under the app's internal files directory; the
 * image directory nests inside game_sdk, so requesting it creates that parent first.
 */
package com.elretor.gamesdk.common.storage.file

import com.elretor.gamesdk.instance.ImoInstance
import java.io.File

object FilePath {

    private const val GAME_SDK = "game_sdk"
    private const val IMAGE = "image"

    private var rootDir: String? = null
    private var gameSdkDir: String? = null
    private var imageDir: String? = null

    /**
     * Reads the files directory from ImoInstance.context on first access, so that context must be
     * set before any getter runs.
     */
    private val rootDirPath: String
        get() {
            if (rootDir == null) {
                val filesDir = ImoInstance.context.filesDir
                rootDir = filesDir.path
            }
            return rootDir!!
        }

    fun getGameSdkDir(): String? {
        if (gameSdkDir == null) {
            val root = rootDirPath
            gameSdkDir = createDir(root, GAME_SDK)
        }
        return gameSdkDir
    }

    fun getImageDir(): String? {
        if (imageDir == null) {
            imageDir = createDir(getGameSdkDir(), IMAGE)
        }
        return imageDir
    }


    private fun createDir(parentDir: String?, path: String): String? {
        if (parentDir == null) {
            return null
        }
        // Paths end with a separator, e.g. root/game_sdk/image/, so callers can append file names
        // directly.
        val target = "$parentDir${File.separator}$path${File.separator}"
        // On failure null is returned and not cached, so the next getter call retries creation.
        return if (createOrExistsDir(target)) {
            target
        } else null
    }

    /**
     * True when the directory exists afterwards, made with its parents if needed.
     */
    private fun createOrExistsDir(dirPath: String): Boolean {
        val dir = File(dirPath)
        return if (dir.exists()) dir.isDirectory else dir.mkdirs()
    }
}
