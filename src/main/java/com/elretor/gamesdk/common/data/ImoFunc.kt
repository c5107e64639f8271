/*
 * Limits annotated Int values to the four IMO_FUNC constants; runtime retention keeps it
 * reflectively visible.
 */
package com.elretor.gamesdk.common.data

import androidx.annotation.IntDef

/**
 * 功能类型
 * 0 未知
 * 1 分享
 * 2 登录
 * 3 支付
 */
@IntDef(
    IMO_FUNC_UNKNOWN,
    IMO_FUNC_SHARE,
    IMO_FUNC_LOGIN,
    IMO_FUNC_PAY
)
@Retention(AnnotationRetention.RUNTIME)
annotation class ImoFunc
