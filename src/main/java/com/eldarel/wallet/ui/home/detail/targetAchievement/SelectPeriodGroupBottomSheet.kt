/*
 * Shows a bottom sheet listing Cycle options so the user can pick one period. createArgs packs the
 * list and the current selection into the argument bundle, and onViewCreated reads them back to
 * fill a ListView through an inline ArrayAdapter. Each row shows the cycle's string resource, with
 * a dot for the current selection and a grey circle for the others. Tapping a row publishes that
 * cycle as the "nav_select_period" navigation result and dismisses the sheet.
 */
package com.eldarel.wallet.ui.home.detail.targetAchievement

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.eldarel.wallet.R
import com.eldarel.wallet.ui.home.detail.targetAchievement.model.Cycle
import databinding.BottomSheetSelectPeriodGroupBinding
import databinding.ItemSelectPeriodGroupBinding
import extensions.getColorCompat
import extensions.setNavResult
import viewbinding.viewBinding

class SelectPeriodGroupBottomSheet : BottomSheetDialogFragment() {
    /**
     * Built from the bind function, so it wraps the layout inflated in onCreateView and does not
     * inflate one of its own.
     */
    private val binding by viewBinding(BottomSheetSelectPeriodGroupBinding::bind)

    companion object {
        // The keys must match those read in onViewCreated; a null currentSelected means no row is
        // marked.
        fun createArgs(
            selections: List<Cycle>,
            currentSelected: Cycle?
        ): Bundle {
            return bundleOf(
                "arg-selection" to selections,
                "arg-selected" to currentSelected
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_select_period_group, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val sheetBinding = binding
        super.onViewCreated(view, savedInstanceState)
        // Throws if the list argument is missing, so the sheet must be opened with the bundle from
        // createArgs.
        val selections = requireArguments().getParcelableArrayList<Cycle>("arg-selection")!!
        val selectedCycle = requireArguments().getParcelable<Cycle>("arg-selected")

        // The resource id is 0 because getView builds every row itself and never uses
        // ArrayAdapter's default inflation.
        sheetBinding.listView.adapter = object : ArrayAdapter<Cycle>(
            sheetBinding.root.context, 0, selections
        ) {

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val item = selections[position]
                // A recycled row is rebound, and a new row is inflated without attaching it to
                // parent, because the ListView attaches it.
                val binding =
                    if (convertView != null) ItemSelectPeriodGroupBinding.bind(convertView)
                    else ItemSelectPeriodGroupBinding.inflate(
                        this@SelectPeriodGroupBottomSheet.layoutInflater,
                        parent,
                        false
                    )
                // The listener is set again on every bind, so a recycled row reports the item it
                // now shows.
                binding.root.setOnClickListener {
                    setNavResult(this@SelectPeriodGroupBottomSheet, "nav_select_period", item)
                    this@SelectPeriodGroupBottomSheet.dismiss()
                }

                binding.title.text = sheetBinding.root.context.getString(item.stringRes)
                // Uses Cycle's equals, so the mark follows whatever equality Cycle defines.
                if (item == selectedCycle) {
                    binding.icon.setImageResource(R.drawable.ic_active_dot)
                    // Both branches set the image and the tint, so a recycled row never keeps the
                    // look of its previous item.
                    binding.icon.imageTintList = null
                } else {
                    binding.icon.setImageResource(R.drawable.ic_circle)
                    binding.icon.imageTintList = ColorStateList.valueOf(
                        parent.context.getColorCompat(
                            R.color.gray_d9
                        )
                    )
                }
                return binding.root
            }

        }
    }
}
