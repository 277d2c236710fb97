/*
 * Keeps the attached view in mView, which is null before attachView and after detachView.
 */
package com.alvivio.mvp

open class BaseMvpPresenterImpl<V : BaseMvpView> : BaseMvpPresenter<V> {

    var mView: V? = null
        protected set

    override fun attachView(view: V) {
        mView = view
    }

    override fun detachView() {
        mView = null
    }
}
