/*
 * Lets the user edit their profile's first name, email, gender, birthday and photo, and holds the
 * shared form state in an activity-scoped view model. When user data arrives, the form is filled
 * from it, but values saved in the instance state take precedence. A birthday picked in the date
 * picker is posted to the view model, and its display text flows back to the field through an
 * observer. The photo flow runs in this order: permission check, then the choose dialog, then the
 * camera or gallery, then prepareImage, then upload, which ends by storing photoUrl. Save
 * validates the form and calls updateProfile, which reports progress to handleUpdateState.
 */
package com.eldarel.wallet.ui.profile.edit

import android.Manifest
import android.app.DatePickerDialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.eldarel.wallet.R
import com.eldarel.wallet.databinding.FragmentEditProfileBinding
import com.eldarel.wallet.utils.createCameraLauncher
import com.eldarel.wallet.utils.createGalleryLauncher
import com.eldarel.wallet.utils.createImageFile
import com.eldarel.wallet.utils.hide
import com.eldarel.wallet.utils.hideKeyboard
import com.eldarel.wallet.utils.loadImage
import com.eldarel.wallet.utils.navigateBack
import com.eldarel.wallet.utils.setReadOnly
import com.eldarel.wallet.utils.setupExitConfirmation
import com.eldarel.wallet.utils.show
import com.eldarel.wallet.utils.showError
import com.eldarel.wallet.utils.showMessage
import app.core.AnalyticsLogger
import app.core.CustomerNameFilter
import core.ErrorLogger
import core.formatDate
import helpers.showErrorDialog
import core.toIsoDate
import viewbinding.viewBinding
import dialog.ChoosePhotoDialog
import network.NetworkState
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import repository.FileRepository
import validation.EmailValidator
import java.io.File
import java.io.IOException
import java.util.Calendar

/**
 * Open so that a subclass can override the protected View.initToolbar(title, ...) hook; permission
 * results arrive through the EasyPermissions callbacks below.
 */
