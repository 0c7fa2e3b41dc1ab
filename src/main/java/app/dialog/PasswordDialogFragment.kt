/*
 * Hosts a pattern-lock password dialog whose behavior is driven by a PasswordViewModel and by a
 * PasswordInputType passed in its arguments. The steps follow the fragment lifecycle. onAttach
 * takes the listener from the host. onCreate reads the type, builds the view model and subscribes
 * to its LiveData. onCreateDialog inflates and wires the pattern views, and onStart may launch
 * biometric authentication. Completed patterns go to the view model, whose results either dismiss
 * the dialog and notify the listener or show a retry toast; cancelling is forwarded to the view
 * model.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.appcompat.app.AlertDialog
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import app.databinding.PatternLockDialogBinding
import com.reginald.patternlockview.PatternLockView
import money.com.piggybank.R
import money.com.piggybank.version_3_0.helper.BiometricHelper
import money.com.piggybank.version_3_0.helper.PasswordInputType
import money.com.piggybank.version_3_0.helper.TopicStyleHelper
import app.support.SupportUtils
import viewmodel.PasswordViewModel

class PasswordDialogFragment : DialogFragment() {

    companion object {

        /**
         * The type is stored by its enum name under passwordSetType, and onCreate reads it back
         * with valueOf; the fragment must be created here for the view model to exist.
         */
        fun newInstance(passwordInputType: PasswordInputType) : PasswordDialogFragment {
            return PasswordDialogFragment().also {
                val bundle = Bundle()
                bundle.putString("passwordSetType", passwordInputType.name)
                it.arguments = bundle
            }
        }

        val TAG = PasswordDialogFragment::class.java.simpleName
    }

    lateinit var binding: PatternLockDialogBinding
    var passwordInputType: PasswordInputType? = null
    var listener: PasswordDialogListener? = null
    lateinit var viewModel: PasswordViewModel

    /* Default callback of onPasswordTypeValidated: doNothing */
    interface PasswordDialogListener {
        fun onPasswordTypeValidated(
            dialog: DialogFragment,
            passwordInputType: PasswordInputType
        ) {}

        /**
         * Called after a passed passwordChecked result. onPasswordTypeValidated is called after a
         * passed passwordValidated result or a biometric success. Both are called after dismiss.
         */
        fun onPasswordCorrect(dialog: DialogFragment)
    }

    /**
     * onStart runs on every start, so the biometric prompt can be launched again each time the
     * fragment is started.
     */
    override fun onStart() {
        super.onStart()
        startBiometricAuth()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return activity?.let { activity ->
            val builder = AlertDialog.Builder(activity)
            val layoutInflater = LayoutInflater.from(activity)
            binding = PatternLockDialogBinding.inflate(layoutInflater, null, false)
            builder.setView(binding.root)
            applyTopicStyle()
            setupPatternLocks()
            builder.create().also { dialog ->
                dialog.window!!.setLayout(MATCH_PARENT, WRAP_CONTENT)
                dialog.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            }
        } ?: throw IllegalStateException("Activity cannot be null")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.getString("passwordSetType")?.let {
            passwordInputType = PasswordInputType.valueOf(it)

            val application = requireActivity().application
            // The factory's create builds a new PasswordViewModel on each onCreate; it is not held
            // in a ViewModelStore, so its state lasts only as long as this fragment instance.
            viewModel = ViewModelProvider
                .AndroidViewModelFactory(application)
                .create(PasswordViewModel::class.java)

            viewModel.setInputType(passwordInputType!!)
            // The observers use the fragment as lifecycle owner, so LiveData delivers values only
            // once the fragment is started. By then onCreateDialog has set binding, which
            // onInputTypeChanged needs.
            observeViewModel()
            // The type decides whether back press or an outside touch can cancel; a cancel reaches
            // viewModel.cancel through onCancel.
            isCancelable = passwordInputType!!.isCancelable
        }
    }


    /**
     * The pair carries pass/fail and the type that was validated; the listener receives that type,
     * not passwordInputType.
     */
    private fun onPasswordValidated(passedPair: Pair<Boolean, PasswordInputType>) {
        val bool: Boolean = passedPair.first
        val type: PasswordInputType = passedPair.second
        if (bool) {
            this.dismiss()
            listener?.onPasswordTypeValidated(this, type)
        } else {
            SupportUtils.showToastSafely(requireActivity(), "密碼錯誤，請重新輸入")
        }
    }

    private fun onPasswordChecked(isPassed: Boolean) {
        if (isPassed) {
            this.dismiss()
            listener?.onPasswordCorrect(this)
        } else {
            SupportUtils.showToastSafely(requireActivity(), "密碼不相符，請重新輸入")
        }
    }

    private fun onInputTypeChanged(inputType: PasswordInputType?) {
        inputType?.let { setType ->
            binding.setPattern(setType.getBindingTitle(requireContext()))
            binding.messageView.visibility = if (setType.canUseForgotPassword) View.VISIBLE else View.GONE
        }
    }

    private fun observeViewModel() {
        viewModel.inputType.observe(this) { onInputTypeChanged(it) }
        viewModel.passwordChecked.observe(this) { onPasswordChecked(it) }
        viewModel.passwordValidated.observe(this) { onPasswordValidated(it) }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        viewModel.cancel()
    }

    /**
     * When pattern and its b are non-null, b goes to viewModel.checkPassword. The outcome arrives
     * later through the observed LiveData, not through this return value, which is always -1.
     */
    private fun onPatternComplete(pattern: PatternLockView.e_2?): Int {
        pattern?.b?.let {
            viewModel.checkPassword(it)
        }
        return -1
    }

    private val patternListener = PatternLockView.b_2 { pattern -> onPatternComplete(pattern) }

    private fun setupPatternLocks() {
        // Both lock views share one callback, so a finished pattern on either one is checked the
        // same way.
        binding.confirmLockView.setCallBack(patternListener)
        binding.lockView.setCallBack(patternListener)
        binding.messageView.setOnClickListener { onForgotPasswordClick(it) }
    }

    private fun onForgotPasswordClick(view: View) {
        val activity = requireActivity()
        val title = requireContext().resources.getString(R.string.dlg_forgot_pw_title)
        val msg = requireContext().resources.getString(R.string.dlg_forgot_pw_msg)
        // No listener is passed, so the button only dismisses this message dialog and the password
        // dialog stays open.
        AlertDialogHelper.showMessageDialog(activity, title, msg, "我知道了")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // If the host doesn't implement the interface, the cast fails and listener stays null.
            // The success paths still dismiss, but nobody is notified.
            listener = context as PasswordDialogListener
        } catch (e: ClassCastException) {
            // The host doesn't implement the listener; it stays unset
        }
    }

    private fun applyTopicStyle() {
        /* Get and bind the TopicStyle */
        binding.topic = TopicStyleHelper.loadTopicStyle(activity)
    }

    private fun startBiometricAuth() {
        passwordInputType?.let { type ->
            when {
                // Success dismisses and notifies the listener with onPasswordTypeValidated, as a
                // matching pattern does. On error the dialog stays open for pattern input.
                type.canUseBiometricAuth && BiometricHelper.isBiometricAuthActivated() -> {
                    BiometricHelper.authenticate(
                        fragment = this,
                        listener = object : BiometricHelper.AuthCallback {
                            override fun onAuthSucceeded(result: BiometricPrompt.AuthenticationResult) {
                                dismiss()
                                listener?.onPasswordTypeValidated(this@PasswordDialogFragment, type)
                            }
                            override fun onAuthError(errorCode: Int, errString: CharSequence) {
                                Log.d(TAG, "Authentication failed: $errorCode $errString")
                            }
                        }
                    )
                }
            }
        }
    }
}
