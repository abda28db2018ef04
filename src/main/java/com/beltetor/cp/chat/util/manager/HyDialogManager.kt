/*
 * Shows the app's prompts as HyDialog popups, one method per situation, mostly anchored to the
 * activity returned by AppHolder.getTopActivity(). Each method fills in the content, button labels
 * and listeners through the private extension setters above, then calls startFloat(). Positive
 * buttons run the caller's optional onConfirm before any routing through HyRouterManager, so the
 * caller's side effects come before the recharge or VIP navigation. When no activity is found,
 * nothing is shown and no callback runs. The blacklist case uses a toast instead of a dialog.
 */
package com.beltetor.cp.chat.util.manager

import android.app.Activity
import com.blankj.utilcode.util.ActivityUtils
import com.beltetor.cp.chat.ui.live.LiveActivity
import com.beltetor.cp.chat.widget.HyDialog
import com.beltetor.finger.businessthinutil.AppHolder.AppHolder
import com.beltetor.finger.thinutil.ToastUtil.ToastUtil

// HyDialog keeps its texts and listeners in properties; these set them in the builder style used below.
private fun HyDialog.setContent(text: String) { content = text }
private fun HyDialog.setNegativeText(text: String) { negativeText = text }
private fun HyDialog.setPositiveText(text: String) { positiveText = text }
/**
 * Each call wraps the lambda in a new OnClickListener object and overwrites the property, so a
 * second call replaces the first listener rather than adding to it.
 */
private fun HyDialog.setNegativeListener(onClick: () -> Unit) { negativeListener = object : HyDialog.OnClickListener { override fun onClick() = onClick() } }
private fun HyDialog.setPositiveListener(onClick: () -> Unit) { positiveListener = object : HyDialog.OnClickListener { override fun onClick() = onClick() } }

/**
 * 弹窗管理器
 */
object HyDialogManager {
    /**
     * 余额不足弹窗，去充值
     */
    fun showCashNotEnoughDialog(onConfirm: (() -> Unit)? = null) {
        // A null top activity means the dialog is skipped and onConfirm is never invoked.
        val act = AppHolder.getTopActivity()
        act?.let {
            HyDialog(it).apply {
                setContent("你当前的余额不足，请先充值后再拨打哦")
                setNegativeText("放弃")
                setPositiveText("去充值")
                // onConfirm runs before toRecharge, so the caller sees the click before the route
                // is opened.
                setPositiveListener {
                    onConfirm?.invoke()
                    HyRouterManager.toRecharge()
                }
            }.startFloat()
        }
    }

    /**
     * 余额不足弹窗，去充值(会话中)
     */
    fun showCashNotEnoughChattingDialog(onConfirm: (() -> Unit)? = null) {
        val act = AppHolder.getTopActivity()
        act?.let {
            HyDialog(it).apply {
                setContent("你的贝壳余额已不足，3分钟后自动结束通话，请尽快充值哦~")
                setNegativeText("无视")
                setPositiveText("去充值")
                setPositiveListener {
                    onConfirm?.invoke()
                    HyRouterManager.toRecharge()
                }
            }.startFloat()
        }
    }

    /**
     * 余额不足，已强关
     */
    fun showCashNotEnoughClosedDialog(onConfirm: (() -> Unit)? = null) {
        // Picks the activity that anchors the dialog shown after the call has been cut off.
        val list = ActivityUtils.getActivityList()
        // When the last entry of the list is a LiveActivity and at least two entries exist, the
        // entry before it is used. For example, with three entries and LiveActivity at index 2,
        // index 1 anchors the dialog. The size - 2 >= 0 check keeps a one-entry list from indexing
        // at -1.
        val act = if (list.lastOrNull()?.javaClass == LiveActivity::class.java && list.size - 2 >= 0) {
            list[list.size - 2]
        } else {
            // Every other case, including an empty list, falls back to the top activity from
            // AppHolder; if that is null too, no dialog is shown.
            null
        } ?: AppHolder.getTopActivity()

        if (act != null) {
            HyDialog(act).apply {
                setContent("由于余额不足，你的语音电话已中断")
                setNegativeText("关闭")
                setPositiveText("去充值")
                setPositiveListener {
                    onConfirm?.invoke()
                    HyRouterManager.toRecharge()
                }
            }.startFloat()
        }
    }

