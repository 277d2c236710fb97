/*
 * Audit start presenter with only the base presenter behaviour, adding nothing.
 */
package com.alvivio.ui.audits

import com.alvivio.mvp.BaseMvpPresenterImpl

class AuditStartPresenter :
    BaseMvpPresenterImpl<AuditStartContract.View>(), AuditStartContract.Presenter {
}
