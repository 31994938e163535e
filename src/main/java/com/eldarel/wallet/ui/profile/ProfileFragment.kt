/*
 * Runs the profile screen. It fills the header from the view model's user flow and builds contact
 * rows from the remote app config. Buttons are wired to navigation, external pages, dialogs and
 * session clearing. Turning on biometrics and changing the number both go through PinActivity by
 * way of two result launchers. Each launcher takes a PinInput built from the current user and
 * returns whether the activity finished with RESULT_OK. The logout-style paths share
 * clearUserData, which runs the caller's next step only after the view model reports a successful
 * logout.
 */
package com.eldarel.wallet.ui.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import androidx.activity.result.contract.ActivityResultContract
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.Navigation
import network.NetworkState
import network.safeApiCall
import com.instabug.library.Instabug
import com.instabug.library.ui.onboarding.WelcomeMessage
import com.eldarel.common.model.remote_config.AppConfig
import com.eldarel.wallet.R
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.base.BaseActivity
import com.eldarel.wallet.base.safeNavigate
import com.eldarel.wallet.databinding.FragmentProfileBinding
import com.eldarel.wallet.model.PhoneNumber
import com.eldarel.wallet.ui.pin.PinActivity
import com.eldarel.wallet.ui.splash.SplashActivity
import com.eldarel.wallet.utils.composeEmail
import com.eldarel.wallet.utils.hide
import com.eldarel.wallet.utils.loadImage
import com.eldarel.wallet.utils.openUrl
import com.eldarel.wallet.utils.show
import com.eldarel.wallet.utils.showMessage
import com.eldarel.wallet.utils.showToast
import com.eldarel.wallet.utils.startWhatsApp
import app.dialog.CodeInputDialog
import app.dialog.DeepLinkDialog
import app.dialog.DevSettingsDialog
import dialog.MessageDialog
import flows.collectIn
import app.core.AnalyticsLogger
import app.core.AppUtils
import helpers.clearSession
import helpers.showError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import prefs.PreferenceKey
import config.RemoteConfig
import viewbinding.viewBinding

class ProfileFragment : BaseProfileFragment(resId = R.layout.fragment_profile) {

    /**
     * activityViewModels scopes this view model to the host activity, so the user and biometric
     * state outlive this fragment's view and are shared with other fragments of that activity.
     */
    private val viewModel: ProfileViewModel by activityViewModels()

    private val binding: FragmentProfileBinding by viewBinding(FragmentProfileBinding::bind)

