/*
 * Routes a share request to a sharer picked by the entity's platform and relays the outcome to a
 * single stored callback. share stores the callback before dispatching, and the static onSuccess
 * or onError, when called, notify it and then clear it. Starting a second share before the first
 * reports replaces the earlier callback.
 */
package com.beltetor.cp.hyshare.share.manager

import android.app.Activity
import android.app.Application

import com.beltetor.cp.hyshare.qq.QQShare
import com.beltetor.cp.hyshare.share.IHyShare
import com.beltetor.cp.hyshare.share.IHyShareCallback
import com.beltetor.cp.hyshare.share.ShareEntity
import com.beltetor.cp.hyshare.share.SharePlatform
import com.beltetor.cp.hyshare.wx.WXShare
import com.beltetor.finger.businessthinutil.AppHolder.AppHolder

object HyShareManager {

    private var callback: IHyShareCallback? = null

    fun getCallback() = callback

    fun setCallback(callback: IHyShareCallback?) {
        this@HyShareManager.callback = callback
    }

    fun share(entity: ShareEntity, callback: IHyShareCallback) {
        setCallback(callback)
        getShare(entity).share(entity)
    }

    /**
     * A null platform reaches the fallback Wechat sharer.
     */
    private fun getShare(entity: ShareEntity): IHyShare {
        when (entity.sp) {
            SharePlatform.Wechat -> return WXShare(getCtx())
            // QQ gets the top Activity, which may be null.
            SharePlatform.QQ -> return QQShare(getAct())
            else -> {}
        }
        return WXShare(getCtx())
    }

    private fun getCtx(): Application {
        return AppHolder.getApplication()
    }

    private fun getAct(): Activity? {
        return AppHolder.getTopActivity()
    }

    @JvmStatic
    fun onSuccess() {
        callback?.onSuccess()
        release()
    }

    @JvmStatic
    fun onError(msg: String?) {
        callback?.onFailure(msg)
        release()
    }

    private fun release() {
        setCallback(null)
    }
}
