/*
 * Builds share statistics for a shared deep link by adding the link to the base bean's parameter
 * map.
 */
package com.branefen.share.stat

class DeepLinkShareStatBean(
    @ShareBaseStatBean.Companion.ObjType override val objType: String = ShareBaseStatBean.OBJ_TYPE_UNKNOWN,
    @ShareBaseStatBean.Companion.Target override val target: String = ShareBaseStatBean.TARGET_UNKNOWN,
    private val deepLink: String = ""
) : ShareBaseStatBean(objType, target) {

    companion object {
        const val DEEP_LINK = "deep_link"
    }

    /**
     * The base entries come first, then the deep link under the deep_link key.
     */
    override fun formatMap(): MutableMap<String, String> {
        return super.formatMap().checkPut(DEEP_LINK, deepLink)
    }

    override fun toString(): String {
        return "DeepLinkShareStatBean(objType='$objType', target='$target', deepLink='$deepLink') ${super.toString()}"
    }
}
