package com.dorvavo.base.mvp;

/** Holds the attached view (null while detached) and the lifecycle hooks. */
public abstract class BasePresenter<V> {

    protected V mView;

    public V getMView() {
        return mView;
    }

    public void attachView(V view) {
        mView = view;
    }

    public void detachView() {
        mView = null;
    }

    public void start() {
    }

    public void onResume() {
    }
}
