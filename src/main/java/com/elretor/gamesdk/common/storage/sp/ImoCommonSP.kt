/*
 * Keeps one flag in the imo_common preferences file; once setInstalled runs, isInstalled reports
 * true, and until then it reports false.
 */
package com.elretor.gamesdk.common.storage.sp

object ImoCommonSP : BaseSP("imo_common"){

    private const val KEY_INSTALLED = "key_installed"

    fun setInstalled() {
        spApplyBoolean(KEY_INSTALLED, true)
    }

    fun isInstalled() : Boolean {
        return spGetBoolean(KEY_INSTALLED, false)
    }
}
