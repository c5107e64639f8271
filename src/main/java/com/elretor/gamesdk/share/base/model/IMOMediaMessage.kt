/*
 * Holds a share message (version, title, description, JPEG thumbnail and a pluggable media object)
 * and moves it into and out of an Android Bundle. toBundle writes the message fields under fixed
 * keys, lets the media object write its own fields into the same bundle, and records that object's
 * class name. fromBundle reads the fields back, rebuilds the media object by reflection from the
 * stored class name, and has it read its own fields from that bundle. setThumbImage fills
 * thumbData, and checkArgs enforces size limits and requires a media object before deferring to
 * its own check.
 */
package com.elretor.gamesdk.share.base.model

import android.graphics.Bitmap
import android.os.Bundle
import com.elretor.gamesdk.common.log.TAG_IMO_SDK_FLOW
import com.elretor.gamesdk.instance.ImoInstance
import com.elretor.gamesdk.share.base.utils.Constant
import java.io.ByteArrayOutputStream

/**
 * The media object defaults to null so that fromBundle can create an empty message first and
 * attach the rebuilt object later.
 */
class IMOMediaMessage(var mediaObject: IMediaObject? = null) {

    var sdkVer: Int = 0
    var title: String? = null
    var description: String? = null
    var thumbData: ByteArray? = null

    /**
     * With no media object this gives TYPE_UNKNOWN.
     */
    fun getType(): Int = mediaObject?.type() ?: IMediaObject.TYPE_UNKNOWN

    interface Builder {
        companion object {
            private const val IMO_OBJECT_SDK_VER = "_imo_object_sdk_ver"
            private const val IMO_OBJECT_MSG_TITLE = "_imo_object_msg_title"
            private const val IMO_OBJECT_MSG_DESCRIPTION = "_imo_object_description"
            private const val IMO_OBJECT_MSG_THUMB_DATA = "_imo_object_thumb_data"
            private const val IMO_OBJECT_MSG_IDENTIFIER = "_imo_object_identifier"

            /**
             * Returns true in every case; a null msg writes nothing, and null title, description
             * or thumbData are stored as null entries.
             */
            fun toBundle(bundle: Bundle, msg: IMOMediaMessage?): Boolean {
                msg?.also { msg ->
                    bundle.putInt(IMO_OBJECT_SDK_VER, msg.sdkVer)
                    bundle.putString(IMO_OBJECT_MSG_TITLE, msg.title)
                    bundle.putString(IMO_OBJECT_MSG_DESCRIPTION, msg.description)
                    bundle.putByteArray(IMO_OBJECT_MSG_THUMB_DATA, msg.thumbData)

                    msg.mediaObject?.also { mediaObject ->
                        mediaObject.serialize(bundle)
                        ImoInstance.logger.d(TAG_IMO_SDK_FLOW, "MediaObject.Builder, toBundle, media object class:${mediaObject.javaClass.name}")
                        // The class name is written after serialize, so it overwrites any key of
                        // the same name that the media object set; without it, fromBundle builds a
                        // message with no media object.
                        bundle.putString(IMO_OBJECT_MSG_IDENTIFIER, mediaObject.javaClass.name)
                    }
                }
                return true
            }

            /**
             * Missing keys read back as defaults, so sdkVer becomes 0 and the strings and
             * thumbnail become null. Null is returned only when rebuilding the media object
             * throws.
             */
            fun fromBundle(bundle: Bundle): IMOMediaMessage? {
                val mediaMsg = IMOMediaMessage()
                mediaMsg.sdkVer = bundle.getInt(IMO_OBJECT_SDK_VER)
                mediaMsg.title = bundle.getString(IMO_OBJECT_MSG_TITLE)
                mediaMsg.description = bundle.getString(IMO_OBJECT_MSG_DESCRIPTION)
                mediaMsg.thumbData = bundle.getByteArray(IMO_OBJECT_MSG_THUMB_DATA)

                bundle.getString(IMO_OBJECT_MSG_IDENTIFIER)?.also { identifier ->
                    try {
                        // The named class must be loadable here and, for newInstance, must have a
                        // public no-argument constructor; otherwise the exception is caught below.
                        val clazz = Class.forName(identifier)
                        // only instantiate classes that actually are media objects
                        if (!IMediaObject::class.java.isAssignableFrom(clazz)) {
                            throw ClassCastException(identifier)
                        }
                        (clazz.newInstance() as IMediaObject).also { mediaObject ->
                            mediaMsg.mediaObject = mediaObject
                            // If unSerialize throws, the whole message is dropped, not just the
                            // media object.
                            mediaObject.unSerialize(bundle)
                        }
                    } catch (e: Exception) {
                        ImoInstance.logger.e(TAG_IMO_SDK_FLOW, "IMediaObject.Builder, fromBundle, instance media object failed, identifier:$identifier, e:$e")
                        return null
                    }
                }
                return mediaMsg
            }
        }
    }

    fun setThumbImage(bitmap: Bitmap) {
        try {
            val bOut = ByteArrayOutputStream()
            // JPEG at quality 85; if compression throws, thumbData keeps its previous value.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bOut)
            thumbData = bOut.toByteArray()
            bOut.close()
        } catch (e: Exception) {
            ImoInstance.logger.e(TAG_IMO_SDK_FLOW, "IMOMediaMessage, setThumbImage, e:${e}")
        }
    }

    /**
     * Checks run in order and the first failure returns false. A null title or description counts
     * as length 0, so both may be omitted.
     */
    fun checkArgs(): Boolean {
        val data = thumbData
        // thumbnail data is optional, only its size is limited
        if (data != null && data.size > Constant.IMO_SHARE_THUMB_MAX_SIZE) {
            ImoInstance.logger.e(TAG_IMO_SDK_FLOW, "IMOMediaMessage, checkArgs failed, thumbData is null or size > 131072 byte")
            return false
        }
        if ((title?.length ?: 0) > Constant.IMO_SHARE_TITLE_MAX_SIZE) {
            ImoInstance.logger.e(TAG_IMO_SDK_FLOW, "IMOMediaMessage, checkArgs failed, title is invalid")
            return false
        }
        if ((description?.length ?: 0) > Constant.IMO_SHARE_DESCRIPTION_MAX_SIZE) {
            ImoInstance.logger.e(TAG_IMO_SDK_FLOW, "IMOMediaMessage, checkArgs failed, description is invalid")
            return false
        }
        val media = mediaObject
        if (media == null) {
            ImoInstance.logger.e(TAG_IMO_SDK_FLOW, "IMOMediaMessage, checkArgs failed, mediaObject is null")
            return false
        }
        // With all message-level limits met, the result depends only on the media object's own
        // validation.
        return media.checkArgs()
    }


    override fun toString(): String {
        return "IMOMediaMessage(mediaObject=$mediaObject, sdkVer=$sdkVer, title=$title, description=$description, thumbData=${thumbData?.contentToString()})"
    }

    /**
     * Implementations pair serialize with unSerialize over the same bundle keys, and type() should
     * return one of the codes below.
     */
    interface IMediaObject {
        companion object {
            const val TYPE_UNKNOWN = 0
            const val TYPE_WEB_PAGE = 1
            const val TYPE_IMAGE = 2
            const val TYPE_DEEP_LINK = 3
            const val TYPE_LINK_WITH_GROUP_INFO = 4
        }

        fun serialize(bundle: Bundle?)
        fun unSerialize(bundle: Bundle?)
        fun type(): Int
        fun checkArgs(): Boolean
        fun supportTargets(): Array<String>?
        fun supportChannels(): Array<String>?
    }
}
