package unnamed

import android.content.DialogInterface
import androidx.lifecycle.lifecycleScope
import com.fensavik.vision.ui.SettingsActivity
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The confirmed account actions of the settings screen: 0 deletes the account, 1 logs out, each
 * through its case of SettingsAccountLambda. A log-out first resets the push token (the lambda's
 * third case) while the session still holds the API token.
 */
class SettingsDialogListener(
    private val activity: SettingsActivity,
    private val action: Int,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.lifecycleScope.launch {
            if (action == 1) runCase(2)
            runCase(action)
        }
    }

    private suspend fun CoroutineScope.runCase(caseIndex: Int): Any? =
        suspendCoroutineUninterceptedOrReturn { SettingsAccountLambda(activity, null, caseIndex).invoke(this, it) }
}
