/*
 * Callback that receives the dialog when a dialog button is pressed.
 */
package com.elretor.game.common.util.dialog

import android.content.DialogInterface

interface OnDialogOpListener {
    fun onClick(dialog: DialogInterface)
}
