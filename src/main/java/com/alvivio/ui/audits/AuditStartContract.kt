/*
 * Pairs the audit start presenter and view types; neither adds methods.
 */
package com.alvivio.ui.audits

import com.alvivio.mvp.BaseMvpPresenter
import com.alvivio.mvp.BaseMvpView

object AuditStartContract {

    interface Presenter : BaseMvpPresenter<View> {

    }
    interface View : BaseMvpView {
    }
}
