/*
 * Internal tags separating SDK flow, statistics and other log output.
 */
package com.elretor.gamesdk.common.log

internal const val TAG_IMO_SDK_FLOW = "tag_imo_sdk_flow"

internal const val TAG_IMO_SDK_STAT = "tag_imo_sdk_stat"

internal const val TAG_IMO_SDK_OTHER = "tag_imo_sdk_other"
