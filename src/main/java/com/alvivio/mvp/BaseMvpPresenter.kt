/*
 * Lets a presenter be bound to a view of type V and later released.
 */
package com.alvivio.mvp

interface BaseMvpPresenter<V : BaseMvpView> {

    fun attachView(view: V)

    fun detachView()
}
