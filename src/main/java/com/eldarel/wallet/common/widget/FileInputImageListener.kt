/*
 * Glide request listener that updates a FileInputView from the outcome of an image load. On
 * failure it stores the requested model as the file name. It then reveals the upload group and
 * moves the view to its focused state, unless the model resolves to an absolute URL and the view's
 * result callback reports that it handled the error. On success it sets a placeholder drawable,
 * reports success with a null error and clears the file name.
 */
package com.eldarel.wallet.common.widget

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.eldarel.wallet.utils.show
import app.core.ImageUrlUtils

class FileInputImageListener internal constructor(private val fileInputView: FileInputView) :
    RequestListener<Drawable?> {
    override fun onLoadFailed(
        exception: GlideException?, model: Any?, target: Target<Drawable?>, isFirstResource: Boolean
    ): Boolean {
        // A model that is not a String sets fileName to null.
        fileInputView.fileName = model as? String?

        val imageUrl = ImageUrlUtils.resolveUrl(fileInputView.fileName, fileInputView.context)
        val isAbsUrl = imageUrl?.let { ImageUrlUtils.isAbsoluteUrl(it) } == true
        if (isAbsUrl) {
            val result = fileInputView.onLoadImageResult?.invoke(exception) ?: false
            if (result) return false
        }

        fileInputView.binding.gUpload.show()
        fileInputView.setState(FileInputView.FileInputState.FocusedState)
        // Returning false in both handlers lets Glide go on with its default handling of the
        // target.
        return false
    }

    override fun onResourceReady(
        resource: Drawable, model: Any, target: Target<Drawable?>?, dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        try {
            fileInputView.binding.ivPreview.setImageResource(com.eldarel.wallet.R.drawable.vc_ic_image_placeholder)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        fileInputView.onLoadImageResult?.invoke(null)
        fileInputView.fileName = null
        return false
    }

}