    /**
     * The launcher is registered as a field because the Activity Result API needs registration
     * before the fragment is created. Any result code other than RESULT_OK, such as a back press,
     * parses to false.
     */
    private val biometricLauncher =
        registerForActivityResult(object : ActivityResultContract<PinInput, Boolean>() {
            override fun createIntent(context: Context, input: PinInput): Intent {
                return PinActivity.createBiometricIntent(requireContext(), input.email, input.phoneNumber)
            }

            override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
                return resultCode == Activity.RESULT_OK
            }
        }) { enabled -> onBiometricToggleResult(enabled) }

    /**
     * Same contract shape as biometricLauncher but opens the verify-PIN flow. Its Boolean goes to
     * onPinChangeResult, which acts only on true.
     */
    private val verifyPinLauncher =
        registerForActivityResult(object : ActivityResultContract<PinInput, Boolean>() {
            override fun createIntent(context: Context, input: PinInput): Intent {
                return PinActivity.createVerifyPinIntent(
                    requireContext(), input.email, input.phoneNumber
                )
            }

            override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
                return resultCode == Activity.RESULT_OK
            }
        }) { changed -> onPinChangeResult(changed) }

    /**
     * Called from onViewCreated, so every binding access here needs the view to exist. It hides
     * the sections this screen does not offer, attaches click handlers and shows the biometric
     * switch only when the view model reports support.
     */
    private fun initView() {
        binding.tvVersion.text = "v4.6.1"
        // The config may be null. bindContactInfo then hides the whole contact block.
        val config = RemoteConfig.getAppConfig()

        bindContactInfo(config)

        binding.ntvRegisterMerchant.hide()
        binding.lnRegisterMerchant.root.hide()

        binding.btArchivedCard.hide()
        binding.activityProfileHeader.hide()
        binding.ntvRegisterMerchant.hide()
        binding.lnRegisterMerchant.root.hide()
        binding.btnDiscoverPartner.hide()
        binding.lPartner.root.hide()

        binding.btArchivedCard.setOnClickListener(::onEditProfileClick)
        binding.btnArchivedCards.setOnClickListener(::onArchivedCardsClick)
        binding.btnNavigate.setOnClickListener(::onNavigateClick)
        binding.btnRemoveSessionOnboarding.setOnClickListener(::onRemoveOnboardingClick)
        binding.btnDevMode.setOnClickListener(::onConfirmLogoutClick)
        binding.bErrorTest.setOnClickListener(::onErrorTestClick)
        binding.bDeeplinkTest.setOnClickListener(::onDevOptionsClick)
        binding.btChangeNumber.setOnClickListener(::onChangeNumberClick)
        binding.btOpenDestination.setOnClickListener(::onOpenDestinationClick)

        // When biometrics are unavailable, the switch and its separator are hidden and no listener
        // is set, so biometricLauncher is never launched.
        if (viewModel.isBiometricAvailable()) {
            binding.switchBiometric.show()
            binding.separatorBiometric.root.show()
            // The listener is attached after the switch reflects the stored state
            viewModel.biometricEnabledFlow
                .collectIn(viewLifecycleOwner.lifecycleScope) { isEnabled ->
                    binding.switchBiometric.isChecked = isEnabled
                    binding.switchBiometric.setOnCheckedChangeListener { button, isChecked ->
                        onBiometricSwitchChanged(button, isChecked)
                    }
                }
        } else {
            binding.switchBiometric.hide()
            binding.separatorBiometric.root.hide()
        }

        binding.ntvHelpCenter.setOnClickListener(::openHelpCenter)
        binding.btLiveChat.setOnClickListener(::openLiveChat)

        // The developer controls start hidden here, though click handlers were attached to several
        // of them above.
        with(binding) {
            bErrorTest.hide()

            lineDevMode.hide()
            btnDevMode.hide()
            lineSession.hide()
            bDeeplinkTest.hide()
            btnRemoveSessionOnboarding.hide()

            btClearSession.setOnClickListener(::onClearSessionClick)

            btTerms.setOnClickListener(::openTerms)

            btPrivacy.setOnClickListener(::openPrivacyPolicy)

        }
    }

    /**
     * Checking builds a PinInput from the current user snapshot. A null user gives null email and
     * phone, and the phone is parsed only when present. Unchecking disables biometrics at once,
     * with no PIN step.
     */
    private fun onBiometricSwitchChanged(button: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            val user = viewModel.userState.value
            val input = PinInput(
                user?.email,
                user?.phone?.let { number ->
                    PhoneNumber.parse(number)
                })
            biometricLauncher.launch(input)
        } else {
            viewModel.disableBiometric()
        }
    }

    /**
     * Only a confirmed change shows the success dialog. A false result leaves the screen
     * unchanged.
     */
    private fun onPinChangeResult(changed: Boolean) {
        if (changed) {
            MessageDialog.create {
                setTitle(getString(R.string.label_congratulations))
                setMessage(getString(R.string.pin_updated_success))
                setIcon(R.drawable.img_success)
                setButton(getString(R.string.ok))
            }.show(childFragmentManager, "pin change")
        }
    }

    /**
     * The code from CodeInputDialog is sent on the IO dispatcher through safeApiCall, which yields
     * a NetworkState. The coroutine uses the fragment's lifecycleScope, so it is cancelled when
     * the fragment is destroyed.
     */
    private fun onErrorTestClick(v: View) {
        CodeInputDialog { code ->
            lifecycleScope.launch(Dispatchers.IO) {
                val response = safeApiCall {
                    viewModel.retrofitService.getErrorTest(
                        code = code
                    )
                }

                // A child coroutine on Main, because the toast and showError touch the UI.
                launch(Dispatchers.Main) {
                    when (response) {
                        is NetworkState.Success -> showToast(response.data.toString())
                        else -> showError(this@ProfileFragment, response)
                    }
                }
            }
        }.show(childFragmentManager, "ErrorTest")
    }

    private fun onDevOptionsClick(v: View) {
        DeepLinkDialog().show(childFragmentManager, null)
    }

    /**
     * Builds the same PinInput as the biometric path, reading userState.value once per field.
     */
    private fun onChangeNumberClick(v: View) {
        val input = PinInput(
            viewModel.userState.value?.email,
            viewModel.userState.value?.phone?.let { number ->
                PhoneNumber.parse(number)
            })
        verifyPinLauncher.launch(input)
    }

    private fun onOpenDestinationClick(v: View) {
        navigate(R.id.destinationsFragment)
    }

    private fun openHelpCenter(v: View) {
        openUrl(this, "https://help.wallet.example/", getString(R.string.help_center))
    }

    private fun openLiveChat(v: View) {
        Instabug.showWelcomeMessage(WelcomeMessage.State.LIVE)
    }

    /**
     * The block given to clearSession runs clearUserData. Only when logout succeeds does the
     * splash screen start with CLEAR_TOP and NEW_TASK, after which this activity finishes.
     */
    private fun onClearSessionClick(v: View) {
        context?.let {
            clearSession(it) {
                clearUserData {
                    val intent = Intent(activity, SplashActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                    activity?.finish()
                }
            }
        }
    }

    private fun openTerms(v: View) {
        openUrl(this, AppUtils.getTermsUrl(), getString(R.string.terms_and_conditions))
    }

    private fun openPrivacyPolicy(v: View) {
        openUrl(this, AppUtils.getPrivacyPolicyUrl(), getString(R.string.privacy_policy))
    }

    private fun onEditProfileClick(v: View) {
        navigate(R.id.editProfileFragment)
    }

    private fun onArchivedCardsClick(v: View) {
        // Finds the NavController from the clicked view and uses safeNavigate instead of the
        // navigate helper used by the other buttons.
        Navigation.findNavController(v).safeNavigate(R.id.analyticsFragment)
    }

    private fun onNavigateClick(v: View) {
        navigate(R.id.navigationFragment)
    }

    private fun onRemoveOnboardingClick(v: View) {
        // Writes IS_ONBOARD as false. apply() saves asynchronously, so the message appears before
        // the write is guaranteed on disk.
        val sharedPref = (context?.applicationContext as TadaApp).sharedPref
        with(sharedPref.edit()) {
            putBoolean(PreferenceKey.IS_ONBOARD.toString(), false)
            apply()
        }
        showMessage("Remove OnBoarding Success")
    }

    /**
     * The dialog reports a restart flag. True clears user data and restarts only if logout
     * succeeds. False restarts straight away and keeps the data.
     */
    private fun onConfirmLogoutClick(v: View) {
        DevSettingsDialog { restart ->
            if (restart) {
                clearUserData {
                    (activity as BaseActivity).restartFlow()
                }
            } else {
                (activity as BaseActivity).restartFlow()
            }
        }.show(childFragmentManager, null)
    }

    /**
     * The switch listener is attached by then, so a false result that unchecks the switch fires
     * onBiometricSwitchChanged(false) and calls disableBiometric. A true result leaves the switch
     * checked, and no change event fires.
     */
    private fun onBiometricToggleResult(enabled: Boolean) {
        binding.switchBiometric.isChecked = enabled
    }

    // Clears the stored user data, logging the logout for the cleared user before calling onFinish
    private fun clearUserData(onFinish: () -> Unit) {
        // On failure, the view model's message or a fallback text is shown and onFinish never
        // runs, so the caller's navigation or restart is skipped.
        viewModel.logOut { result ->
            if (result.isSuccess) {
                result.user?.let { user ->
                    AnalyticsLogger.getInstance()
                        .logEventWithParams("logout", AnalyticsLogger.Params.fromUser(user))
                }
                onFinish()
            } else {
                showMessage(result.message ?: "error when clear data")
            }
        }
    }

    private fun bindCallContact(label: String?, number: String?) {

        // A null or empty number hides the row and its divider. A non-empty label replaces the
        // text; otherwise the layout's default text stays.
        if (!number.isNullOrEmpty()) {
            binding.ntvContactCall.show()
            binding.lnCall.root.show()
            if (!label.isNullOrEmpty()) {
                binding.ntvContactCall.setText(label)
            }
            binding.ntvContactCall.setOnClickListener {
                dialPhone(number)
            }
        } else {
            binding.ntvContactCall.hide()
            binding.lnCall.root.hide()
        }
    }

    private fun dialPhone(number: String) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call, so
        // no call permission is needed.
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number")))
    }

    /**
     * The help center row is always hidden here. The contact block is shown first and hidden again
     * when the config or its contact section is null. Each channel binds on its own, so a contact
     * with only an email shows just the email row.
     */
    private fun bindContactInfo(appConfig: AppConfig?) {
        binding.ntvHelpCenter.hide()
        binding.lnHelp.root.hide()

        binding.llContactUs.show()
        val contact = appConfig?.contact

        if (contact != null) {
            binding.llContactUs.show()
            bindWhatsappContact(contact.whatsapp?.label, contact.whatsapp?.value)
            bindEmailContact(contact.email?.label, contact.email?.value)
            bindCallContact(contact.call?.label, contact.call?.value)
        } else {
            binding.llContactUs.hide()
        }
    }

    private fun bindEmailContact(label: String?, email: String?) {
        if (!email.isNullOrEmpty()) {
            binding.ntvContactEmail.show()
            binding.lnEmail.root.show()
            if (!label.isNullOrEmpty()) {
                binding.ntvContactEmail.setText(label)
            }
            binding.ntvContactEmail.setOnClickListener {
                sendEmail(email)
            }
        } else {
            binding.ntvContactEmail.hide()
            binding.lnEmail.root.hide()
        }
    }

    private fun sendEmail(email: String) {
        context?.let {
            it.composeEmail(email)
        }
    }

    private fun bindWhatsappContact(label: String?, number: String?) {
        if (!number.isNullOrEmpty()) {
            binding.ntvContactWhatsapp.show()
            binding.lnChat.root.show()
            // With the label "Support", the text becomes "Support" followed by the chat-only
            // string. With no label, neither label nor suffix is set.
            val suffix = resources.getString(R.string.label_chat_only)
            if (!label.isNullOrEmpty()) {
                binding.ntvContactWhatsapp.setText("$label $suffix")
            }
            binding.ntvContactWhatsapp.setOnClickListener {
                openWhatsapp(number)
            }
        } else {
            binding.ntvContactWhatsapp.hide()
            binding.lnChat.root.hide()
        }
    }

    private fun openWhatsapp(number: String) {
        activity?.let {
            it.startWhatsApp(number)
        }
    }

    /**
     * Carries the nullable email and parsed phone into either PinActivity intent.
     */
    private class PinInput(val email: String?, val phoneNumber: PhoneNumber?)

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        /**
         * Only request code 1001 with RESULT_OK navigates home. The result's extras become the
         * destination arguments, or null when no data came back.
         */
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            navigate(
                R.id.homeFragment,
                data?.extras
            )
        }
    }

    override fun onStart() {
        super.onStart()
        // Logged on every start, so returning from PinActivity or from the background logs the
        // screen again.
        AnalyticsLogger.getInstance().logScreen("My Profile")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initToolbar(v = view, titleId = R.string.profile_title)
        initView()

        // Collection is tied to the view lifecycle and stops when the view is destroyed. A null
        // emission leaves the previous name, phone and photo on screen.
        viewModel.userState
            .collectIn(viewLifecycleOwner.lifecycleScope) { user ->
                user?.let {
                    binding.tvName.text = user.name
                    binding.tvEmail.text = user.phone
                    binding.userPhoto.loadImage(
                        path = user.photoUrl,
                        placeholder = R.drawable.ic_account_placeholder
                    )
                }
            }

        // Unlike the screen log in onStart, this event fires once per view creation.
        AnalyticsLogger.getInstance().logEvent("view_my_profile")
    }
}
