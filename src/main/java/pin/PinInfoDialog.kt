/*
 * Informational dialog, opened by PinFragment's info button, whose only interaction is a close
 * button that dismisses it.
 */
package pin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import databinding.PinInfoBinding

class PinInfoDialog : DialogFragment() {

    private fun onCloseClicked(view: View) {
        dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val binder = PinInfoBinding.inflate(inflater, container, false)
        // The tapped view passed to onCloseClicked is ignored; any tap on closeButton just
        // dismisses.
        binder.closeButton.setOnClickListener { onCloseClicked(it) }
        return binder.root
    }
}
