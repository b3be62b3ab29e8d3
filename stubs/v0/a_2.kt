// Stand-in for the confirm-popup library (obfuscated, not served by any registry): a builder,
// a_3, that makes a plain Android dialog with a confirm button and an optional cancel button.
package v0

import android.app.Activity
import android.app.AlertDialog

class a_2 private constructor(private var dialog: AlertDialog?) {

    /** Shows the popup; one destroyed on dismiss shows no more. */
    fun F() {
        dialog?.show()
    }

    class a_3(private val activity: Activity) {
        private var dismissOnBack = true
        private var dismissOnTouchOutside = true
        private var destroyOnDismiss = false

        fun d(dismissOnBack: Boolean) = apply { this.dismissOnBack = dismissOnBack }

        fun c(dismissOnTouchOutside: Boolean) = apply { this.dismissOnTouchOutside = dismissOnTouchOutside }

        fun e(destroyOnDismiss: Boolean) = apply { this.destroyOnDismiss = destroyOnDismiss }

        fun a(
            title: String?,
            message: String,
            cancelText: String,
            confirmText: String,
            onConfirm: () -> Unit,
            onCancel: (() -> Unit)?,
            hideCancel: Boolean
        ): a_2 {
            val builder = AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(dismissOnBack)
                .setPositiveButton(confirmText) { _, _ -> onConfirm() }
            if (!hideCancel) {
                builder.setNegativeButton(cancelText) { _, _ -> onCancel?.invoke() }
            }
            val popup = a_2(builder.create())
            popup.dialog?.setCanceledOnTouchOutside(dismissOnTouchOutside)
            popup.dialog?.setOnDismissListener { if (destroyOnDismiss) popup.dialog = null }
            return popup
        }
    }
}
