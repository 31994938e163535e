/*
 * Lets the user photograph an identity card, uploads the picture through IdentityViewModel, runs
 * OCR on the uploaded path and hands the OCR response and path back to the calling screen as a
 * fragment result before popping itself off the back stack. The capture button goes through the
 * camera permission check, opens TakePictureActivity, and cameraLauncher then validates the
 * returned file and starts processCapturedImage, which chains into submitOcrIdentityCard. Images
 * from the gallery and document pickers go to the cropper first and reach the same upload step
 * through cropLauncher. The callback given to each permission launcher calls the matching check
 * method again. Whether back navigation is offered depends on hasCards and the guest state;
 * otherwise back press and the logout button both open the logout confirmation.
 */
package com.eldarel.wallet.ui.pre_registration

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.net.toUri
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.Glide
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageOptions
import com.eldarel.wallet.R
import com.eldarel.wallet.databinding.FragmentIdentityBinding
import com.eldarel.wallet.ui.common.BaseFragment
import com.eldarel.wallet.ui.common.TakePictureActivity
import com.eldarel.wallet.ui.home.detail.ContactIntents
import com.eldarel.wallet.ui.splash.SplashActivity
import com.eldarel.wallet.utils.hide
import com.eldarel.wallet.utils.isValidImage
import com.eldarel.wallet.utils.navigateBack
import com.eldarel.wallet.utils.registerDocumentPicker
import com.eldarel.wallet.utils.createGalleryLauncher
import com.eldarel.wallet.utils.registerPermissionLauncher
import com.eldarel.wallet.utils.sendFragmentResult
import com.eldarel.wallet.utils.show
import com.eldarel.wallet.utils.showErrorDialog
import com.eldarel.wallet.utils.showToast
import app.core.AnalyticsLogger
import core.resolveColor
import core.showApiError
import viewbinding.viewBinding
import dialog.ConfirmationDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import permission.hasPermissions
import session.TokenManager
import state.UiState
import java.io.File

class IdentityFragment : BaseFragment(R.layout.fragment_identity) {
    private val binding by viewBinding(FragmentIdentityBinding::bind)

    private val identityViewModel by viewModels<IdentityViewModel>()

