/*
 * Takes the result intent of a share and turns it into a Resp. A missing intent or missing extras
 * becomes a COMM_IMO_BACK_DATA_NULL error Resp, and otherwise the extras build the Resp. Each path
 * passes the Resp to ImoInstance.share if it is set, then finishes the activity.
 */
package com.elretor.gamesdk.share.ui

import android.content.Intent
import android.os.Bundle

import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity

import com.elretor.gamesdk.common.data.ImoError
import com.elretor.gamesdk.instance.ImoInstance
import com.elretor.gamesdk.share.base.model.ShareMessageToIMO.Resp

@Keep
class ImoSdkShareBackActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so handleIntent reads the new extras, not the ones from
        // launch.
        setIntent(intent)
        handleIntent()
    }

    private fun onResp(resp: Resp) {
        ImoInstance.share?.onResp(resp)
        finish()
    }

    private fun handleIntent() {
        if (intent == null) {
            val resp = Resp()
            resp.errCode = ImoError.COMM_IMO_BACK_DATA_NULL.code
            resp.errStr = ImoError.COMM_IMO_BACK_DATA_NULL.msg
            onResp(resp)
            return
        }

        val extras = intent.extras
        if (extras == null) {
            val resp = Resp()
            resp.errCode = ImoError.COMM_IMO_BACK_DATA_NULL.code
            resp.errStr = ImoError.COMM_IMO_BACK_DATA_NULL.msg
            onResp(resp)
            return
        }
        onResp(Resp(extras))
    }
}
