/*
 * Models a request to share one media message to either a set of users or a set of channels, and
 * the matching response. Req holds an IMOMediaMessage and a Target. fromBundle and toBundle move
 * both through a Bundle: the target's type string is stored under one key and the Target itself as
 * a Parcelable under another, and fromBundle uses the string to pick which subclass to read back.
 * checkArgs must pass before the request is used. createStatBean turns the media class and target
 * kind into a stat bean and adds the base request's transaction, openId and activityName.
 */
package com.elretor.gamesdk.share.base.model

import android.os.Bundle
import android.os.Parcelable

import androidx.annotation.Keep

import com.branefen.share.stat.DeepLinkShareStatBean
import com.branefen.share.stat.GroupLinkShareStatBean
import com.branefen.share.stat.ImageShareStatBean
import com.branefen.share.stat.ShareBaseStatBean
import com.branefen.share.stat.ShareBaseStatBean.Companion.OBJ_TYPE_DEEP_LINK
import com.branefen.share.stat.ShareBaseStatBean.Companion.OBJ_TYPE_GROUP_LINK
import com.branefen.share.stat.ShareBaseStatBean.Companion.OBJ_TYPE_IMAGE
import com.branefen.share.stat.ShareBaseStatBean.Companion.OBJ_TYPE_UNKNOWN
import com.branefen.share.stat.ShareBaseStatBean.Companion.OBJ_TYPE_WEB_PAGE
import com.branefen.share.stat.ShareBaseStatBean.Companion.TARGET_CHANNEL
import com.branefen.share.stat.ShareBaseStatBean.Companion.TARGET_UNKNOWN
import com.branefen.share.stat.ShareBaseStatBean.Companion.TARGET_USER
import com.branefen.share.stat.WebPageShareStatBean
import com.elretor.gamesdk.common.data.BaseReq
import com.elretor.gamesdk.common.data.BaseResp
import com.elretor.gamesdk.common.data.IMO_FUNC_SHARE
import com.elretor.gamesdk.common.data.ImoFunc
import com.elretor.gamesdk.common.log.TAG_IMO_SDK_FLOW
import com.elretor.gamesdk.common.stat.data.BaseStatBean
import com.elretor.gamesdk.instance.ImoInstance
import com.elretor.gamesdk.share.business.model.IMODeepLinkObject
import com.elretor.gamesdk.share.business.model.IMOImageObject
import com.elretor.gamesdk.share.business.model.IMOLinkWithGroupInfoObject
import com.elretor.gamesdk.share.business.model.IMOWebPageObject

import kotlinx.android.parcel.Parcelize

