/*
 * Backs defaultViewModelProviderFactory in BaseActivity and BaseNavFragment, so every viewModels()
 * call in the wallet lands in create. ViewModelProvider calls create only when its store lacks the
 * model, so each branch runs once per owner and key. Arguments are read by fixed string keys: a
 * missing key gives null, or an empty string where orEmpty is used. MglViewModel gets an arg-mgl
 * LeadGeneration built from mgl-id, with an empty id when mgl-id is absent. putAll copies the
 * arguments in after it, so an arg-mgl already among them wins.
 */
package com.eldarel.wallet.base

import android.os.Bundle
import androidx.lifecycle.DEFAULT_ARGS_KEY
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.core.os.bundleOf
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import app.dialog.DevSettingsDialog
import com.eldarel.franchise.FranchiseViewModel
import catalog.CatalogType
import com.eldarel.catalog.ui.checkout.CheckoutViewModel
import com.eldarel.mgl.MglViewModel
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.ui.home.MainViewModel
import com.eldarel.wallet.ui.home.registration.RegistrationViewModel
import com.eldarel.wallet.ui.membership.detail.MembershipDetailViewModel
import com.eldarel.wallet.ui.pin.PinViewModel
import com.eldarel.wallet.ui.pre_registration.IdentityViewModel
import com.eldarel.wallet.ui.pre_registration.PreRegistrationActivity
import com.eldarel.wallet.ui.pre_registration.PreRegistrationFormViewModel
import com.eldarel.wallet.ui.profile.ProfileViewModel
import com.eldarel.wallet.ui.profile.edit.EditProfileViewModel
import com.eldarel.wallet.ui.transfer_point.TransferPointViewModel
import sortfilter.SortFilterViewModel

/**
 * Makes the app's view models from the objects TadaApp holds, and from the arguments of the screen that asks:
 * a fragment's arguments, or an activity's extras.
 */
class ViewModelFactory(private val app: TadaApp) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST", "UNUSED_VARIABLE", "DEPRECATION")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // DEFAULT_ARGS_KEY holds a fragment's arguments or an activity's intent extras; without
        // them every lookup below reads an empty bundle.
        val args = extras[DEFAULT_ARGS_KEY] ?: Bundle.EMPTY
        // The model class picks the branch. An unlisted class throws IllegalArgumentException, and
        // the unchecked cast to T holds because each branch builds the class it matched.
        return when (modelClass) {
            MainViewModel::class.java -> MainViewModel(app, app.userRepo, app.apiService, app.biometricPrefs)
            ProfileViewModel::class.java -> ProfileViewModel(app.userRepo, app.apiService, app.logoutUseCase, app.biometricPrefs)
            EditProfileViewModel::class.java ->
                EditProfileViewModel(app.userRepo, app.authRepository, app.apiService, app.logoutUseCase, app.fileRepository)
            DevSettingsDialog.DevViewModel::class.java -> DevSettingsDialog.DevViewModel(app.userRepo)
            PinViewModel::class.java -> PinViewModel(app.apiService, app.userRepo)
            // cardId and recipient are null when the screen was opened without them.
            TransferPointViewModel::class.java ->
                TransferPointViewModel(app, app.apiService, app.userRepo, args.getString("cardId"), args.getString("recipient"))
            // A missing arg-id becomes an empty id.
            MembershipDetailViewModel::class.java -> MembershipDetailViewModel(
                args.getString("arg-id").orEmpty(), app.userRepo, app.openMembershipRepository, app.distributionRepository,
                app.settingRepository, app.countryCodeRepository, app.regionRepository,
            )
            // The SortFilterViewModel is built directly, a new one for each FranchiseViewModel,
            // not taken from a provider. createSavedStateHandle needs the owner's saved-state and
            // store entries in extras, which activities and fragments supply.
            FranchiseViewModel::class.java -> FranchiseViewModel(
                SortFilterViewModel(), extras.createSavedStateHandle(), app, app.apiService, app.userRepo, app.cardRepo,
            )
            // A missing card id becomes "", and a missing type reaches CatalogType.of as null.
            CheckoutViewModel::class.java ->
                CheckoutViewModel(app, args.getString("card").orEmpty(), CatalogType.of(args.getString("type")), args.getString("store"))
            IdentityViewModel::class.java ->
                IdentityViewModel(app, app.logoutUseCase, app.registrationRepository, app.fileRepository, app.userRepo)
            PreRegistrationActivity.VM::class.java -> PreRegistrationActivity.VM(app.globalRepository)
            // getParcelable without a class argument is deprecated, which the DEPRECATION
            // suppression covers.
            PreRegistrationFormViewModel::class.java -> PreRegistrationFormViewModel(
                args.getString("ARG_CARD_ID"), args.getString("ARG_CRAFTMAN_PHONE_NUMBER"), args.getString("IDENTITY_IMAGE"),
                args.getParcelable("IDENTITY_DATA"), app, app.userRepo, app.locationRepository, app.globalRepository,
                app.registrationRepository, app.cardRepo, app.countryCodeRepository, app.regionRepository,
            )
            RegistrationViewModel::class.java -> RegistrationViewModel(
                args.getString("cardId"), app.registrationRepository, app.settingRepository, app.logoutUseCase,
            )
            // A link gives the lead generation by its id (mgl-id)
            MglViewModel::class.java -> MglViewModel(
                bundleOf("arg-mgl" to CardDetail.LeadGeneration(args.getString("mgl-id").orEmpty())).apply { putAll(args) },
                app, app.apiService, app.cardRepo, app.userRepo,
            )
            else -> throw IllegalArgumentException("No view model ${modelClass.name}")
        } as T
    }
}
