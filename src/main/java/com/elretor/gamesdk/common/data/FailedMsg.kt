/*
 * Holds only string constants in its companion naming failure reasons; instances carry no state.
 */
package com.elretor.gamesdk.common.data

class FailedMsg {

    companion object {

        // 请求参数不合法
        const val ARGS_ERROR = "args_error"
        // 请求的实体对象类型不是BaseReq的子类
        const val TYPE_ERROR = "type_error"

        // 数据为空
        const val DATA_NULL = "data_null"

        // HTTP请求失败
        const val HTTP_REQ_FAILED = "http_req_failed"
        // Json解析失败
        const val JSON_ERROR = "json_error"
    }
}