interface ShareMessageToIMO {
    companion object {
        const val TAG = "SendMessageToIMO"
        /**
         * Bundle keys. toBundle writes all three, and fromBundle reads only the target type and
         * the target, relying on the message builder for the rest.
         */
        const val IMO_API_SEND_MSG_TO_IMO_REQ_MEDIA_TYPE = "_imo_api_sharemessagetoimo_req_media_type"
        const val IMO_API_SEND_MSG_TO_IMO_REQ_TARGET_TYPE = "_imo_api_sharemessagetoimo_req_target_type"
        const val IMO_API_SEND_MSG_TO_IMO_REQ_TARGET = "_imo_api_sharemessagetoimo_req_target"
    }
    @Keep
    @Parcelize
    open class Target(val type: String) : Parcelable {
        companion object {
            const val UNKNOWN = "unknown"
            const val USER = "user"
            const val CHANNELS = "channels"
        }
        @Keep
        @Parcelize
        class User(val openIds: Set<String>) : Target(USER) {
            /**
             * Joins ids with '|' in the set's iteration order, so {"a","b"} gives "a|b". reduce
             * needs at least one element, so an empty set throws here.
             */
            fun getOpenIdsStr(): String = openIds.reduce { acc, s -> "$acc|$s" }
        }
        @Keep
        @Parcelize
        class Channels(private val channels: Array<String>? = arrayOf(BIG_GROUP, STORY, WORLD, GROUP, CHAT)) : Target(CHANNELS) {
            companion object {
                const val BIG_GROUP = "bigGroup"
                const val STORY = "story"
                const val WORLD = "world"
                const val GROUP = "group"
                const val CHAT = "chat"
            }
            // Keeps the configured channels that also appear in supportChannels, joined with '|'
            fun getCanShareChannels(supportChannels: Array<String>?): String {
                // A null support list yields "" rather than an unfiltered list.
                supportChannels ?: return ""
                val list = ArrayList<String>()
                // The output follows the order of the configured channels, not the support list.
                // For example, channels [story, chat] with support [chat, world, story] gives
                // "story|chat".
                channels?.forEach {
                    if (supportChannels.contains(it)) {
                        list.add(it)
                    }
                }
                return list.joinToString(prefix = "", separator = "|", postfix = "")
            }
            /**
             * Passing its own array as the support list keeps every entry, including duplicates,
             * so this is a plain '|' join of the configured channels, or "" if they are null.
             */
            fun getChannelStr(): String = getCanShareChannels(channels)
        }
        @Keep
        @Parcelize
        class Unknown(val originType: String) : Target(UNKNOWN)
    }
    class Req : BaseReq() {
        var message: IMOMediaMessage? = null
        /**
         * Starts as Unknown, so checkArgs fails until a User or Channels target is assigned.
         */
        var target: Target = Target.Unknown(Target.UNKNOWN)
        override fun checkArgs(): Boolean {
            // Checks run in order: message present, target type supported by the media object,
            // target type not unknown, then the message's own checks. The first failure logs an
            // error and returns false.
            val checkMessage = message ?: run {
                ImoInstance.logger.e(TAG_IMO_SDK_FLOW, "ShareMessageToIMO.Req, checkArgs failed, message is null")
                return false
            }
            // If the media object is null or supportTargets() returns null, this check is skipped
            // and only the later checks apply.
            checkMessage.mediaObject?.supportTargets()?.let {
                if (!it.contains(target.type)) {
                    ImoInstance.logger.e(TAG_IMO_SDK_FLOW, "ShareMessageToIMO.Req, checkArgs failed, not support target type:${target.type}")
                    return false
                }
            }
            // Runs even after the support check passes, so an unknown target is rejected even if a
            // media object lists "unknown" as supported.
            if (target.type == Target.UNKNOWN) {
                ImoInstance.logger.e(TAG_IMO_SDK_FLOW, "ShareMessageToIMO.Req, checkArgs failed, target type is unknown")
                return false
            }
            return checkMessage.checkArgs()
        }

        @ImoFunc
        override val type: Int = IMO_FUNC_SHARE
        override fun fromBundle(bundle: Bundle) {
            super.fromBundle(bundle)
            message = IMOMediaMessage.Builder.fromBundle(bundle)
            val targetType = bundle.getString(IMO_API_SEND_MSG_TO_IMO_REQ_TARGET_TYPE)
            // If the type is "user" or "channels" but no Parcelable is stored, the target becomes
            // Unknown carrying that type string. Any other string, including null, becomes
            // Unknown("unknown").
            target = when (targetType) {
                Target.USER -> {
                    bundle.getParcelable<Target.User>(IMO_API_SEND_MSG_TO_IMO_REQ_TARGET) ?: Target.Unknown(targetType)
                }
                Target.CHANNELS -> {
                    bundle.getParcelable<Target.Channels>(IMO_API_SEND_MSG_TO_IMO_REQ_TARGET) ?: Target.Unknown(targetType)
                }
                else -> Target.Unknown(Target.UNKNOWN)
            }
        }

        /**
         * The return value reflects only the message write. The media type and target are written
         * whatever that result is.
         */
        override fun toBundle(bundle: Bundle): Boolean {
            super.toBundle(bundle)
            val result = IMOMediaMessage.Builder.toBundle(bundle, this.message)
            // Written as TYPE_UNKNOWN when there is no message.
            bundle.putInt(IMO_API_SEND_MSG_TO_IMO_REQ_MEDIA_TYPE, message?.getType() ?: IMOMediaMessage.IMediaObject.TYPE_UNKNOWN)
            bundle.putString(IMO_API_SEND_MSG_TO_IMO_REQ_TARGET_TYPE, target.type)
            // Stored as its runtime subclass, so fromBundle can read it back as User or Channels.
            bundle.putParcelable(IMO_API_SEND_MSG_TO_IMO_REQ_TARGET, target)
            return result
        }

