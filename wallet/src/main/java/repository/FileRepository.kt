/*
 * Prepares user images as JPEG files in the app's cache directory and uploads them to one S3
 * bucket. saveBitmap and compressImage re-encode a bitmap under a byte limit, while saveImage
 * copies a content URI unchanged. uploadImage publishes Loading and then the transfer's result to
 * state shared by all uploads, exposed as both a LiveData and a Flow. Each caller's own callback
 * still gets only its own upload's result.
 */
package repository

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.withContext

/** The images the user gives: compressed into the app's cache, and uploaded through the S3 transfer utility. */
class FileRepository {
    enum class SaveStatus { SAVE_SUCCESS, SAVE_EXCEED_SIZE, SAVE_FAILED }

    /** file: the saved image, with SAVE_SUCCESS. */
    class SaveResult(val status: SaveStatus, val file: File?)

    /** folder: where the bucket keeps images of the type. */
    enum class ImageType(val folder: String) { PROFILE_PICTURE("profile-picture"), FORM_FILE("form-file"), IDENTITY_CARD("identity-card") }

    sealed class ImageResult {
        object Loading : ImageResult()

        data class Success(val url: String) : ImageResult()

        data class Failure(val error: Exception) : ImageResult()
    }

    private val uploadResult = MutableLiveData<ImageResult>()
    /**
     * Starts as null so that Flow collectors, through filterNotNull, see nothing before the first
     * upload. As a StateFlow, it skips a value equal to the current one.
     */
    private val uploadState = MutableStateFlow<ImageResult?>(null)

    /** The state of the latest upload. */
    fun getUploadResult(): LiveData<ImageResult> = uploadResult

    /** The state of the latest upload, from any thread. */
    fun uploadResult(): Flow<ImageResult> = uploadState.filterNotNull()

    private fun publish(result: ImageResult) {
        uploadState.value = result
        // LiveData.setValue is allowed only on the main thread, so the transfer callbacks on other
        // threads use postValue. postValue delivers later and keeps only the last of several quick
        // posts.
        if (Looper.myLooper() == Looper.getMainLooper()) uploadResult.value = result else uploadResult.postValue(result)
    }

    /** Saves the bitmap as a JPEG of at most maxFileSize bytes (compressImage). */
    fun saveBitmap(context: Context, bitmap: Bitmap, maxFileSize: Long): SaveResult =
        compressImage(context, bitmap, null, maxFileSize.toInt())

    /** A copy of the image at the URI in the app's cache; null when it cannot be read. */
    suspend fun saveImage(context: Context, uri: Uri): SaveResult? = withContext(Dispatchers.IO) {
        try {
            val file = File.createTempFile("upload_", ".jpg", context.cacheDir)
            // A URI the resolver cannot open gives null, just as an IOException during the copy
            // does. The bytes are copied unchanged, with no size limit.
            context.contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } } ?: return@withContext null
            SaveResult(SaveStatus.SAVE_SUCCESS, file)
        } catch (e: IOException) {
            null
        }
    }

    /**
     * Saves the bitmap as a JPEG, at the highest quality, in steps of 10, that weighs at most maxSizeInBytes.
     * uri: where the bitmap was read from.
     */
    fun compressImage(context: Context, sourceBitmap: Bitmap, uri: Uri?, maxSizeInBytes: Int): SaveResult {
        var quality = 100
        var bytes: ByteArray
        // Tries qualities 100, 90, down to 10, so at most ten encodings. For example, with a 500
        // KB limit and sizes of 900, 600 and 450 KB at qualities 100, 90 and 80, the quality-80
        // bytes are kept.
        do {
            bytes = ByteArrayOutputStream().also { sourceBitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
                .toByteArray()
            quality -= 10
        } while (bytes.size > maxSizeInBytes && quality > 0)
        // If the image is still too big at quality 10, no file is written.
        if (bytes.size > maxSizeInBytes) return SaveResult(SaveStatus.SAVE_EXCEED_SIZE, null)
        return try {
            val file = File.createTempFile("upload_", ".jpg", context.cacheDir).apply { writeBytes(bytes) }
            SaveResult(SaveStatus.SAVE_SUCCESS, file)
        } catch (e: IOException) {
            SaveResult(SaveStatus.SAVE_FAILED, null)
        }
    }

    /**
     * Uploads the file under a new name; getUploadResult() is Loading when this returns, then its URL or failure,
     * which onResult gets too: this upload's own, whatever else is uploaded meanwhile.
     */
    fun uploadImage(context: Context, file: File, type: ImageType, onResult: (ImageResult) -> Unit = {}) {
        publish(ImageResult.Loading)
        // A fresh UUID per upload keeps keys from colliding. For example, a PROFILE_PICTURE
        // image.jpg goes to profile-picture/<uuid>.jpg.
        val key = "${type.folder}/${UUID.randomUUID()}.${file.extension}"
        val transferUtility = TransferUtility.builder().context(context).defaultBucket(BUCKET).build()
        transferUtility.upload(key, file).setTransferListener(object : TransferListener {
            override fun onStateChanged(id: Int, state: TransferState) {
                // Only COMPLETED publishes; the other transfer states leave the shared result at
                // Loading.
                if (state == TransferState.COMPLETED) ImageResult.Success(transferUtility.getUrl(key)).also(::publish).also(onResult)
            }

            override fun onError(id: Int, ex: Exception) {
                ImageResult.Failure(ex).also(::publish).also(onResult)
            }
        })
    }

    companion object {
        private const val BUCKET = "wallet-uploads"
    }
}
