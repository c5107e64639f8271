/*
 * Abstract request that subclasses fill in and carry through an Android Bundle: toBundle writes
 * the shared fields under the companion keys plus the subclass type, and fromBundle restores them
 * on the receiving side. Each request carries a transaction string, a millisecond timestamp at
 * creation or the value read from a bundle. getStatBean builds one stats record per request, and
 * later calls only update its status.
 */
package com.elretor.gamesdk.common.data

import android.os.Bundle
import com.elretor.gamesdk.common.stat.data.BaseStatBean
import com.elretor.gamesdk.common.stat.data.Status
import sg.bigo.common.PackageUtils

abstract class BaseReq() {

    companion object {
        const val IMO_API_BASE_REQ_TRANSACTION = "_imo_api_base_req_transaction"
        const val IMO_API_BASE_REQ_OPENID = "_imo_api_base_req_openid"
        const val IMO_API_BASE_REQ_APPID = "_imo_api_base_req_appid"
        const val IMO_API_BASE_REQ_CALLBACK_EVENT_HANDLER_PACKAGE = "_imo_api_base_req_callback_event_handler_package_name"
        const val IMO_API_BASE_REQ_CALLBACK_EVENT_HANDLER_ACTIVITY = "_imo_api_base_req_callback_event_handler_activity_name"
        const val IMO_API_BASE_REQ_EXTRA = "_imo_api_base_req_extra"
    }

    //请求唯一标识，用于在回调中区分
    private var _transaction: String = System.currentTimeMillis().toString()
    /**
     * The sender's id once fromBundle has read it.
     */
    @Suppress("UNUSED")
    val transaction get() = _transaction
    var openId: String? = null
    var appId: String? = null
    /**
     * Only fromBundle fills this field; toBundle sends the running app's package name from
     * PackageUtils, or an empty string if that is null, instead of this field.
     */
    var packageName = ""
    var activityName = ""
    //额外可选参数
    var extra: ReqExtra? = null
    /**
     * Cached by getStatBean and never written to the bundle.
     */
    private var statBean: BaseStatBean? = null

    /**
     * Supplied by the subclass and written by toBundle under IMO_API_COMMON_TYPE; fromBundle does
     * not read it back.
     */
    @get:ImoFunc
    abstract val type: Int
    abstract fun checkArgs(): Boolean
    abstract fun createStatBean() : BaseStatBean


    open fun toBundle(bundle: Bundle): Boolean {
        bundle.putInt(IMO_API_COMMON_TYPE, type)
        bundle.putString(IMO_API_BASE_REQ_TRANSACTION, _transaction)
        bundle.putString(IMO_API_BASE_REQ_OPENID, openId)
        bundle.putString(IMO_API_BASE_REQ_APPID, appId)
        bundle.putString(IMO_API_BASE_REQ_CALLBACK_EVENT_HANDLER_PACKAGE, PackageUtils.getPackageName() ?: "")
        bundle.putString(IMO_API_BASE_REQ_CALLBACK_EVENT_HANDLER_ACTIVITY, activityName)
        // Extra is stored only when set; on the reading side getParcelable then yields null.
        extra?.let {
            bundle.putParcelable(IMO_API_BASE_REQ_EXTRA, it)
        }
        return true
    }

    open fun fromBundle(bundle: Bundle) {
        bundle.run {
            // A missing transaction becomes an empty string, replacing the timestamp set at
            // construction.
            _transaction = getString(IMO_API_BASE_REQ_TRANSACTION, "")
            openId = getString(IMO_API_BASE_REQ_OPENID)
            appId = getString(IMO_API_BASE_REQ_APPID)
            packageName = getString(IMO_API_BASE_REQ_CALLBACK_EVENT_HANDLER_PACKAGE) ?: ""
            activityName = getString(IMO_API_BASE_REQ_CALLBACK_EVENT_HANDLER_ACTIVITY) ?: ""
            extra = getParcelable(IMO_API_BASE_REQ_EXTRA)
        }
    }

    /**
     * The first call creates the bean and fixes scene, imoPackageName and imoVersion; later calls
     * only change status, so getStatBean(A, "p", "1") then getStatBean(B, "q") leaves
     * imoPackageName "p" with status B.
     */
    fun getStatBean(@Status status: String, imoPackageName: String = "", imoVersion: String = ""): BaseStatBean {
        if (statBean != null) {
            statBean!!.status = status
        } else {
            val bean = createStatBean()
            bean.scene = extra?.scene ?: ""
            bean.imoPackageName = imoPackageName
            bean.imoVersion = imoVersion
            bean.status = status
            statBean = bean
        }
        return statBean!!
    }


    override fun toString(): String {
        return "BaseReq(_transaction='$_transaction', transaction='$transaction', openId=$openId, appId=$appId," +
                " packageName=$packageName, activityName=$activityName, extra=$extra, statBean=$statBean)"
    }

}
