/*
 * Copies the "chatUserId" and "skillName" extras from a ChatActivity's launch intent into its
 * targetId and skillName fields whenever ARouter injection runs.
 */
package com.beltetor.cp.chat.ui.chat

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `ChatActivity$$ARouter$$Autowired` : ISyringe {

    private var serializationService : SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java);
        // The cast is unchecked, so any target other than a ChatActivity throws
        // ClassCastException.
        val substitute = target as ChatActivity
        substitute.targetId = substitute.intent.getStringExtra("chatUserId")
        substitute.skillName = substitute.intent.getStringExtra("skillName")
    }
   
}
