/*
 * This is the fragment twin of the MVP base activity. Unlike the activity, it creates the
 * presenter after super.onCreate, and it exposes a null check.
 */
package com.beltetor.cp.chat.ui.base.mvp;

import android.os.Bundle;

import com.beltetor.cp.chat.ui.base.BaseFragment;

public abstract class BaseMvpFragment<T extends BasePresenter> extends BaseFragment implements BaseView {
    public T presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // By the time the presenter exists, BaseFragment's onCreate has already run, so that code
        // cannot use the presenter.
        presenter = initPresenter();
        if (presenter != null) {
            presenter.attach(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detach();
        }
    }

    protected abstract T initPresenter();

    protected boolean checkNull() {
        // This is true when initPresenter returned null, or when onCreate has not run yet.
        return presenter == null;
    }
}
