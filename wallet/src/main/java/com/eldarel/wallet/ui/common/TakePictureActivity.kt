/*
 * Hosts TakePictureFragment full screen and gives it the app's file repository.
 */
package com.eldarel.wallet.ui.common

import android.os.Bundle
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.base.BaseActivity

/** Takes a picture with the camera (TakePictureFragment); it returns the file as the extra RESULT_TAKEN_PICTURE_FILE_PATH. */
class TakePictureActivity : BaseActivity() {
    /**
     * Registered before super.onCreate, which reattaches a restored fragment after recreation, so
     * that fragment also gets the repository.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The fragment's @Inject file repository is the app's.
        supportFragmentManager.addFragmentOnAttachListener { _, fragment ->
            (fragment as? TakePictureFragment)?.fileRepo = (application as TadaApp).fileRepository
        }
        super.onCreate(savedInstanceState)
        // Added only on first creation, because a restored fragment is already there.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, TakePictureFragment()).commit()
        }
    }
}
