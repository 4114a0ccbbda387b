package unnamed

import android.app.Dialog
import android.view.View

/** A dialog's close button (kind 2: the place search's Cancel). */
class DialogDismissListener(
    private val kind: Int,
    private val dialog: Dialog,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (kind == 2) dialog.dismiss()
    }
}
