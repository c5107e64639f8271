/*
 * Parcelable holder of a scene string, empty by default, for passing in bundles.
 */
package com.elretor.gamesdk.common.data

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
class ReqExtra(var scene: String = "") : Parcelable
