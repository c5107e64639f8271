/*
 * Describes a link shared together with a title and a thumbnail, the thumbnail given as a URL, as
 * bytes, or both. setThumbBitmap fills the bytes from a Bitmap, checkArgs checks only the link,
 * and serialize and unSerialize move all four fields through a Bundle under the companion keys.
 * Sharing is limited to group-style channels.
 */
package com.elretor.gamesdk.share.business.model

import android.graphics.Bitmap
import android.os.Bundle

import androidx.annotation.Keep

import com.elretor.gamesdk.common.log.TAG_IMO_SDK_FLOW
import com.elretor.gamesdk.instance.ImoInstance
import com.elretor.gamesdk.share.base.model.IMOMediaMessage
import com.elretor.gamesdk.share.base.utils.Constant

import java.io.ByteArrayOutputStream

@Keep
class IMOLinkWithGroupInfoObject : IMOMediaMessage.IMediaObject {

    var link: String? = null
    var thumbUrl: String? = null
    var thumbBytes: ByteArray? = null
    var title: String? = null

    /**
     * Encodes the bitmap as JPEG at quality 85 and replaces thumbBytes; an exception is logged and
     * thumbBytes stays as it was.
     */
    fun setThumbBitmap(bitmap: Bitmap) {
        try {
            val baos = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos)
            thumbBytes = baos.toByteArray()
            baos.close()
        } catch (e: Exception) {
            ImoInstance.logger.e(
                TAG_IMO_SDK_FLOW,
                "IMOWebPageObject, setThumbBitmap, e:$e"
            )
        }

    }

    override fun type(): Int {
        return IMOMediaMessage.IMediaObject.TYPE_LINK_WITH_GROUP_INFO
    }

    override fun serialize(bundle: Bundle?) {
        bundle?.putString(IMO_OBJ_LINK_WITH_GROUP_LINK, link)
        bundle?.putString(IMO_OBJ_LINK_WITH_GROUP_THUMB_URL, thumbUrl)
        bundle?.putByteArray(IMO_OBJ_LINK_WITH_GROUP_THUMB_BYTES, thumbBytes)
        bundle?.putString(IMO_OBJ_LINK_WITH_GROUP_TITLE, title)
    }

    /**
     * Fields are matched by key, not by order, so reading in a different order than serialize
     * writes is harmless; a null bundle clears all four.
     */
    override fun unSerialize(bundle: Bundle?) {
        link = bundle?.getString(IMO_OBJ_LINK_WITH_GROUP_LINK)
        thumbBytes = bundle?.getByteArray(IMO_OBJ_LINK_WITH_GROUP_THUMB_BYTES)
        thumbUrl = bundle?.getString(IMO_OBJ_LINK_WITH_GROUP_THUMB_URL)
        title = bundle?.getString(IMO_OBJ_LINK_WITH_GROUP_TITLE)
    }

    /**
     * Only link must be non-empty and at most IMO_SHARE_URL_MAX_SIZE characters; thumbUrl,
     * thumbBytes and title are not size-checked, even against IMO_SHARE_THUMB_MAX_SIZE or
     * IMO_SHARE_TITLE_MAX_SIZE.
     */
    override fun checkArgs(): Boolean {
        val url = link
        if (url.isNullOrEmpty() || url.length > Constant.IMO_SHARE_URL_MAX_SIZE) {
            ImoInstance.logger.e(
                TAG_IMO_SDK_FLOW,
                "IMOWebPageObject, checkArgs failed, link is null or length > ${Constant.IMO_SHARE_URL_MAX_SIZE}"
            )
            return false
        }
        return true
    }

    /**
     * Restricted to bigGroup and group, and the only target is channels, so this type cannot be
     * shared to a single user.
     */
    override fun supportChannels(): Array<String>? {
        return arrayOf(
            "bigGroup",
            "group"
        )
    }

    override fun supportTargets(): Array<String>? {
        return arrayOf("channels")
    }

    override fun toString(): String {
        return "IMOLinkWithGroupInfoObject(link=$link, thumbUrl=$thumbUrl, thumbBytes=${thumbBytes?.contentToString()}, title=$title)"
    }

    companion object {
        const val IMO_OBJ_LINK_WITH_GROUP_LINK = "_imo_obj_link_with_group_link"
        const val IMO_OBJ_LINK_WITH_GROUP_THUMB_URL = "_imo_obj_link_with_group_thumb_url"
        const val IMO_OBJ_LINK_WITH_GROUP_THUMB_BYTES =
            "_imo_obj_link_with_group_thumb_bytes"
        const val IMO_OBJ_LINK_WITH_GROUP_TITLE = "_imo_obj_link_with_group_title"
    }
}
