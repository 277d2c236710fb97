/*
 * Empty view and presenter interfaces that pair the question checklist screen with its MVP bases.
 */
package com.alvivio.ui.audits

import com.alvivio.mvp.BaseMvpPresenter
import com.alvivio.mvp.BaseMvpView

object AuditChecklistContract {
    interface View : BaseMvpView {

    }

    interface Presenter : BaseMvpPresenter<View> {

    }
}
