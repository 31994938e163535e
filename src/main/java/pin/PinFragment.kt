/*
 * Dialog that shows a PIN received through its arguments and, when the info button is tapped,
 * replaces itself with PinInfoDialog. Create it through newInstance so the PIN reaches
 * onCreateView under the ARG_CURRENT_PIN key.
 */
package pin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.eldarel.wallet.utils.hideKeyboard
import databinding.FragmentPinBinding

class PinFragment : DialogFragment() {

    companion object {
        /**
         * The PIN travels in the arguments bundle, which the fragment framework restores when it
         * re-creates the fragment; a constructor parameter would be lost.
         */
        fun newInstance(currentPin: String): PinFragment = PinFragment().apply {
            arguments = bundleOf("ARG_CURRENT_PIN" to currentPin)
        }
    }

    private fun onInfoClicked(view: View) {
        // Uses the activity's fragment manager, not this dialog's child manager, so the info
        // dialog outlives the dismiss() below.
        PinInfoDialog().show(requireActivity().supportFragmentManager, null)
        hideKeyboard()
        dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binder = FragmentPinBinding.inflate(inflater, container, false)
        // Falls back to "-" when there are no arguments or no such key, for example when the
        // fragment is built with the no-argument constructor instead of newInstance.
        val currentPin = arguments?.getString("ARG_CURRENT_PIN") ?: "-"
        binder.pinText.setText(currentPin)
        binder.infoButton.setOnClickListener { onInfoClicked(it) }

        return binder.root
    }
}
