package com.elretor.gamesdk.common.data

/**
 * imo 环境
 * -1 测试环境
 * 0 灰度环境
 * 1 正式环境
 */
const val IMO_ENV_TEST = -1

//灰度环境
const val IMO_ENV_GRAY = 0

//正式环境
const val IMO_ENV_RELEASE = 1

/**
 * 功能类型
 * 0 未知
 * 1 分享
 * 2 登录
 * 3 支付
 */
const val IMO_FUNC_UNKNOWN = 0
/**
 * These ints go into Bundles under IMO_API_COMMON_TYPE, so both sides must agree.
 */
const val IMO_FUNC_SHARE = 1
const val IMO_FUNC_LOGIN = 2
const val IMO_FUNC_PAY = 3

//字段key
const val IMO_API_COMMON_TYPE = "_imo_api_common_type"
