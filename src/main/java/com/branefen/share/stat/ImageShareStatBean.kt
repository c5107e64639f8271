/*
 * Builds share statistics for a shared image by adding its path to the base bean's parameter map.
 */
package com.branefen.share.stat

class ImageShareStatBean(
    @ShareBaseStatBean.Companion.ObjType override val objType: String = ShareBaseStatBean.OBJ_TYPE_UNKNOWN,
    @ShareBaseStatBean.Companion.Target override val target: String = ShareBaseStatBean.TARGET_UNKNOWN,
    private val path: String = ""
) : ShareBaseStatBean(objType, target) {

    companion object {
        const val PATH = "path"
    }

    /**
     * The base entries come first, then the image path under the path key.
     */
    override fun formatMap(): MutableMap<String, String> {
        return super.formatMap().checkPut(PATH, path)
    }

    override fun toString(): String {
        return "ImageShareStatBean(objType='$objType', target='$target', path='$path') ${super.toString()}"
    }
}
