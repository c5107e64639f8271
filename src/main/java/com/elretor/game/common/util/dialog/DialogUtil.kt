/*
 * Shows a two-button AlertDialog only on a live Activity and API 17 or higher, reporting through
 * its Boolean whether the dialog was shown. The install and update variants pass an empty title,
 * open the store page on the positive button and just dismiss on the negative one; they differ
 * only in the message string.
 */
package com.elretor.game.common.util.dialog

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import com.elretor.game.common.util.goToDownloadImo
import com.elretor.game.common.util.isActivityContextAndAlive
import com.elretor.gamesdk.common.R

fun showDialog(context: Context, title: String, message: String, positiveMsg: String, onPositiveClick: OnDialogOpListener, rejectMsg: String, onRejectClick: OnDialogOpListener, dismissListener: DialogInterface.OnDismissListener? = null): Boolean {
    if (!isActivityContextAndAlive(context)) {
        return false
    }
    // AlertDialog.Builder.setOnDismissListener is available from API 17, so older devices get no
    // dialog and false.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
        return false
    } else {
        val dialog = AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveMsg) { dialog, _ ->
                    onPositiveClick.onClick(dialog)
                }.setNegativeButton(rejectMsg) { dialog, _ ->
                    onRejectClick.onClick(dialog)
                }.setOnDismissListener(dismissListener)
                .create()
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }
    // True means show() was called, not that a button was pressed.
    return true
}

fun showImoInstallDialog(context: Activity, dismissListener: DialogInterface.OnDismissListener? = null): Boolean {
    return showDialog(context, "", context.getString(R.string.imo_sdk_imo_install_tip),
            context.getString(R.string.imo_sdk_ok), object : OnDialogOpListener {
        override fun onClick(dialog: DialogInterface) {
            // AlertDialog closes itself after a button click, so only the store page needs opening
            // here.
            goToDownloadImo(context)
        }
    }, context.getString(R.string.imo_sdk_cancel), object : OnDialogOpListener {
        override fun onClick(dialog: DialogInterface) {
            dialog.dismiss()
        }
    }, dismissListener)
}

fun showImoUpdateDialog(context: Activity, dismissListener: DialogInterface.OnDismissListener? = null): Boolean {
    return showDialog(context, "", context.getString(R.string.imo_sdk_imo_update_tip),
            context.getString(R.string.imo_sdk_ok), object : OnDialogOpListener {
        override fun onClick(dialog: DialogInterface) {
            goToDownloadImo(context)
        }
    }, context.getString(R.string.imo_sdk_cancel), object : OnDialogOpListener {
        override fun onClick(dialog: DialogInterface) {
            dialog.dismiss()
        }
    }, dismissListener)
}
