/*
 * Bottom sheet where the user types a deep-link path after a fixed prefix. On click, the joined
 * link is checked with DeepLinkResolver. The app is restarted through SplashActivity with that
 * link as the intent data. When the resolver returns null, only a toast is shown and nothing is
 * launched.
 */
package app.dialog

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.R
import app.core.DeepLinkResolver
import app.databinding.DeepLinkSheetBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.eldarel.wallet.ui.splash.SplashActivity
import com.eldarel.wallet.utils.showToast

class DeepLinkDialog : BottomSheetDialogFragment() {
  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View {
    val binding = DeepLinkSheetBinding.inflate(inflater)
    // The link is rebuilt from this field's text on each click, so this prefix is part of every
    // link that gets resolved.
    binding.prefix.setText(getString(R.string.app_name) + "://app.example/")
    binding.button.setOnClickListener { openDeepLink(binding) }
    return binding.root
  }

  private fun openDeepLink(binding: DeepLinkSheetBinding) {
    // A null text becomes empty, so the link is then just the prefix.
    val input = binding.input.text?.toString() ?: ""
    val fullLink = binding.prefix.text.toString() + input
    val result = DeepLinkResolver.resolve(binding.root.context, fullLink)
    if (result == null) {
      showToast("invalid deeplink or undefined")
      return
    }
    val intent = Intent(binding.root.context, SplashActivity::class.java)
    intent.data = Uri.parse(fullLink)
    startActivity(intent)
    // The host activity is finished so the splash screen replaces it rather than sitting above it.
    activity?.finish()
  }
}
