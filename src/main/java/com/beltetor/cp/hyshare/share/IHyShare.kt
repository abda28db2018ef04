/*
 * Contract through which HyShareManager hands a ShareEntity to a platform sharer.
 */
package com.beltetor.cp.hyshare.share

interface IHyShare {
    fun share(entity: ShareEntity)
}
