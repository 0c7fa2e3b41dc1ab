/*
 * Builds and shows two styled AlertDialogs from data-bound layouts: a single-button message dialog
 * and a two-button choice dialog whose left button can be emphasized. Both methods follow the same
 * path. They inflate the binding, apply the topic style loaded for the activity, and create the
 * dialog with a transparent window background. They then fill in the texts and wire clicks to
 * private handlers, which report to a DialogButtonListener before dismissing. No state is kept
 * between calls; each call makes and shows a new dialog.
 */
package app.dialog

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.databinding.OneOptionDialogBinding
import app.databinding.TwoOptionDialogBinding
import compat.ColorHelper
import money.com.piggybank.R
import money.com.piggybank.version_3_0.helper.TopicStyleHelper
import money.com.piggybank.version_3_0.view.dialog.HighlightButton
import topicstyle.TextStyler

object AlertDialogHelper {

    /**
     * Both callbacks have empty default bodies, so a caller overrides only the one that matches
     * the dialog it shows: onConfirm for showMessageDialog, onChoice for showHighlightDialog
     * (false from tvCancel, true from tvOk).
     */
    interface DialogButtonListener {

        /**
         *  the default implement is for method [showMessageDialog]
         */
        fun onConfirm(dialog: AlertDialog) {
        }

        /**
         *  the default implement is for method [showHighlightDialog]
         */
        fun onChoice(dialog: AlertDialog, choice: Boolean) {
        }
    }

    /**
     * @param buttonText：按鈕字樣，為 null 時不變更
     */
    fun showMessageDialog(
        activity: Activity,
        title: String,
        msg: String,
        buttonText: String? = null,
        listener: DialogButtonListener? = null
    ) {
        val builder = AlertDialog.Builder(activity)
        val layoutInflater = LayoutInflater.from(activity)

        val binding = OneOptionDialogBinding.inflate(layoutInflater, null, false)
        binding.topic = TopicStyleHelper.loadTopicStyle(activity)
        builder.setView(binding.root)

        val dialog = builder.create()
        // The transparent drawable replaces the window's default dialog background, so only the
        // inflated layout's own background is visible.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(true)

        binding.optionTwoView.text = title
        binding.messageView.text = msg

        buttonText?.let {
            binding.optionOneView.text = it
        }

        // let returns the Unit result of setOnClickListener, which is non-null, so the elvis
        // fallback runs only when listener is null; in that case the button just dismisses.
        listener?.let { buttonListener ->
            binding.optionOneView.setOnClickListener { onPositiveClick(buttonListener, dialog, it) }
        } ?: binding.optionOneView.setOnClickListener { onDismissClick(dialog, it)}

        dialog.show()
    }

    fun showHighlightDialog(
        activity: Activity,
        title: String,
        msg: String,
        highlightButton: HighlightButton,
        cancelLabel: String?,
        confirmLabel: String?,
        buttonClickListener: DialogButtonListener
    ){
        val alertDialogBuilder = AlertDialog.Builder(activity)

        val layoutInflater = LayoutInflater.from(activity)
        val binding = TwoOptionDialogBinding.inflate(layoutInflater, null, false)
        binding.setTopic(TopicStyleHelper.loadTopicStyle(activity))
        alertDialogBuilder.setView(binding.root)

        val dialog = alertDialogBuilder.create()
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(true)

        binding.tvTitle.text = title
        binding.tvMsg.text = msg

        /* To achieve Highlight effect */
        when(highlightButton) {
            HighlightButton.LEFT -> {
                binding.tvCancel.setTextColor(ColorHelper.getColor(activity, R.color.colorWhite))
                TextStyler.applyActionStyle(binding.tvCancel, TopicStyleHelper.loadTopicStyle(activity))

                binding.tvOk.setTextColor(ColorHelper.getColor(activity, R.color.piggy_grey_light_word))
            }
            HighlightButton.RIGHT -> {}
        }

        // A null label keeps the text set by the layout.
        cancelLabel?.let { binding.tvCancel.text = it }
        confirmLabel?.let { binding.tvOk.text = it }

        binding.tvCancel.setOnClickListener { onCancelClick(buttonClickListener, dialog, it) }
        binding.tvOk.setOnClickListener { onGoToClick(buttonClickListener, dialog, it) }

        dialog.show()
    }

    private fun onPositiveClick(
        listener: DialogButtonListener,
        dialog: AlertDialog,
        it: View
    ) {
        // The callback runs before dismiss, so it still sees the dialog showing.
        listener.onConfirm(dialog)
        dialog.dismiss()
    }

    private fun onDismissClick(
        dialog: AlertDialog,
        view: View
    ) {
        dialog.dismiss()
    }

    /**
     * listener for ButtonLeft
     */
    private fun onCancelClick(
        listener: DialogButtonListener,
        dialog: AlertDialog,
        it: View
    ) {
        listener.onChoice(dialog, false)
        dialog.dismiss()
    }

    /**
     * listener for ButtonRight
     */
    private fun onGoToClick(
        listener: DialogButtonListener,
        dialog: AlertDialog,
        it: View
    ) {
        listener.onChoice(dialog, true)
        dialog.dismiss()
    }
}
