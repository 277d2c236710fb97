/*
 * Empty view and presenter interfaces that pair the checklist screen with CheckPresenter.
 */
package com.alvivio.ui.checklist

import com.alvivio.mvp.BaseMvpPresenter
import com.alvivio.mvp.BaseMvpView

object ChecklistContract {
    interface View : BaseMvpView {
    }

    interface Presenter : BaseMvpPresenter<View> {

    }
}
