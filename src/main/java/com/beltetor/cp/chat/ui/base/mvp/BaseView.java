/*
 * This is the view contract that presenters use to show a message string.
 */
package com.beltetor.cp.chat.ui.base.mvp;

public interface BaseView {
    void showMessages(String msg);
}