        override fun createStatBean(): BaseStatBean {
            // Copying the property into a local val lets the branches smart-cast it, so User and
            // Channels members can be called.
            val bean = when (val target = target) {
                is Target.User -> {
                    // The first code depends on the media class, the second on the target.
                    when (val mediaObject = message?.mediaObject) {
                        is IMODeepLinkObject -> {
                            DeepLinkShareStatBean(OBJ_TYPE_DEEP_LINK, TARGET_USER, mediaObject.deeplink ?: "")
                        }
                        is IMOImageObject -> {
                            ImageShareStatBean(OBJ_TYPE_IMAGE, TARGET_USER, mediaObject.imagePath ?: "")
                        }
                        is IMOLinkWithGroupInfoObject -> {
                            GroupLinkShareStatBean(OBJ_TYPE_GROUP_LINK, TARGET_USER, mediaObject.link ?: "")
                        }
                        is IMOWebPageObject -> {
                            WebPageShareStatBean(OBJ_TYPE_WEB_PAGE, TARGET_USER, mediaObject.link ?: "")
                        }
                        else -> {
                            ShareBaseStatBean(OBJ_TYPE_UNKNOWN, TARGET_USER)
                        }
                    }.apply {
                        // Applied to whichever bean the inner when produced, including the
                        // unknown-media fallback.
                        this.targetUserIds = target.getOpenIdsStr()
                    }
                }
                is Target.Channels -> {
                    when (val mediaObject = message?.mediaObject) {
                        is IMODeepLinkObject -> {
                            DeepLinkShareStatBean(OBJ_TYPE_DEEP_LINK, TARGET_CHANNEL, mediaObject.deeplink ?: "")
                        }
                        is IMOImageObject -> {
                            ImageShareStatBean(OBJ_TYPE_IMAGE, TARGET_CHANNEL, mediaObject.imagePath ?: "")
                        }
                        is IMOLinkWithGroupInfoObject -> {
                            GroupLinkShareStatBean(OBJ_TYPE_GROUP_LINK, TARGET_CHANNEL, mediaObject.link ?: "")
                        }
                        is IMOWebPageObject -> {
                            WebPageShareStatBean(OBJ_TYPE_WEB_PAGE, TARGET_CHANNEL, mediaObject.link ?: "")
                        }
                        else -> {
                            ShareBaseStatBean(OBJ_TYPE_UNKNOWN, TARGET_CHANNEL)
                        }
                    }.apply {
                        // The channel string comes from getChannelStr, i.e. every configured
                        // channel, unfiltered.
                        this.channels = target.getChannelStr()
                    }
                }
                else -> {
                    // With an unknown target, only the media kind is recorded. No link, path or
                    // recipient details are added.
                    when (message?.mediaObject) {
                        is IMODeepLinkObject -> {
                            ShareBaseStatBean(OBJ_TYPE_DEEP_LINK, TARGET_UNKNOWN)
                        }
                        is IMOImageObject -> {
                            ShareBaseStatBean(OBJ_TYPE_IMAGE, TARGET_UNKNOWN)
                        }
                        is IMOLinkWithGroupInfoObject -> {
                            ShareBaseStatBean(OBJ_TYPE_GROUP_LINK, TARGET_UNKNOWN)
                        }
                        is IMOWebPageObject -> {
                            ShareBaseStatBean(OBJ_TYPE_WEB_PAGE, TARGET_UNKNOWN)
                        }
                        else -> {
                            ShareBaseStatBean(OBJ_TYPE_UNKNOWN, TARGET_UNKNOWN)
                        }
                    }
                }
            }
            // These base-request fields are set on the bean from every branch.
            bean.transaction = transaction
            bean.openId = openId ?: ""
            bean.activityName = activityName
            return bean
        }

        override fun toString(): String {
            return "Req(message=$message, target=$target) ${super.toString()}"
        }
    }
    @Keep
    class Resp() : BaseResp() {
        @ImoFunc
        override var type: Int = IMO_FUNC_SHARE

        /**
         * Fills the response directly from a received Bundle through the base class's fromBundle.
         */
        constructor(bundle: Bundle) : this() {
            fromBundle(bundle)
        }

        /**
         * Adds no fields of its own, so there is nothing to validate and it always passes.
         */
        override fun checkArgs(): Boolean {
            return true
        }
    }
}
