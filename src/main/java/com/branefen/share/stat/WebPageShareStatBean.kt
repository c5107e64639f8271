/*
 * Builds share statistics for a shared web page by adding its link to the base bean's parameter
 * map.
 */
package com.branefen.share.stat

class WebPageShareStatBean(
    @ShareBaseStatBean.Companion.ObjType override val objType: String = ShareBaseStatBean.OBJ_TYPE_UNKNOWN,
    @ShareBaseStatBean.Companion.Target override val target: String = ShareBaseStatBean.TARGET_UNKNOWN,
    private val link: String = ""
) : ShareBaseStatBean(objType, target) {

    companion object {
        const val LINK = "link"
    }

    /**
     * The base entries come first, then the page link under the link key.
     */
    override fun formatMap(): MutableMap<String, String> {
        return super.formatMap().checkPut(LINK, link)
    }

    override fun toString(): String {
        return "WebPageShareStatBean(objType='$objType', target='$target', link='$link') ${super.toString()}"
    }
}
