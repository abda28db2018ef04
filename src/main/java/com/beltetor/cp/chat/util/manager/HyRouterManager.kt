package com.beltetor.cp.chat.util.manager

import com.cylarel.ttrouter.TRouter

/**
 * 路由管理器
 */
class HyRouterManager {
    companion object {
        /**
         * 普通跳转
         */
        fun toNormal(url: String?) {
            // A null url skips navigation.
            url?.let { TRouter.navigation(it) }
        }

        /**
         * 跳转到VIP
         */
        fun toVIP() {
            TRouter.navigation("bc://hu/privilege/main?pageType=1")
        }

        /**
         * 跳转到个人主页
         */
        fun toUserHome(userId: String?) {
            // userId is interpolated directly, so a null id becomes the text null in the query.
            TRouter.navigation("bc://hu/mine/main?pageType=1&userId=$userId")
        }

        /**
         * 跳转到充值
         */
        fun toRecharge() {
            TRouter.navigation("bc://hu/trade/recharge?pageType=1")
        }

        /**
         * 跳转至举报
         */
        fun toReport(userId: String?): Any? {
            // Only this method returns TRouter.navigation's result to the caller.
            return TRouter.navigation("bc://hu/report/main?pageType=1&reportedUserId=$userId")
        }
    }
}
