/*
 * Holds the common fields of a share statistics event under the Share event key and turns them
 * into a string map for reporting. Object type and target are fixed when the bean is built. The
 * other fields are set afterwards and are read by formatMap when it runs, and each subclass
 * extends formatMap with one entry of its own.
 */
package com.branefen.share.stat

import androidx.annotation.CallSuper
import androidx.annotation.StringDef
import com.elretor.gamesdk.common.stat.data.BaseStatBean
import com.elretor.gamesdk.common.stat.data.EventKey

open class ShareBaseStatBean(
    @ShareBaseStatBean.Companion.ObjType open val objType: String = OBJ_TYPE_UNKNOWN,
    @ShareBaseStatBean.Companion.Target open val target: String = TARGET_UNKNOWN
) : BaseStatBean(EventKey.Share.E_KEY) {

    companion object {

        const val OBJ_TYPE = "obj_type"

        /**
         * Limits objType arguments, at lint time, to the object type constants below.
         */
        @Retention(AnnotationRetention.RUNTIME)
        @StringDef(
            OBJ_TYPE_UNKNOWN,
            OBJ_TYPE_WEB_PAGE,
            OBJ_TYPE_IMAGE,
            OBJ_TYPE_GROUP_LINK,
            OBJ_TYPE_DEEP_LINK
        )
        annotation class ObjType

        const val OBJ_TYPE_UNKNOWN = ""
        const val OBJ_TYPE_WEB_PAGE = "0"
        const val OBJ_TYPE_IMAGE = "1"
        const val OBJ_TYPE_GROUP_LINK = "2"
        const val OBJ_TYPE_DEEP_LINK = "3"

        const val TARGET = "target"

        /**
         * Limits target arguments in the same way, to the three target constants.
         */
        @Retention(AnnotationRetention.RUNTIME)
        @StringDef(
            TARGET_UNKNOWN,
            TARGET_USER,
            TARGET_CHANNEL
        )
        annotation class Target

        const val TARGET_UNKNOWN = ""
        const val TARGET_USER = "0"
        const val TARGET_CHANNEL = "1"

        const val TRANSACTION = "transaction"

        const val OPEN_ID = "open_id"

        const val CHANNELS = "channels"

        const val TARGET_USER_IDS = "target_user_ids"

        const val TARGET_GROUP_IDS = "target_group_ids"

        const val ACTIVITY_NAME = "activity_name"
    }

    var transaction: String = ""
    var openId: String = ""
    var channels: String = ""
    var targetUserIds: String = ""
    var targetGroupIds: String = ""
    var activityName: String = ""

    /**
     * Subclasses must call super so that the base entries are in the map they extend.
     */
    @CallSuper
    override fun formatMap(): MutableMap<String, String> {
        val params = super.formatMap()
            .checkPut(OBJ_TYPE, objType)
            .checkPut(TARGET, target)
            .checkPut(TRANSACTION, transaction)
            .checkPut(OPEN_ID, openId)
            .checkPut(ACTIVITY_NAME, activityName)
            .checkPut(TARGET_USER_IDS, targetUserIds)
            .checkPut(TARGET_GROUP_IDS, targetGroupIds)
        // Channels are reported only for channel shares. With target "0" (user), the channels
        // value is left out even if it was set.
        if (target == TARGET_CHANNEL) {
            params.checkPut(CHANNELS, channels)
        }
        return params
    }

    /**
     * Lists channels whatever the target, unlike formatMap.
     */
    override fun toString(): String {
        return "ShareBaseStatBean(objType='$objType', target='$target', transaction='$transaction', openId='$openId', channels='$channels', targetUserIds='$targetUserIds', targetGroupIds='$targetGroupIds', activityName='$activityName') ${super.toString()}"
    }
}
