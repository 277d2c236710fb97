/*
 * Presenter for QrHomeContract, adding no members to BaseMvpPresenterImpl.
 */
package com.alvivio.ui.checklist

import com.alvivio.mvp.BaseMvpPresenterImpl

class QrHomePresenter : BaseMvpPresenterImpl<QrHomeContract.View>(), QrHomeContract.Presenter
