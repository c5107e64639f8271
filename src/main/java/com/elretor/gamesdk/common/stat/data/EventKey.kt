/*
 * Groups stat event keys by feature. Each nested interface serves only as a namespace for one
 * E_KEY constant, and EventType.REVENUE reads Revenue.E_KEY.
 */
package com.elretor.gamesdk.common.stat.data

interface EventKey {

    /**
     * 登陆启动
     */
    interface Login {
        companion object {
            const val E_KEY = "050501001"
        }
    }

    /**
     * 分享相关
     */
    interface Share {
        companion object {
            const val E_KEY = "050502001"
        }
    }

    /**
     * 广告收益
     */
    interface Revenue {
        companion object {
            const val E_KEY = "050503001"
        }
    }


    /**
     * 支付相关
     */
    interface Pay {
        companion object {
            const val E_KEY = "050505001"
        }
    }
}
