package app.dialog

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** The app's bottom sheets. */
open class BaseBottomSheet : BottomSheetDialogFragment()
