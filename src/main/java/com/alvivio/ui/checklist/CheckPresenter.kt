/*
 * Presenter for the checklist screen, declaring nothing beyond what BaseMvpPresenterImpl provides.
 */
package com.alvivio.ui.checklist

import com.alvivio.mvp.BaseMvpPresenterImpl

class CheckPresenter : BaseMvpPresenterImpl<ChecklistContract.View>(),
    ChecklistContract.Presenter {
}
