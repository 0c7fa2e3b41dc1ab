/*
 * Dialog callback whose confirmation reloads wallet data through the view model; cancel does
 * nothing.
 */
package money.com.piggybank.version_3_0.viewmodels

import callback.DialogCallback2

class ReloadCallback(val model: CalendarActivityViewModel): DialogCallback2 {
    override fun ok() {
        this.model.loadMemberPlans()
    }

    override fun cancel() {

    }
}
