/*
 * Debug screen at route /chat/fake: it reads a chat user id from a text field and opens the
 * /chat/room route with that id and a fixed skill name. ARouter injection runs right after the
 * base onCreate.
 */
package com.beltetor.cp.chat

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.beltetor.cp.chat.ui.base.BaseActivity

@Route(path = "/chat/fake")
class FakeActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.ct_activity_fake
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ARouter.getInstance().inject(this)
        findViewById<Button>(R.id.ct_fake_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                var chatUserId = findViewById<EditText>(R.id.ct_fake_edt).text.toString()
                // A blank or whitespace-only entry falls back to "48", so the button always
                // navigates with some id.
                chatUserId = if (chatUserId.isBlank()) "48" else chatUserId
                ARouter.getInstance().build("/chat/room").apply {
                    withString("chatUserId", chatUserId)
                    withString("skillName", "语音陪聊")
                }.navigation()
            }
        })
    }
}
