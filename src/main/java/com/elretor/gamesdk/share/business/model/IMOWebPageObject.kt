/*
 * Shares a plain web link as a media object of the web-page type. A caller sets link, checkArgs
 * checks it against the URL length cap, and serialize and unSerialize carry it through a Bundle
 * under one companion key.
 */
package com.elretor.gamesdk.share.business.model

import android.os.Bundle

import androidx.annotation.Keep

import com.elretor.gamesdk.common.log.TAG_IMO_SDK_FLOW
import com.elretor.gamesdk.instance.ImoInstance
import com.elretor.gamesdk.share.base.model.IMOMediaMessage
import com.elretor.gamesdk.share.base.utils.Constant

@Keep
class IMOWebPageObject : IMOMediaMessage.IMediaObject {
    var link: String? = null

    override fun type(): Int {
        return IMOMediaMessage.IMediaObject.TYPE_WEB_PAGE
    }

    override fun serialize(bundle: Bundle?) {
        bundle?.putString(IMO_OBJ_WEB_PAGE_LINK, link)
    }

    /**
     * A null bundle or absent key sets link to null, which makes checkArgs fail.
     */
    override fun unSerialize(bundle: Bundle?) {
        link = bundle?.getString(IMO_OBJ_WEB_PAGE_LINK)
    }

    override fun checkArgs(): Boolean {
        val url = link
        // An empty or null link fails, as does one longer than 10240 characters; exactly 10240 is
        // accepted.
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
     * The same five channels as the image object, the widest set among these objects.
     */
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
        return "IMOWebPageObject(link=$link)"
    }

    companion object {
        const val IMO_OBJ_WEB_PAGE_LINK = "_imo_obj_web_page_link"
    }
}
