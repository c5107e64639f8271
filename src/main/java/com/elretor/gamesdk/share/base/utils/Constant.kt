/*
 * Holds string keys for share message fields plus size caps for shared content; the URL and image
 * caps are read by the media objects' checkArgs validation.
 */
package com.elretor.gamesdk.share.base.utils

object Constant {

    /**
     * String keys for a share message's type, text, link, bitmap and image path; the media objects
     * shown use their own companion keys instead.
     */
    const val IMO_API_SHARE_MSG_OBJECT_TYPE = "_imo_api_share_msg_object_type"
    const val IMO_API_SHARE_MSG_OBJECT_TEXT = "_imo_api_share_msg_object_text"
    const val IMO_API_SHARE_MSG_OBJECT_LINK = "_imo_api_share_msg_object_link"
    const val IMO_API_SHARE_MSG_OBJECT_IMAGE_BITMAP = "_imo_api_share_msg_object_image_bitmap"
    const val IMO_API_SHARE_MSG_OBJECT_IMAGE_PATH = "_imo_api_share_msg_object_image_path"

    /**缩略图数据的大小，byte为单位*/
    const val IMO_SHARE_THUMB_MAX_SIZE = 131072
    /**URL地址的最大长度*/
    const val IMO_SHARE_URL_MAX_SIZE = 10240
    /**多媒体消息的标题内容的长度*/
    const val IMO_SHARE_TITLE_MAX_SIZE = 512
    /**多媒体消息的描述内容的长度*/
    const val IMO_SHARE_DESCRIPTION_MAX_SIZE = 1024

    /**图片数据的大小，byte为单位*/
    const val IMO_SHARE_IMAGE_MAX_SIZE = 8 * 1024 * 1024
}