    /**
     * 聊天开始弹窗
     */
    fun showChatStartDialog(price: String? = null, onConfirm: (() -> Unit)? = null) {
        val act = AppHolder.getTopActivity()
        act?.let {
            HyDialog(it).apply {
                // price goes into the text through a string template unchanged, so the default
                // null appears as the word null.
                setContent("双方接通后，将按照${price}柚币/分钟进行自动计费~")
                setNegativeText("放弃")
                setPositiveText("确定")
                setPositiveListener {
                    onConfirm?.invoke()
                }
            }.startFloat()
        }
    }

    /**
     * 聊天关闭弹窗
     */
    fun showChatCloseDialog(act: Activity, onConfirm: (() -> Unit)? = null) {
        // Unlike the methods that look up the top activity, this one gets its activity from the
        // caller, so it always builds a dialog.
        HyDialog(act).apply {
            setContent("确定结束语音通话？")
            setNegativeText("继续通话")
            setPositiveText("结束")
            setPositiveListener {
                onConfirm?.invoke()
            }
        }.startFloat()
    }

    /**
     * 个人资料输入弹窗
     */
    fun showUserInfoInputDialog(act: Activity, onConfirm: (() -> Unit)? = null) {
        HyDialog(act).apply {
            setContent("完善自己的信息，才能建立更友好的交流哦")
            setNegativeText("无视")
            setPositiveText("去完善")
            setPositiveListener {
                onConfirm?.invoke()
            }
        }.startFloat()
    }

    /**
     * 对方开启防骚扰模式弹窗，去开通VIP
     */
    fun showCashRechargeDialog(onConfirm: (() -> Unit)? = null) {
        val act = AppHolder.getTopActivity()
        act?.let {
            HyDialog(it).apply {
                setContent("对方开启了防骚扰模式，成为VIP或购买她的服务开启畅聊")
                setNegativeText("无视")
                setPositiveText("开通VIP")
                setPositiveListener {
                    onConfirm?.invoke()
                    HyRouterManager.toVIP()
                }
            }.startFloat()
        }
    }

    /**
     * 消息开始消耗
     */
    fun showCashSpendDialog(
        onIgnore: (() -> Unit)? = null,
        onConfirm: (() -> Unit)? = null
    ) {
        val act = AppHolder.getTopActivity()
        act?.let {
            HyDialog(it).apply {
                setContent("每条消息将扣除1个柚币，购买VIP将无限畅聊！")
                setNegativeText("继续发送不再提示")
                setPositiveText("开通VIP")
                // Only this method and showCashSpendOverDialog set a negative listener; here
                // onIgnore is wired to it with no routing.
                setNegativeListener {
                    onIgnore?.invoke()
                }
                setPositiveListener {
                    onConfirm?.invoke()
                    HyRouterManager.toVIP()
                }
            }.startFloat()
        }
    }

    /**
     * 消息开始消耗（余额不足）
     */
    fun showCashSpendOverDialog(
        onIgnore: (() -> Unit)? = null,
        onConfirm: (() -> Unit)? = null
    ) {
        val act = AppHolder.getTopActivity()
        act?.let {
            HyDialog(it).apply {
                setContent("您的余额不足，请先充值。购买VIP将无限畅聊！")
                // Here the negative button leads to recharge and the positive one to VIP, and each
                // runs its callback first.
                setNegativeText("去充值")
                setPositiveText("购买VIP")
                setNegativeListener {
                    onIgnore?.invoke()
                    HyRouterManager.toRecharge()
                }
                setPositiveListener {
                    onConfirm?.invoke()
                    HyRouterManager.toVIP()
                }
            }.startFloat()
        }
    }

    /**
     * 黑名单弹窗
     */
    fun showBlackDialog() {
        // Shows an error toast instead of a dialog, and shows nothing when no top activity exists.
        AppHolder.getTopActivity()?.let {
            ToastUtil.showErrorToast(it, "你已被对方拉黑")
        }
    }
}
