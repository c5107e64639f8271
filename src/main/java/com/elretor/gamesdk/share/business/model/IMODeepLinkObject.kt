/*
 * Wraps a single deep link as a shareable media object of the deep-link type. A caller sets
 * deeplink, checkArgs validates it, and serialize and unSerialize carry it through a Bundle under
 * one companion key, so the writing and reading sides must share that key.
 */
package com.elretor.gamesdk.share.business.model

import android.os.Bundle

import androidx.annotation.Keep

import com.elretor.gamesdk.common.log.TAG_IMO_SDK_FLOW
import com.elretor.gamesdk.instance.ImoInstance
import com.elretor.gamesdk.share.base.model.IMOMediaMessage
import com.elretor.gamesdk.share.base.utils.Constant

@Keep
class IMODeepLinkObject : IMOMediaMessage.IMediaObject {

    var deeplink: String? = null

    override fun type(): Int {
        return IMOMediaMessage.IMediaObject.TYPE_DEEP_LINK
    }

    override fun serialize(bundle: Bundle?) {
        bundle?.putString(IMO_OBJ_DEEPLINK_LINK, deeplink)
    }

    /**
     * A null bundle or a missing key leaves deeplink null, which checkArgs then rejects.
     */
    override fun unSerialize(bundle: Bundle?) {
        deeplink = bundle?.getString(IMO_OBJ_DEEPLINK_LINK)
    }

    override fun checkArgs(): Boolean {
        val link = deeplink
        // Null, empty, or longer than IMO_SHARE_URL_MAX_SIZE fails; a 10240-character link passes,
        // while 10241 characters is logged and rejected.
        return if (link.isNullOrEmpty() || link.length > Constant.IMO_SHARE_URL_MAX_SIZE) {
            ImoInstance.logger.e(
                TAG_IMO_SDK_FLOW,
                "IMODeepLinkObject, checkArgs failed, link is invalid"
            )
            false
        } else {
            true
        }
    }

    /**
     * Fewer channels than image or web page objects: story and world are not offered here.
     */
    override fun supportChannels(): Array<String>? {
        return arrayOf("bigGroup", "group", "chat")
    }

    override fun supportTargets(): Array<String>? {
        return arrayOf("user", "channels")
    }

    override fun toString(): String {
        return "IMODeepLinkObject(deeplink=$deeplink)"
    }

    companion object {
        const val IMO_OBJ_DEEPLINK_LINK = "_imo_obj_deep_link_link"
    }
}
