package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.databinding.CodeInputBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

// The default lets the framework re-create the dialog; a re-created one has no caller to hand the code to.
class CodeInputDialog(private val onCode: (String) -> Unit = {}) : BottomSheetDialogFragment() {
  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View {
    val binding = CodeInputBinding.inflate(inflater, container, false)
    binding.submitButton.setOnClickListener { submitCode(binding) }
    return binding.root
  }

  private fun submitCode(binding: CodeInputBinding) {
    val code = binding.input.text.toString()
    // The code is passed exactly as typed, with no trimming or check, so it may be empty. The
    // dialog is dismissed first.
    dismiss()
    onCode.invoke(code)
  }
}
