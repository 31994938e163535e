/*
 * One row of a chain of region selects. A tap fetches the regions under the previous row's picked
 * entity from the app's region repository, lists them in a dialog, and wraps the choice in a
 * Country, Province, City, District or SubDistrict that later rows read as their parent. When the
 * previous answer moves to another parent id, setPreviousAnswer drops this row's answer.
 */
package app.form.holder

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import app.core.ExtraInfoCodec
import app.form.base.FormViewHolder
import app.form.base.PreviousAnswerHolder
import app.form.model.FormQuestion
import app.form.model.FormQuestion.FieldType
import com.eldarel.common.model.network.response.RegionsResponse
import com.eldarel.wallet.R
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.common.adapter.form.FormAdapterHost
import com.eldarel.wallet.common.widget.FormSelectView
import com.eldarel.wallet.datasource.db.cache.entity.City
import com.eldarel.wallet.datasource.db.cache.entity.Country
import com.eldarel.wallet.datasource.db.cache.entity.District
import com.eldarel.wallet.datasource.db.cache.entity.Province
import com.eldarel.wallet.datasource.db.cache.entity.SubDistrict
import com.eldarel.wallet.utils.showToast
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import databinding.FormSelectBinding
import kotlinx.coroutines.launch
import result.ApiResult

/**
 * A country, province, city, suburb or area, chosen among the regions under the answer of the row before
 * (a province with no country before it: under the form's country). The answer carries the region object.
 */
class FormRegionHolder(
    private val host: FormAdapterHost,
    private val defaultCountryCode: String?,
    onAnswer: (FormQuestion, FormQuestion.FormAnswer?) -> Unit,
    parent: ViewGroup,
) : FormViewHolder(onAnswer, FormSelectBinding.inflate(LayoutInflater.from(parent.context), parent, false).root),
    PreviousAnswerHolder {
    private val view = FormSelectBinding.bind(itemView).formSelect
    /**
     * State of the last bind, read by setPreviousAnswer and pick; model stays null until the first
     * bind.
     */
    private var model: FormQuestion? = null
    private var answer: FormQuestion.FormAnswer? = null
    private var prev: Pair<FormQuestion, FormQuestion.FormAnswer?>? = null

    /**
     * A plain bind drops any previous answer stored earlier, so the next pick starts from no
     * parent.
     */
    override fun bind(model: FormQuestion, lastAnswer: FormQuestion.FormAnswer?, error: String?) =
        bindWithPrevious(model, lastAnswer, error, null)

    override fun bindWithPrevious(
        form: FormQuestion,
        answer: FormQuestion.FormAnswer?,
        error: String?,
        prev: Pair<FormQuestion, FormQuestion.FormAnswer?>?,
    ) {
        model = form
        this.answer = answer
        this.prev = prev
        view.setTitle(ExtraInfoCodec.formatLabel(form.title, form.isRequired))
        view.setHint(form.hint ?: form.title)
        view.setContent(answer?.text ?: answer?.value ?: "")
        view.setIconResource(R.drawable.ic_arrow_down)
        view.isEnabled = !form.readOnly
        view.setError(error)
        // Replaced on every bind so a recycled row picks for its current question.
        view.onClick = object : FormSelectView.ClickCallback {
            override fun onClick() = pick(form)
        }
    }

    /** The row reads only the answer just before it (setPreviousAnswer). */
    override fun setAnswers(answers: List<Pair<FormQuestion, FormQuestion.FormAnswer?>>) = Unit

    /** Another region before this row takes away this row's answer, which was under the old one. */
    override fun setPreviousAnswer(prev: Pair<FormQuestion, FormQuestion.FormAnswer?>) {
        // Compared before prev is overwritten: a country with regionId 1 replaced by one with
        // regionId 2 counts as changed; re-picking the same region does not.
        val changed = parentId(prev.second?.parcelable) != parentId(this.prev?.second?.parcelable)
        this.prev = prev
        val form = model ?: return
        // Only an existing answer is cleared and reported, so an empty row sends no extra null.
        if (changed && answer != null) {
            answer = null
            view.setContent("")
            onAnswer(form, null)
        }
    }

    /**
     * Only these four types can be parents; a SubDistrict, null or anything else gives null.
     */
    private fun parentId(region: java.io.Serializable?): String? = when (region) {
        is Country -> region.regionId
        is Province -> region.regionId
        is City -> region.regionId
        is District -> region.regionId
        else -> null
    }

    private fun pick(form: FormQuestion) {
        val parent = prev?.second?.parcelable
        // Without a parent id, only a province question falls back to defaultCountryCode; other
        // types ask with a null parent.
        val parentId = parentId(parent) ?: defaultCountryCode.takeIf { form.type == FieldType.Provinces }
        val repo = (itemView.context.applicationContext as TadaApp).regionRepository
        // Launched in the fragment's lifecycleScope, so leaving the fragment cancels the request
        // and the dialog never opens.
        host.fragment.lifecycleScope.launch {
            // The enum constant's name, such as Provinces, tells getRegions which kind of region
            // to list.
            when (val result = repo.getRegions(form.type.name, parentId)) {
                is ApiResult.Success -> choose(form, parent, result.data.data)
                is ApiResult.ApiError -> host.fragment.showToast(result.error.message)
            }
        }
    }

    private fun choose(form: FormQuestion, parent: java.io.Serializable?, regions: List<RegionsResponse.Region>) {
        MaterialAlertDialogBuilder(itemView.context)
            .setTitle(form.title)
            .setItems(regions.map { it.name }.toTypedArray()) { _, which ->
                val region = regions[which]
                // Each entity links to its parent: a City also takes the province's country, a
                // SubDistrict the district's city; a parent of the wrong type becomes null, and a
                // country's missing code becomes empty.
                val entity: java.io.Serializable? = when (form.type) {
                    FieldType.Countries -> Country(region.id, region.name, region.code.orEmpty(), true)
                    FieldType.Provinces -> Province(region.id, region.name, parent as? Country, region.code)
                    FieldType.Cities -> (parent as? Province).let { City(region.id, region.name, it, it?.country) }
                    FieldType.Suburbs -> District(region.id, region.name, true, parent as? City)
                    FieldType.Areas -> (parent as? District).let { SubDistrict(region.id, region.name, true, it?.city, it) }
                    else -> null
                }
                // The name is both value and display text; the entity rides in parcelable, where
                // the next row's parentId reads it.
                val picked = FormQuestion.FormAnswer(region.name, region.name, parcelable = entity)
                answer = picked
                view.setContent(region.name)
                view.setError(null)
                onAnswer(form, picked)
            }
            .show()
    }
}