open class EditProfileFragment : EditProfileBaseFragment(R.layout.fragment_edit_profile), EasyPermissions.PermissionCallbacks {

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions turns the raw result into calls to onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        // Re-runs the check instead of opening the dialog directly, so the chooser appears only
        // once every required permission is held; if one is still missing, the request is made
        // again.
        requestCameraPermission()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // A denial that is not permanent does nothing; only after a permanent denial is the user
        // offered the app settings screen.
        if (EasyPermissions.somePermissionPermanentlyDenied(requireActivity(), perms)) {
            AppSettingsDialog.Builder(requireActivity()).build().show()
        }
    }

    private val binding by viewBinding(FragmentEditProfileBinding::bind)

    private val viewModel: EditProfileViewModel by activityViewModels()

    private val galleryLauncher = createGalleryLauncher(this, ::onGalleryResult)

    private val cameraLauncher = createCameraLauncher(this, ::onCameraResult)

    /**
     * The uri argument is ignored; the photo is read from viewModel.profileImageFile, which
     * launchCamera sets before launching (or onCreate restores), so nothing happens when that file
     * is null.
     */
    private fun onCameraResult(uri: Uri?) {
        loader?.dismiss()
        viewModel.profileImageFile?.run {
            try {
                val bitmap = BitmapFactory.decodeFile(absolutePath)
                // decodeFile gives null for an unreadable or empty file, in which case no image is
                // processed and no error is shown.
                bitmap?.also { processImage(bitmap, Uri.fromFile(this)) }
            } catch (e: Exception) {
                ErrorLogger.log("fail_camera", e.localizedMessage ?: "Error by exception null")
                showError(R.string.general_error)
                e.printStackTrace()
            }
        }
    }

    /**
     * Built lazily on the first birthday tap, after the fragment is attached. It opens on today's
     * day and month, 25 years back.
     */
    private val datePickerDialog: DatePickerDialog by lazy {
        val c = Calendar.getInstance()
        val mDay = c[Calendar.DAY_OF_MONTH]
        val mMonth = c[Calendar.MONTH]
        val mYear = c[Calendar.YEAR] - 25

        val datePickerDialog = DatePickerDialog(
            requireActivity(),
            { _, year, month, day ->
                val value = "$year-${month + 1}-$day"
                value.toIsoDate()?.let { display ->
                    viewModel.postBirthdayInfo(display, value)
                }
                hideKeyboard()
            },
            mYear,
            mMonth,
            mDay
        )
        // The upper limit is the current time, so future birthdays cannot be selected.
        datePickerDialog.datePicker.maxDate = Calendar.getInstance().time.time
        datePickerDialog
    }

    /**
     * A null uri means nothing was picked; only the loader is dismissed. Only IOException is
     * caught here, so other failures from getBitmap are not turned into the error message.
     */
    private fun onGalleryResult(uri: Uri?) {
        loader?.dismiss()
        uri?.run {
            try {
                MediaStore.Images.Media.getBitmap(requireActivity().contentResolver, this)
                    ?.also { bitmap ->
                        processImage(bitmap, uri)
                    }
            } catch (e: IOException) {
                e.printStackTrace()
                showError(R.string.general_error)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (savedInstanceState?.getSerializable(SAVED_STATE_CAMERA_IMAGE_RESULT) as? File)?.also {
            viewModel.profileImageFile = it
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.initToolbar(R.string.go_expense_information)
        // Observers are attached before the listeners are set up; both run before the view is
        // shown.
        binding.observeViewModel(savedInstanceState)
        binding.setupViews()
        AnalyticsLogger.getInstance().logEvent("view_edit_profile")
    }

    private fun FragmentEditProfileBinding.setupViews() {
        etFirstName.filters = arrayOf(CustomerNameFilter(true))
        etBirthday.setOnClickListener {
            datePickerDialog.show()
        }
        // The birthday text cannot be typed; it changes only through the date picker or the
        // user-data observer.
        etBirthday.setReadOnly(true)

        tilBirthdayIcon.setOnClickListener {
            requestCameraPermission()
        }

        btnSave.setOnClickListener {
            val firstName = etFirstName.text.toString().trim()
            val email = etEmail.text.toString().trim()
            // Validation uses the birthday value held in the view model, not the field's display
            // text.
            val birthday = viewModel.birthdayInfoLiveData.value?.value?.trim()
            // Every check runs even after one fails, so all field errors are shown at the same
            // time.
            var isValid = true

            when {
                firstName.isBlank() -> {
                    tilFirstName.error = resources.getString(R.string.empty_first_name)
                    etFirstName.error = null
                    isValid = false
                }
                else -> tilFirstName.error = null
            }

            when {
                email.isBlank() -> {
                    tilEmail.error = resources.getString(R.string.empty_email)
                    etEmail.error = null
                    isValid = false
                }
                else -> {
                    tilEmail.error = null
                }
            }

            when {
                // This check runs after the blank check and sets tilEmail.error again, so the
                // error it sets or clears is the one left on screen.
                !EmailValidator.isValid(email) -> {
                    tilEmail.error = resources.getString(R.string.invalid_email)
                    etEmail.error = null
                    isValid = false
                }
                else -> {
                    tilEmail.error = null
                }
            }

            when {
                birthday.isNullOrBlank() -> {
                    tilBirthday.error = resources.getString(R.string.empty_birthday)
                    etBirthday.error = null
                    isValid = false
                }
                else -> tilBirthday.error = null
            }

            // Submits only when a gender is checked and all checks passed; otherwise the gender
            // message is shown, even if a gender is checked.
            if ((rbMale.isChecked || rbFemale.isChecked) && isValid) {
                // Any checked id other than rbMale is sent as "female".
                val gender = when (rgGender.checkedRadioButtonId) {
                    R.id.rbMale -> "male"
                    else -> "female"
                }
                // viewModel.photoUrl comes from the last successful upload or from the restored
                // state; the callback receives each update state.
                viewModel.updateProfile(firstName, email, gender, birthday, viewModel.photoUrl) {
                    handleUpdateState(it)
                }
            } else {
                showMessage(R.string.empty_gender)
            }
        }

        setupExitConfirmation {
            // True when any of the form fields has content
            val firstName = etFirstName.text.toString().trim()
            val email = etEmail.text.toString().trim()
            // Reads the birthday from the view model, so a birthday that was picked counts as
            // content even though the field is read-only.
            val birthday = viewModel.birthdayInfoLiveData.value?.value?.trim()
            listOf(firstName, email, birthday).any { !it.isNullOrBlank() }
        }
    }

    /**
     * Saved values are looked up by the view's id converted to a string, the same keys that
     * onSaveInstanceState writes.
     */
    private fun FragmentEditProfileBinding.observeViewModel(savedInstanceState: Bundle?) {
        viewModel.userLiveData.observe(viewLifecycleOwner) {
            it?.run {
                // A saved photo URL is also written back to the view model, because the save
                // button sends viewModel.photoUrl.
                val photo = savedInstanceState?.getString(ivPhotoProfile.id.toString())
                    ?.also { savedPhoto -> viewModel.photoUrl = savedPhoto } ?: photoUrl
                val firstName = savedInstanceState?.getString(etFirstName.id.toString()) ?: name
                val email = savedInstanceState?.getString(etEmail.id.toString()) ?: email
                val gender = savedInstanceState?.getString(rgGender.id.toString()) ?: gender
                // The saved birthday is the field's display text, so formatDate reformats it
                // between the two patterns before it is used as the value.
                val birthday = savedInstanceState?.getString(etBirthday.id.toString())?.formatDate(
                    "dd MMM yyyy", "yyyy-MM-dd"
                ) ?: birthday

                etFirstName.setText(firstName)
                etEmail.setText(email)

                // Uses the user's own email, not the restored text. With no valid stored email,
                // the field stays editable and the overlay is hidden; with a valid one, the field
                // is locked and the overlay is shown.
                val disableEmail = this.email.isNullOrBlank() || !EmailValidator.isValid(this.email)
                vEmailDisabled.let { view ->
                    when(disableEmail) {
                        true -> view.hide()
                        else -> view.show()
                    }
                }
                tilEmail.isEnabled = disableEmail
                etEmail.isEnabled = disableEmail
                when {
                    disableEmail -> tvEmailLabel.setText(R.string.email)
                    else -> tvEmailLabel.setText(R.string.optional_add_email)
                }

                // A birthday that toIsoDate cannot parse is dropped, so both the field and the
                // view model stay unset.
                birthday?.let { value ->
                    value.toIsoDate()?.let { display ->
                        viewModel.postBirthdayInfo(display, value)
                        vBDayEnabled.let { view ->
                            when(this.birthday.isNullOrBlank()) {
                                true -> view.hide()
                                else -> view.show()
                            }
                        }
                        // The locking depends on the user's stored birthday: once set, it cannot
                        // be changed here, whatever text was restored.
                        etBirthday.isEnabled = this.birthday.isNullOrBlank()
                        tilBirthday.isEnabled = this.birthday.isNullOrBlank()
                    }
                }

                // With no photo URL, the profile placeholder is shown instead of loading an image.
                photo?.also {
                    ivPhotoProfile.loadImage(
                        it,
                        placeholder = R.drawable.bg_photo_placeholder
                    )
                } ?: run {
                    ivPhotoProfile.setImageResource(R.drawable.ic_profile_placeholder)
                }

                // The comparison ignores case: "male" checks rbMale and any other value checks
                // rbFemale, while a null gender leaves both unchecked.
                gender?.also {
                    rgGender.check(
                        when {
                            it.equals("male", true) -> R.id.rbMale
                            else -> R.id.rbFemale
                        }
                    )
                }
            }
        }

        viewModel.birthdayInfoLiveData.observe(viewLifecycleOwner) {
            it?.run {
                // The field shows the display part, while validation and updateProfile use the
                // value part.
                etBirthday.setText(it.display)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        loader?.dismiss()
        // The view model outlives this fragment, so the picked birthday is cleared to keep it from
        // filling the form the next time it opens.
        viewModel.birthdayInfoLiveData.value = null
    }

    private fun processImage(bitmap: Bitmap, imageSourceUri: Uri) {
        // prepareImage returns a status and an optional file; only success with a non-null file
        // leads to an upload.
        val result = viewModel.prepareImage(requireContext(), bitmap, imageSourceUri)
        when {
            result.status == FileRepository.SaveStatus.SAVE_SUCCESS && result.file != null -> {
                uploadPhoto(result.file)
            }
            result.status == FileRepository.SaveStatus.SAVE_EXCEED_SIZE -> {
                showError(R.string.cover_image_exceed)
            }
            else -> showError(R.string.general_error)
        }
    }

    private fun requestCameraPermission() {
        // Below Android N, storage read access is also requested along with the camera; from N on,
        // only the camera is requested.
        val permissions = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        } else {
            arrayOf(
                Manifest.permission.CAMERA
            )
        }

        if (EasyPermissions.hasPermissions(
                requireContext(),
                *permissions
            )
        ) {
            ChoosePhotoDialog(
                { launchCamera() },
                { galleryLauncher.launch(0) }
            ).show(childFragmentManager, "")
        } else {
            // Request code 1; the result comes back through onRequestPermissionsResult into the
            // callbacks above.
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.only_external_storage_rationale),
                1,
                *permissions
            )
        }
    }

    private fun launchCamera() {
        val imageFile = createImageFile(requireContext())
        imageFile?.also {
            // The file must be stored before launching, because onCameraResult reads it from the
            // view model rather than from the returned uri.
            viewModel.profileImageFile = it
            cameraLauncher.launch(it)
        }
    }

    private fun uploadPhoto(file: File) {
        viewModel.uploadProfileImage(requireContext(), file)
        // Each call adds an observer that removes itself once a result other than Loading arrives,
        // so the next upload starts with a fresh observer.
        viewModel.uploadResult.observe(viewLifecycleOwner) { result ->
            when (result) {
                is FileRepository.ImageResult.Loading -> {
                    loader?.show()
                }
                else -> {
                    loader?.dismiss()
                    viewModel.uploadResult.removeObservers(viewLifecycleOwner)
                    when (result) {
                        is FileRepository.ImageResult.Success -> {
                            val photoUrl = result.url
                            binding.ivPhotoProfile.loadImage(photoUrl)
                            // Stored so that the next save sends the newly uploaded photo's URL.
                            viewModel.photoUrl = photoUrl
                        }
                        else -> showError(R.string.edit_profile_photo_error)
                    }
                }
            }
        }
    }

    private fun handleUpdateState(state: EditProfileViewModel.NetworkAction) {
        // NetworkIdle is treated as in progress and shows the loader; every other state hides it.
        if (state is EditProfileViewModel.NetworkAction.NetworkIdle) {
            loader?.show()
        } else {
            loader?.dismiss()
        }
        if (state is EditProfileViewModel.NetworkAction.NetworkResultAction) {
            when (val result = state.networkState) {
                is NetworkState.Success -> {
                    showMessage(R.string.edit_profile_success)
                    // A successful update closes the screen; an API error opens a dialog, and
                    // other results do nothing beyond hiding the loader.
                    findNavController().popBackStack()
                }
                is NetworkState.ApiError -> showErrorDialog(result)
                else -> Unit
            }
        }
    }

    private fun View.initToolbar(
        stringId: Int = 0,
        isBackVisible: Boolean = true,
        onClickNav: () -> Unit = { navigateBack() }
    ) {
        // A stringId of 0 means no title, so the toolbar keeps its existing text.
        initToolbar(if (stringId != 0) getString(stringId) else null, isBackVisible, onClickNav)
    }

    protected open fun View.initToolbar(
        title: String?,
        isBackVisible: Boolean,
        onClickNav: () -> Unit
    ) {
        // Posted so that setup runs after the current message; the activity may not be an
        // AppCompatActivity and the views may be absent, so each step tolerates null.
        post {
            val appCompatActivity = activity as? AppCompatActivity
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            val tvTitle = findViewById<TextView>(R.id.tv_toolbar_title)
            appCompatActivity?.setSupportActionBar(toolbar)
            appCompatActivity?.supportActionBar?.setDisplayHomeAsUpEnabled(isBackVisible)
            toolbar?.setNavigationIcon(R.drawable.ic_back)
            toolbar?.setNavigationOnClickListener { onClickNav() }
            if (!title.isNullOrBlank()) {
                tvTitle?.text = title
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A null file is stored as null, and onCreate then skips the restore because the cast
        // fails.
        outState.putSerializable(
            SAVED_STATE_CAMERA_IMAGE_RESULT,
            viewModel.profileImageFile
        )

        binding.run {
            outState.putString(ivPhotoProfile.id.toString(), viewModel.photoUrl)
            outState.putString(etFirstName.id.toString(), etFirstName.text.toString())
            outState.putString(etEmail.id.toString(), etEmail.text.toString())
            outState.putString(
                rgGender.id.toString(),
                when {
                    // The gender is saved as it is sent, and restoring compares it with "male"
                    // ignoring case, so any other text checks rbFemale.
                    rbMale.isChecked -> "male"
                    rbFemale.isChecked -> "female"
                    else -> null
                }
            )
            // Saves the displayed birthday, which observeViewModel reformats back into a value on
            // restore.
            outState.putString(etBirthday.id.toString(), etBirthday.text.toString())
        }

    }

    companion object {
        private const val SAVED_STATE_CAMERA_IMAGE_RESULT = "SAVED_STATE_CAMERA_IMAGE_RESULT"
    }
}
