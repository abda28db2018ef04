/*
 * This is the base activity for the MVP pattern: each subclass supplies its presenter, which is
 * attached on create and detached on destroy.
 */
package com.beltetor.cp.chat.ui.base.mvp;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.beltetor.cp.chat.ui.base.BaseActivity;

@SuppressLint("Registered")
public abstract class BaseMvpActivity<T extends BasePresenter> extends BaseActivity implements BaseView {

    public T presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter is created and attached before super.onCreate, so code that runs during
        // BaseActivity's onCreate can already use it.
        presenter = initPresenter();
        if (presenter != null) {
            presenter.attach(this);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Detach runs after super.onDestroy, so the presenter keeps its view during the
            // superclass teardown.
            presenter.detach();
        }
    }

    /**
     * This may return null, in which case attach and detach are both skipped.
     */
    protected abstract T initPresenter();
}
