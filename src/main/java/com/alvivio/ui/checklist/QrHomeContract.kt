/*
 * Declares empty presenter and view interfaces that add nothing to the base MVP contracts.
 */
package com.alvivio.ui.checklist

import com.alvivio.mvp.BaseMvpPresenter
import com.alvivio.mvp.BaseMvpView

object QrHomeContract {
 interface Presenter:BaseMvpPresenter<View>{
 }

 interface View:BaseMvpView{
 }

}
