/*
 * Carries an image to share either as encoded bytes or as a path, with an optional story URL.
 * setBitmap fills imageData from a Bitmap, checkArgs decides whether the object is usable, and
 * serialize and unSerialize copy all three fields through a Bundle under the companion keys.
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
class IMOImageObject : IMOMediaMessage.IMediaObject {

    var imageData: ByteArray? = null
    var imagePath: String? = null
    var storyUrl: String? = null

    /**
     * Re-encodes the bitmap as JPEG at quality 85 and replaces imageData with the result, so any
     * earlier bytes are overwritten.
     */
    fun setBitmap(bitmap: Bitmap) {
        try {
            val baos = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos)
            imageData = baos.toByteArray()
            baos.close()
        } catch (e: Exception) {
            // On failure it only logs, so imageData keeps whatever value it had before the call.
            ImoInstance.logger.e(
                TAG_IMO_SDK_FLOW,
                "IMOImageObject, setBitmap, e:$e"
            )
        }

    }

    override fun type(): Int {
        return IMOMediaMessage.IMediaObject.TYPE_IMAGE
    }

    override fun serialize(bundle: Bundle?) {
        bundle?.putByteArray(IMO_OBJ_IMAGE_BITMAP, imageData)
        bundle?.putString(IMO_OBJ_IMAGE_PATH, imagePath)
        bundle?.putString(IMO_OBJ_STORY_URL, storyUrl)
    }

    /**
     * Every field is overwritten; with a null bundle or missing keys each becomes null rather than
     * keeping its old value.
     */
    override fun unSerialize(bundle: Bundle?) {
        imageData = bundle?.getByteArray(IMO_OBJ_IMAGE_BITMAP)
        imagePath = bundle?.getString(IMO_OBJ_IMAGE_PATH)
        storyUrl = bundle?.getString(IMO_OBJ_STORY_URL)
    }

    override fun checkArgs(): Boolean {
        // At least one source must be present: a null or zero-length imageData counts as absent,
        // so a non-empty path alone is enough.
        if ((imageData?.size ?: 0) == 0 && imagePath.isNullOrEmpty()) {
            ImoInstance.logger.e(
                TAG_IMO_SDK_FLOW,
                "IMOImageObject, checkArgs failed, all args is null"
            )
            return false
        } else if ((imageData?.size ?: 0) > Constant.IMO_SHARE_IMAGE_MAX_SIZE) {
            // The byte cap is 8 * 1024 * 1024 = 8388608; a 9,000,000-byte image fails here even
            // when imagePath is valid.
            ImoInstance.logger.e(
                TAG_IMO_SDK_FLOW,
                "IMOImageObject, checkArgs failed, " +
                        "imageData size > ${Constant.IMO_SHARE_IMAGE_MAX_SIZE} byte"
            )
            return false
        } else if ((imagePath?.length ?: 0) > Constant.IMO_SHARE_URL_MAX_SIZE) {
            // Only the path length is capped; storyUrl is never validated.
            ImoInstance.logger.e(
                TAG_IMO_SDK_FLOW,
                "IMOImageObject, checkArgs failed, " +
                        "imagePath length > ${Constant.IMO_SHARE_URL_MAX_SIZE}"
            )
            return false
        }
        return true
    }

    override fun supportChannels(): Array<String>? {
        return arrayOf(
            "bigGroup",
            "group",
            "chat",
            "story",
            "world"
        )
    }

    override fun supportTargets(): Array<String>? {
        return arrayOf("user", "channels")
    }

    override fun toString(): String {
        // contentToString prints every byte, so a multi-megabyte image yields a very long string.
        return "IMOImageObject(imageData=${imageData?.contentToString()}, " +
                "imagePath=$imagePath, " +
                "storyUrl=$storyUrl)"
    }

    companion object {
        const val IMO_OBJ_IMAGE_BITMAP = "_imo_object_image_bitmap"
        const val IMO_OBJ_IMAGE_PATH = "_imo_object_image_path"
        const val IMO_OBJ_STORY_URL = "_imo_object_story_url"
    }
}
