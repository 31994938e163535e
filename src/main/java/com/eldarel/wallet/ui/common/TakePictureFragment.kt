/*
 * Runs a camera screen that asks for camera permission (and, on older releases, storage
 * permissions), shows a live back-camera preview and captures one photo to a file. After capture,
 * the saved JPEG is decoded on the camera executor thread, turned upright from its EXIF
 * orientation, cut to a centred band 0.675 times its width tall, and the crop is saved through
 * FileRepository. The upright image then replaces the preview, and the continue button returns the
 * saved file to the calling activity. startCamera fills camera, cameraProvider and imageCapture,
 * which the flash and capture buttons read, and the executor lives from onViewCreated to
 * onDestroyView.
 */
package com.eldarel.wallet.ui.common

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.exifinterface.media.ExifInterface

import com.eldarel.wallet.R
import com.eldarel.wallet.databinding.FragmentTakePictureBinding
import com.eldarel.wallet.utils.createImageFile
import com.eldarel.wallet.utils.hide
import com.eldarel.wallet.utils.requestPermissions
import com.eldarel.wallet.utils.show
import com.eldarel.wallet.utils.toast

import core.debounceClick
import core.dpInt

import permissions.PermissionUtils

import repository.FileRepository

import viewbinding.viewBinding

import java.io.File
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import javax.inject.Inject

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class TakePictureFragment : BaseFragment(R.layout.fragment_take_picture) {

    private val binding by viewBinding(bind = FragmentTakePictureBinding::bind)

    @Inject
    lateinit var fileRepo: FileRepository

    //<editor-fold desc="permissions">
    private val requiredPermissions = mutableListOf<String>()
        .apply {
            // READ_EXTERNAL_STORAGE is only requested up to S_V2 and WRITE_EXTERNAL_STORAGE only
            // up to P, so on newer releases CAMERA is the only permission asked for.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }
        .toTypedArray()
    /**
     * Declared after requiredPermissions because property initializers run top to bottom and this
     * one spreads that array; a granted request goes straight to startCamera.
     */
    private val permissionRequest = requestPermissions(
        allPermissions = listOf(
            Manifest.permission.CAMERA,
            *requiredPermissions,
        ),
        onGranted = {
            startCamera()
        },
        rationale = R.string.permission_camera_rationale
    )
    //</editor-fold>

    //<editor-fold desc="camera">
    private var camera: Camera? = null
    /**
     * Set by startCamera; showCapturedImage uses it to unbind every use case once a picture is
     * taken.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Stays null until the provider future completes, and the capture button treats null as not
     * ready.
     */
    private var imageCapture: ImageCapture? = null
    private var cameraExecutor: ExecutorService? = null
    /**
     * Set only after a successful crop is saved, and sent back by the continue button; the raw
     * capture file is a separate local in the capture handler.
     */
    private var photoFile: File? = null
    /**
     * Tracks only the torch state toggled by the flash button; the capture use case itself is
     * built with automatic flash.
     */
    private var flashMode = ImageCapture.FLASH_MODE_OFF

    private fun selectAspectRatio(width: Int, height: Int): Int {
        // Divides the long side by the short side, so orientation does not matter. For 1080 by
        // 2400 the ratio is about 2.22, which is 0.89 from 4:3 and 0.44 from 16:9, giving
        // RATIO_16_9; a tie goes to 4:3.
        val previewRatio = max(width, height).toDouble() / min(width, height)
        return if (abs(previewRatio - ratio4By3) <= abs(previewRatio - ratio16By9)) {
            AspectRatio.RATIO_4_3
        } else {
            AspectRatio.RATIO_16_9
        }
    }

    private fun rotateBitmap(img: Bitmap, degree: Int): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degree.toFloat())
        val rotatedImg = Bitmap.createBitmap(img, 0, 0, img.width, img.height, matrix, true)
        // The source is recycled, so callers must use only the returned bitmap afterwards.
        img.recycle()
        return rotatedImg
    }

    @Throws(IOException::class)
    private fun rotateBitmapByExif(img: Bitmap, selectedImage: Uri): Bitmap? {
        // Reads the orientation tag from the file path behind the Uri, so it needs a file Uri and
        // returns null when there is no path. Only the three plain rotations are applied; any
        // other orientation value returns the bitmap as decoded.
        val path = selectedImage.path ?: return null
        val exif = ExifInterface(path)
        val orientation: Int = exif.getAttributeInt(
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_NORMAL
        )

        return when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> {
                rotateBitmap(img, 90)
            }

            ExifInterface.ORIENTATION_ROTATE_180 -> {
                rotateBitmap(img, 180)
            }

            ExifInterface.ORIENTATION_ROTATE_270 -> {
                rotateBitmap(img, 270)
            }

            else -> {
                img
            }
        }
    }
    //</editor-fold>

    override fun onDestroyView() {
        // A new single-thread executor is created in each onViewCreated, so the one belonging to
        // this view is shut down here.
        cameraExecutor?.shutdown()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Capture callbacks run on this thread, which is why the UI work inside them is posted
        // back with runOnUiThread.
        cameraExecutor = Executors.newSingleThreadExecutor()
        //<editor-fold desc="edge-to-edge">
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            binding.bFlash.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                // Places the flash button 16dp below the status bar inset; returning CONSUMED
                // keeps the insets from reaching child views.
                topMargin = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top + 16.dpInt
            }
            WindowInsetsCompat.CONSUMED
        }
        //</editor-fold>
        binding.bFlash.setOnClickListener {
            // Once a frame is frozen in ivPreview, a capture is in progress or finished, so flash
            // toggles are ignored.
            if (binding.ivPreview.isVisible) {
                return@setOnClickListener //TODO set icon off
            }
            camera?.let {
                // On a camera without a flash unit, the button and flashMode stay unchanged.
                if (it.cameraInfo.hasFlashUnit()) {
                    if (flashMode == ImageCapture.FLASH_MODE_OFF) { //off -> torch
                        flashMode = ImageCapture.FLASH_MODE_ON
                        it.cameraControl.enableTorch(true)
                        binding.bFlash.setImageResource(R.drawable.ico_flassh_on)
                    } else { //torch -> off
                        flashMode = ImageCapture.FLASH_MODE_OFF
                        it.cameraControl.enableTorch(false)
                        binding.bFlash.setImageResource(R.drawable.ico_flassh_off)
                    }
                }
            }
        }
        binding.bClose.setOnClickListener {
            activity?.finish()
        }
        binding.bContinue.setOnClickListener {
            // The File is passed as a Serializable extra under RESULT_TAKEN_PICTURE_FILE_PATH and
            // is the cropped copy held in the photoFile field.
            activity?.setResult(
                Activity.RESULT_OK,
                Intent().apply {
                    putExtra(
                        "RESULT_TAKEN_PICTURE_FILE_PATH",
                        photoFile,
                    )
                }
            )
            activity?.finish()
        }
        binding.bTakePicture.debounceClick {
            val context = requireContext()
            val photoFile = context.createImageFile()
            val imageCapture = imageCapture
            val cameraExecutor = cameraExecutor
            // Nothing happens until startCamera has set imageCapture, the executor exists and a
            // target file could be created.
            if (imageCapture == null || cameraExecutor == null || photoFile == null) {
                return@debounceClick
            }
            binding.ivPreview.show()
            // Copies the current viewfinder frame into ivPreview so the screen looks frozen while
            // the full-resolution capture is saved and processed.
            binding.ivPreview.setImageBitmap(binding.previewView.bitmap)
            getLoader()?.show()
            val outputOptionsBuilder = ImageCapture.OutputFileOptions.Builder(photoFile)
            val outputOptions = outputOptionsBuilder.build()
            imageCapture.takePicture(
                outputOptions,
                cameraExecutor,
                object : ImageCapture.OnImageSavedCallback {
                    override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                        // This callback runs on cameraExecutor, so the decode, rotation, crop and
                        // save below happen off the main thread.
                        val savedUri = Uri.fromFile(photoFile)
                        val input = requireContext().contentResolver.openInputStream(savedUri)
                        if (input == null) {
                            activity?.runOnUiThread {
                                getLoader()?.dismiss()
                                binding.ivPreview.hide()
                                toast("Error processing the image")
                            }
                            return
                        }
                        val bytes = input.readBytes()
                        val imageBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                        input.close()
                        val imageBitmapRotated = rotateBitmapByExif(imageBitmap, savedUri) ?: return
                        val width = imageBitmapRotated.width
                        val height = imageBitmapRotated.height
                        // Keeps a vertically centred band 0.675 times the width tall. For a 3000
                        // by 4000 upright image the band is 2025 rows, from y 988 to 3013. For
                        // 4000 by 2000 the band needs 2700 rows, endY becomes 2350, which exceeds
                        // the height, and no crop is made.
                        val desiredHeight = (width * 0.675f).toInt()
                        val startY = height / 2 - desiredHeight / 2
                        val endY = startY + desiredHeight
                        val cropped = if (width <= imageBitmapRotated.width && endY <= height) {
                            Bitmap.createBitmap(
                                imageBitmapRotated,
                                0,
                                startY,
                                width,
                                endY - startY
                            )
                        } else {
                            null
                        }
                        // Only a successful crop is saved, with maxFileSize set to 10_000_000, and
                        // the file it reports becomes what the continue button returns.
                        cropped?.let {
                            this@TakePictureFragment.photoFile =
                                fileRepo.saveBitmap(requireContext(), it, maxFileSize = 10_000_000L).file
                        }
                        activity?.runOnUiThread {
                            // The uncropped upright bitmap is what gets displayed.
                            showCapturedImage(imageBitmapRotated)
                        }
                    }

                    // On failure the frozen frame is removed so the live preview shows again, and
                    // only a stack trace is printed.
                    override fun onError(exception: ImageCaptureException) {
                        exception.printStackTrace()
                        activity?.runOnUiThread {
                            getLoader()?.dismiss()
                            binding.ivPreview.hide()
                        }
                    }
                }
            )
        }

        val permissionsList = arrayOf(
            Manifest.permission.CAMERA,
            *requiredPermissions
        )
        // Posting startCamera to previewView lets it run after the view is attached, when its
        // display can be read.
        if (PermissionUtils.hasPermissions(requireContext(), *permissionsList)) {
            // All permissions are granted
            binding.previewView.post(::startCamera)
        } else {
            permissionRequest.launch(permissionsList)
        }
    }

    @SuppressLint("RestrictedApi")
    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())
        // The listener runs on the main executor once the provider is ready, so the view and
        // fragment calls inside it happen on the main thread.
        cameraProviderFuture.addListener(
            {
                // The target aspect ratio comes from the full size of the preview's display, and
                // the target rotation comes from that display's current rotation.
                val displayMetrics = DisplayMetrics().also {
                    binding.previewView.display?.getRealMetrics(it)
                }
                val aspectRatio =
                    selectAspectRatio(displayMetrics.widthPixels, displayMetrics.heightPixels)
                val rotation = binding.previewView.display?.rotation

                // Used to bind the lifecycle of cameras to the lifecycle owner
                cameraProvider = cameraProviderFuture.get()
                // Preview
                val preview: Preview = Preview.Builder()
                    .setTargetAspectRatio(aspectRatio)
                    .setTargetRotation(rotation!!)
                    .build()

                // Attach the viewfinder's surface provider to preview use case
                preview.setSurfaceProvider(binding.previewView.surfaceProvider)

                // Both use cases share the same ratio and rotation, so the captured photo matches
                // the preview's framing.
                val builder = ImageCapture.Builder()
                    .setFlashMode(ImageCapture.FLASH_MODE_AUTO)
                    .setTargetAspectRatio(aspectRatio)
                    .setTargetRotation(rotation)

                val imageCaptureBuilt = builder.build()

                imageCapture = imageCaptureBuilt
                try {
                    // Must unbind the use-cases before rebinding them
                    cameraProvider!!.unbindAll()
                    // A variable number of use-cases can be passed here -
                    // image analysis is unused
                    camera = cameraProvider!!.bindToLifecycle(
                        this,
                        CameraSelector.DEFAULT_BACK_CAMERA,
                        preview,
                        imageCaptureBuilt
                    )
                } catch (e: Exception) {
                    // Binding failures are shown as a toast with the exception message, or a
                    // generic string when the exception has no message.
                    e.printStackTrace()
                    toast(e.message ?: getString(R.string.something_went_wrong))
                }
            },
            ContextCompat.getMainExecutor(requireContext())
        )
    }

    /**
     * Unbinding stops the preview and capture use cases, so another picture would need startCamera
     * again; the take-picture button is swapped for continue.
     */
    private fun showCapturedImage(imageBitmapRotated: Bitmap) {
        getLoader()?.dismiss()
        cameraProvider?.unbindAll()
        binding.bTakePicture.hide()
        binding.previewView.hide()
        binding.ivPreview.show()
        binding.bContinue.show()
        binding.ivPreview.scaleType = ImageView.ScaleType.CENTER_CROP
        binding.ivPreview.setImageBitmap(imageBitmapRotated)
    }

    companion object {
        /**
         * Float constants that selectAspectRatio compares against a Double ratio.
         */
        private const val ratio4By3 = 4f / 3f
        private const val ratio16By9 = 16f / 9f
    }
}
