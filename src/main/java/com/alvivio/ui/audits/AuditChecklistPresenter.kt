/*
 * Binds the checklist screen's contract to BaseMvpPresenterImpl and adds no behaviour of its own.
 */
package com.alvivio.ui.audits

import com.alvivio.mvp.BaseMvpPresenterImpl

class AuditChecklistPresenter : BaseMvpPresenterImpl<AuditChecklistContract.View>(),
    AuditChecklistContract.Presenter {
}