    /**
     * Handles the TakePictureActivity result: a cancelled capture is ignored without a message, a
     * missing or nonexistent File extra shows a toast, and only a file that passes isValidImage is
     * uploaded.
     */
    private val cameraLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode != Activity.RESULT_OK) {
                return@registerForActivityResult
            }
            val imagePath = result.data?.getSerializableExtra(
                "RESULT_TAKEN_PICTURE_FILE_PATH",
            ) as? File
            if (imagePath == null || !imagePath.exists()) {
                showToast("Error while taking picture")
            } else {
                val imageUri = imagePath.toUri()
                lifecycleScope.launch(Dispatchers.Main) {
                    val validImage = requireContext().isValidImage(imageUri)
                    if (!validImage) return@launch
                    processCapturedImage(imageUri)
                }
            }
        }

    /**
     * Asks for CAMERA together with the storage permissions, so on versions where
     * storagePermissions is empty only CAMERA is requested.
     */
    private val cameraPermissionLauncher = registerPermissionLauncher(
        this,
        (listOf(Manifest.permission.CAMERA) + storagePermissions),
        {
            checkCameraPermissionAndCapture()
        },
        deniedMessage = R.string.message_camera_and_storage_permission_denied_non_info,
    )

    /**
     * Gallery picks are cropped before upload rather than uploaded directly, and so are document
     * picks below.
     */
    private val galleryPicker = createGalleryLauncher(this) { uri ->
        checkImageAndCrop(uri)
    }

    private val galleryPermissionLauncher = registerPermissionLauncher(
        this,
        storagePermissions.toList(),
        {
            checkPermissionAndPickGallery()
        },
        deniedMessage = R.string.message_gallery_permission_denied_non_info,
    )

    private val documentPicker = registerDocumentPicker(this) { uri ->
        checkImageAndCrop(uri)
    }

    private val documentPermissionLauncher = registerPermissionLauncher(
        this,
        storagePermissions.toList(),
        {
            checkPermissionAndPickDocument()
        },
        deniedMessage = R.string.message_document_permission_denied_non_info,
    )

    /**
     * Only a successful crop with a non-null content Uri goes on to upload; a failed or cancelled
     * crop is dropped without feedback.
     */
    private val cropLauncher = registerForActivityResult(CropImageContract()) { result ->
        if(result.isSuccessful && result.uriContent !== null) {
            val imageUri = result.uriContent!!
            processCapturedImage(imageUri)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.b.setOnClickListener {
            navigateBack()
        }

        // On confirmed logout, logs the analytics event only when the result carries a user, then
        // finishes every activity in the task and starts SplashActivity; a failed logout keeps the
        // user here and shows the error message or a fallback text.
        binding.e.setOnClickListener {
            val alertDialog =
                ConfirmationDialog.create {
                    type = 2
                    title = getString(R.string.dialog_title_confirmation)
                    message = getString(R.string.message_logout_feature)
                    positiveText = getString(R.string.action_logout)
                    negativeText = getString(R.string.action_cancel)
                    onPositive = {
                        identityViewModel.logOut { result ->
                            if(result.isSuccess) {
                                result.user?.let {
                                    AnalyticsLogger.getInstance().logEvent(
                                        "logout",
                                        AnalyticsLogger.AnalyticsBundleBuilder.userBundle(it)
                                    )
                                }
                                getComponentActivity()?.finishAffinity()
                                val intent = Intent(context, SplashActivity::class.java)
                                startActivity(intent)
                            } else {
                                showErrorDialog(result.message ?: "error when clear data")
                            }
                        }
                    }
                    onNegative = { dialog ->
                        dialog.dismiss()
                    }
                }

            alertDialog.show(childFragmentManager, "LogoutConfirmationDialog")
        }

        binding.c.setOnClickListener {
            ContactIntents.openChat(requireActivity())
        }

        Glide.with(this)
            .load(R.drawable.fixed_boundary)
            .into(binding.f)
        Glide.with(this)
            .load(R.drawable.person_silhouette)
            .into(binding.g)

        // The analytics event is logged on every tap, before the permissions are known to be
        // granted, so it counts attempts rather than completed submissions.
        binding.d.setOnClickListener {
            AnalyticsLogger.getInstance().logEvent(
                "ocr_submit",
                AnalyticsLogger.AnalyticsBundleBuilder.userBundle(identityViewModel.state.value)
            )
            checkCameraPermissionAndCapture()
        }

        // The back button shows only for a non-guest user who already has cards; everyone else can
        // leave this screen only by logging out.
        if (identityViewModel.hasCards() && !TokenManager.isGuestUser()) {
            binding.b.show()
        } else {
            binding.b.hide()
            binding.e.show()
            // Back press acts like the logout button
            getComponentActivity()?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, true) {
                binding.e.callOnClick()
            }
        }

        // Posts an empty bundle under the same key each time the view is created, replacing any
        // result still pending for that key; a listener receiving it finds neither OCR key in the
        // bundle.
        setFragmentResult("REQUEST_OCR_IDENTITY_CARD", bundleOf())
    }

    /**
     * Uploads the image and turns the upload states into loader changes: Loading shows it, and
     * every other state, including any not listed, dismisses it. On success the returned data
     * string is passed on to the OCR request.
     */
    private fun processCapturedImage(imageUri: Uri) {
        identityViewModel.processAndUploadImage(requireContext(), imageUri) {
            when (it) {
                is UiState.Loading -> {
                    getLoader()?.show()
                }

                is UiState.UiSuccess -> {
                    getLoader()?.dismiss()
                    submitOcrIdentityCard(it.data)
                }

                is UiState.UiError -> {
                    getLoader()?.dismiss()
                    showApiError(it.error.message)
                }

                else -> getLoader()?.dismiss()
            }
        }
    }

    /**
     * A null Uri, such as one from a cancelled picker, and an image that fails isValidImage both
     * end here silently; a valid image opens the cropper with the app's toolbar colour.
     */
    private fun checkImageAndCrop(imageUri: Uri?) {
        lifecycleScope.launch(Dispatchers.Main) {
            if (imageUri == null) return@launch
            val validImage = requireContext().isValidImage(imageUri)
            if (validImage) {
                val options = CropImageOptions(
                    toolbarColor = resolveColor(requireContext(), R.color.colorMainOld)
                )
                cropLauncher.launch(
                    CropImageContractOptions(
                        uri = imageUri,
                        cropImageOptions = options
                    )
                )
            }
        }
    }

    /**
     * Checks CAMERA plus storage permissions together and opens the camera only when all of them
     * are granted. For example, on API 33 the array is just CAMERA, while on API 28 it is CAMERA,
     * READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE; if any is missing, the request's callback
     * calls this method again.
     */
    private fun checkCameraPermissionAndCapture() {
        val permissions = arrayOf(Manifest.permission.CAMERA) + storagePermissions
        if (hasPermissions(requireContext(), *permissions)) {
            val intent = Intent(requireContext(), TakePictureActivity::class.java)
            cameraLauncher.launch(intent)
        } else {
            cameraPermissionLauncher.launch(permissions)
        }
    }

    /**
     * Opens the document picker directly when the storage permissions are granted (always true
     * when the array is empty); otherwise it requests them first.
     */
    private fun checkPermissionAndPickDocument() {
        if (hasPermissions(requireContext(), *storagePermissions)) {
            documentPicker.launch(0)
        } else {
            documentPermissionLauncher.launch(storagePermissions)
        }
    }

    /**
     * Opens the gallery picker when the storage permissions are granted and otherwise requests
     * them, using the same check as the document path.
     */
    private fun checkPermissionAndPickGallery() {
        if (hasPermissions(requireContext(), *storagePermissions)) {
            galleryPicker.launch(0)
        } else {
            galleryPermissionLauncher.launch(storagePermissions)
        }
    }

    /**
     * On success, the OCR response and the uploaded image path are sent under the request key and
     * the fragment pops itself. Errors leave the user on this screen with an API error, so they
     * can capture again.
     */
    private fun submitOcrIdentityCard(imagePath: String) {
        identityViewModel.ocrIdentityCardImage(imagePath) {
            when (it) {
                is UiState.Loading -> {
                    getLoader()?.show()
                }

                is UiState.UiSuccess -> {
                    getLoader()?.dismiss()
                    val data = bundleOf(
                        "RESULT_OCR_IDENTITY_CARD_RESPONSE" to it.data,
                        "RESULT_OCR_IDENTITY_CARD_IMAGE" to imagePath,
                    )
                    sendFragmentResult("REQUEST_OCR_IDENTITY_CARD", data)
                    findNavController().popBackStack()
                }

                is UiState.UiError -> {
                    getLoader()?.dismiss()
                    showApiError(it.error.message)
                }

                else -> getLoader()?.dismiss()
            }
        }
    }

    companion object {
        // Storage permissions are only requested on older Android versions
        private val storagePermissions: Array<String> = buildList {
            // S_V2 is API 32 and P is API 28, so API 30 gets only READ_EXTERNAL_STORAGE, API 28
            // and below get both, and API 33 and above get an empty array.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }.toTypedArray()
    }

}
