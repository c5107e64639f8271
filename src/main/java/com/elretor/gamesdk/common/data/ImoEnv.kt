package com.elretor.gamesdk.common.data

import androidx.annotation.IntDef

/**
 * imo 环境
 * -1 测试环境
 * 0 灰度环境
 * 1 正式环境
 */
@IntDef(
    IMO_ENV_TEST, IMO_ENV_GRAY, IMO_ENV_RELEASE
)
/**
 * Runtime retention lets reflection read this annotation, not only lint.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class ImoEnv
