/*
 * This presenter base holds the attached view, a chat target id and chat info, and routes errors
 * to the log and the view.
 */
package com.beltetor.cp.chat.ui.base.mvp;

import com.beltetor.cp.chat.data.model.request.ChatInfoModel;
import com.beltetor.tuolog.TuoLogUtil;

public class BasePresenter<V extends BaseView> {
    public V view;
    protected String targetId;
    //聊天基本信息
    public ChatInfoModel chatInfo;

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    /**
     * The view is stored before the initPresenter hook runs, so a subclass hook can call the view.
     */
    public void attach(V view) {
        this.view = view;
        initPresenter();
    }

    public void detach() {
        // Detach clears the target id and chat info too, so setTargetId must be called again after
        // reattaching.
        view = null;
        targetId = null;
        chatInfo = null;
    }

    protected void initPresenter() {

    }

    protected boolean checkNull() {
        return view == null;
    }

    /**
     * 统一处理
     *
     * @param s 异常
     */
    protected void onError(String s) {
        TuoLogUtil.e(s);
        // Once the view is detached, errors are only logged and never shown.
        if (view == null) {
            return;
        }
        view.showMessages(s);
    }
}
