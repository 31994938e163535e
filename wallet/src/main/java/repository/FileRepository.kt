package repository

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.UUID

/** The images the user gives: compressed into the app's cache, and uploaded through the S3 transfer utility. */
class FileRepository {
    enum class SaveStatus { SAVE_SUCCESS, SAVE_EXCEED_SIZE, SAVE_FAILED }

    /** file: the saved image, with SAVE_SUCCESS. */
    class SaveResult(val status: SaveStatus, val file: File?)

    /** folder: where the bucket keeps images of the type. */
    enum class ImageType(val folder: String) { PROFILE_PICTURE("profile-picture"), FORM_FILE("form-file") }

    sealed class ImageResult {
        object Loading : ImageResult()

        data class Success(val url: String) : ImageResult()

        data class Failure(val error: Exception) : ImageResult()
    }

    private val uploadResult = MutableLiveData<ImageResult>()

    /** The state of the latest upload. */
    fun getUploadResult(): LiveData<ImageResult> = uploadResult

    /**
     * Saves the bitmap as a JPEG, at the highest quality, in steps of 10, that weighs at most maxSizeInBytes.
     * uri: where the bitmap was read from.
     */
    fun compressImage(context: Context, sourceBitmap: Bitmap, uri: Uri?, maxSizeInBytes: Int): SaveResult {
        var quality = 100
        var bytes: ByteArray
        do {
            bytes = ByteArrayOutputStream().also { sourceBitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
                .toByteArray()
            quality -= 10
        } while (bytes.size > maxSizeInBytes && quality > 0)
        if (bytes.size > maxSizeInBytes) return SaveResult(SaveStatus.SAVE_EXCEED_SIZE, null)
        return try {
            val file = File.createTempFile("upload_", ".jpg", context.cacheDir).apply { writeBytes(bytes) }
            SaveResult(SaveStatus.SAVE_SUCCESS, file)
        } catch (e: IOException) {
            SaveResult(SaveStatus.SAVE_FAILED, null)
        }
    }

    /** Uploads the file under a new name; getUploadResult() is Loading when this returns, then its URL or failure. */
    fun uploadImage(context: Context, file: File, type: ImageType) {
        uploadResult.value = ImageResult.Loading
        val key = "${type.folder}/${UUID.randomUUID()}.${file.extension}"
        val transferUtility = TransferUtility.builder().context(context).defaultBucket(BUCKET).build()
        transferUtility.upload(key, file).setTransferListener(object : TransferListener {
            override fun onStateChanged(id: Int, state: TransferState) {
                if (state == TransferState.COMPLETED) uploadResult.value = ImageResult.Success(transferUtility.getUrl(key))
            }

            override fun onError(id: Int, ex: Exception) {
                uploadResult.value = ImageResult.Failure(ex)
            }
        })
    }

    companion object {
        private const val BUCKET = "wallet-uploads"
    }
}
