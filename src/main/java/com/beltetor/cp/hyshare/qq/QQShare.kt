/*
 * Hands a QQ share to QQEntryActivity: any entity that is not a QQShareEntity is ignored without a
 * callback, and a null activity reports failure. Otherwise the activity is started and the entity
 * is stored for it to read in onCreate.
 */
package com.beltetor.cp.hyshare.qq

import android.app.Activity
import com.beltetor.cp.hyshare.share.IHyShare
import com.beltetor.cp.hyshare.share.QQShareEntity
import com.beltetor.cp.hyshare.share.ShareEntity
import com.beltetor.cp.hyshare.share.manager.HyShareManager
import com.beltetor.cp.hyshare.utils.TuoDataTransfer

class QQShare(private val ctx: Activity?) : IHyShare {

    override fun share(entity: ShareEntity) {
        if (entity !is QQShareEntity) {
            return
        }
        if (ctx == null) {
            onError("QQ分享失败：context is null")
            return
        }
        QQEntryActivity.start(ctx)
        TuoDataTransfer.instance.saveQQShareData(entity)
    }

    private fun onError(message: String) {
        HyShareManager.getCallback()?.onFailure(message)
    }
}
