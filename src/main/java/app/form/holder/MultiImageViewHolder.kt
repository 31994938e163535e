/*
 * Shows a multi-image question as a horizontal list of image slots with an add button, and keeps
 * the answer as one ';'-joined string. bind creates or reuses the inner adapter, feeds it the last
 * answer and error, and sets the title and info line. Tapping a slot or the add button stores the
 * target index in replaceAt and calls onImageClick. handleResult later rebuilds the joined string,
 * reports it through onAnswer and pushes it into the adapter. Clearing a slot edits the adapter's
 * answer in place and reports it at once.
 */
package app.form.holder

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.DensityUtils
import app.core.ExtraInfoCodec
import app.form.R
import app.form.base.FormViewHolder
import app.form.databinding.FormMultiImageBinding
import app.form.databinding.ItemAddImageBinding
import app.form.databinding.ItemSampleImageBinding
import app.form.decoration.SpacingItemDecoration
import app.form.model.FormQuestion
import app.form.result.FormAnswerResult
import app.form.result.FormResult
import com.eldarel.wallet.common.adapter.form.FormAdapterHost
import com.eldarel.wallet.common.widget.FileInputView
import com.eldarel.wallet.utils.hide
import com.eldarel.wallet.utils.setVisibleIf
import com.eldarel.wallet.utils.show
import com.eldarel.wallet.utils.showToast
import kotlin.math.min

/**
 * Form row for a multi-image question. The answer is every image value joined with ";" in one
 * string, and upload results arrive through handleResult.
 */
class MultiImageViewHolder(
    private val onImageClick: (question: FormQuestion) -> Unit,
    onAnswer: (question: FormQuestion, answer: FormQuestion.FormAnswer?) -> Unit,
    parent: ViewGroup,
) : FormViewHolder(
    onAnswer,
    FormMultiImageBinding.inflate(LayoutInflater.from(parent.context), parent, false).root
), FormAdapterHost.OnFormResultListener {
    private val binding = FormMultiImageBinding.bind(itemView)

    override fun handleResult(
        host: FormAdapterHost,
        form: FormQuestion,
        result: FormResult
    ) {
        // Results of other kinds, or results arriving before bind has set this row's adapter, are
        // ignored.
        if (result is FormAnswerResult && binding.recyclerView.adapter is MultiImageItemAdapter) {
            val adapter = binding.recyclerView.adapter as MultiImageItemAdapter
            val fragment = host.fragment
            when (result) {
                is FormAnswerResult.FormAnswerSuccess -> {
                    // Image slots come first, so a slot's adapter position equals its index in
                    // answers; null means the add button was used.
                    val index = adapter.replaceAt

                    // Example: with answers [a, b] and uploaded value c, replaceAt 1 gives a;c and
                    // null gives a;b;c.
                    val value = (if (index != null) {
                        adapter.answers.toMutableList()
                            .also { list -> list[index] = result.answer.value }
                    } else {
                        adapter.answers + result.answer.value
                    }).joinToString(";")

                    // The joined string serves as both the shown text and the stored value.
                    val answer = FormQuestion.FormAnswer(value, value)
                    onAnswer(form, answer)
                    // No error is passed, so any error the adapter held is cleared, and the full
                    // refresh lets the item count grow, e.g. from 3 items with 2 images to 4 items
                    // with 3 images.
                    adapter.setAnswers(answer)
                }

                is FormAnswerResult.Failure.FormAnswerError -> {
                    fragment.showToast("${fragment.requireContext().getString(R.string.error_uploading_file)}\n${result.error.message}")
                }
                else -> Unit
            }
        }
    }

    override fun bind(
        model: FormQuestion,
        lastAnswer: FormQuestion.FormAnswer?,
        error: String?
    ) {
        binding.title.text = ExtraInfoCodec.format(model.title, model.description)

        val isReadOnly = model.readOnly

        // Configure RecyclerView
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(context).apply {
                orientation = RecyclerView.HORIZONTAL
            }
            // The adapter is reused across rebinds of the same question, and setAnswers refreshes
            // it; a recycled row bound to another question gets its own adapter.
            val adapter = if ((this.adapter as? MultiImageItemAdapter)?.question == model) {
                this.adapter as MultiImageItemAdapter
            } else {
                // A reused adapter keeps this lambda, so it reads the error and read-only values
                // of the bind that created it. It shows the info line only when the image loaded,
                // there is no error and the question is read-only, and it returns false.
                MultiImageItemAdapter(model) {
                    binding.info.setVisibleIf { it == null && error == null && isReadOnly }
                    false
                }
            }
            adapter.setAnswers(lastAnswer, error)

            // A reused adapter is not assigned again, since setAdapter would drop the current item
            // views and rebuild them.
            if (this.adapter !== adapter) {
                this.adapter = adapter
            }

            // A recycled row already carries the decoration, and adding another on each bind would
            // stack the 8 dp spacing.
            if (itemDecorationCount == 0) {
                val spacing = DensityUtils.dpToPx(8)
                addItemDecoration(SpacingItemDecoration(spacing))
            }
        }

        // Display either the error message or read-only info
        with(binding.info) {
            // An error takes priority over the read-only note and is shown in red.
            if (error != null) {
                show()
                text = error
                setTextColor(DensityUtils.colorOf(context, R.color.red))
            } else if (isReadOnly) {
                show()
                text = String.format(binding.root.context.resources.getString(R.string.read_only_info), model.title)
                setTextColor(DensityUtils.colorOf(context, R.color.default_control_text))
            } else {
                hide()
            }
        }
    }

    private inner class MultiImageItemAdapter(
        val question: FormQuestion,
        val onLoadImageResult: ((error: Throwable?) -> Boolean)?
    ) : RecyclerView.Adapter<MultiImageItemAdapter.ItemViewHolder>() {
        private var lastAnswer: FormQuestion.FormAnswer? = null
        private var error: String? = null
        var replaceAt: Int? = null
            private set

        /**
         * Example: a;b gives [a, b]; with no answer the list is empty.
         */
        val answers: List<String>
            get() = lastAnswer?.value?.split(";") ?: emptyList()

        private val answerCount: Int
            get() = answers.size

        val isReadOnly: Boolean
            get() = question.readOnly

        /**
         * When editable, no images give 2 items (an empty slot and the add button), 2 images give
         * 3, 4 give 5, and 5 or more stay at 5 with no add button, so images past the fifth are
         * not shown.
         */
        override fun getItemCount(): Int {
            return if (!isReadOnly) {
                if (answerCount > 0) min(answerCount + 1, 5) else 2
            } else {
                answerCount
            }
        }

        /**
         * Type 1 is the add button in the last position, e.g. position 3 of 4 items with 3 images;
         * at 5 images every item is an image slot.
         */
        override fun getItemViewType(position: Int): Int {
            return if (!isReadOnly && answerCount < 5 && position == itemCount - 1) 1 else 0
        }

        /**
         * replaceAt must be stored before the picker opens, because handleResult reads it when
         * the upload finishes.
         */
        fun selectImage(
            model: FormQuestion,
            replaceAt: Int? = null,
        ) {
            this.replaceAt = replaceAt
            onImageClick(model)
        }

        /**
         * A full refresh is used because a new answer can change both the item count and the type
         * of the last position.
         */
        @SuppressLint("NotifyDataSetChanged")
        fun setAnswers(
            answer: FormQuestion.FormAnswer?,
            error: String? = null,
        ) {
            this.lastAnswer = answer
            this.error = error
            notifyDataSetChanged()
        }

        /**
         * getItemViewType(1) is 1 only when the question is editable and has zero or one image, so
         * with two or more images no item receives the error.
         */
        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            // The error is passed on only while the second item is the "add image" item
            holder.bindItem(
                model = question,
                answer = lastAnswer,
                position = position,
                error = if (error?.isNotBlank() == true && getItemViewType(1) == 1) {
                    error
                } else {
                    null
                }
            )
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ItemViewHolder {
            return if (viewType == 1) {
                // Show the "add image" view holder for the last position if allowed
                AddImageViewHolder(parent)
            } else {
                // Otherwise, show the sample image view holder
                SampleImageViewHolder(parent)
            }
        }

        abstract inner class ItemViewHolder(
            view: View
        ) : RecyclerView.ViewHolder(view) {
            abstract fun bindItem(
                model: FormQuestion,
                answer: FormQuestion.FormAnswer?,
                position: Int,
                error: String?
            )
        }

        inner class AddImageViewHolder(parent: ViewGroup) : ItemViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_add_image, parent, false)
        ) {
            private val binding = ItemAddImageBinding.bind(itemView)

            override fun bindItem(
                model: FormQuestion,
                answer: FormQuestion.FormAnswer?,
                position: Int,
                error: String?
            ) {
                binding.button.setOnClickListener {
                    // No replaceAt is passed, so a successful upload is appended.
                    selectImage(model)
                }
            }
        }

        inner class SampleImageViewHolder(parent: ViewGroup) : ItemViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_sample_image, parent, false)
        ) {
            private val binding = ItemSampleImageBinding.bind(itemView)

            override fun bindItem(
                model: FormQuestion,
                answer: FormQuestion.FormAnswer?,
                position: Int,
                error: String?
            ) {
                // item is null for the empty slot shown at position 0 when there are no images.
                val item = answers.getOrNull(position)

                binding.image.apply {
                    setLabel("")
                    val readOnly = model.readOnly
                    isEnabled = !readOnly
                    setSubLabel(null)

                    onLoadImageResult = { error ->
                        this@MultiImageItemAdapter.onLoadImageResult?.invoke(error)
                        // The current answer is reported, with valid set to whether the image loaded;
                        // an image that loads after another was removed must not bring it back.
                        // With no answer, null is reported.
                        onAnswer(model, lastAnswer?.copy(
                            isValid = error == null
                        ))
                        if (error != null && readOnly) {
                            // This changes readOnly on the shared question model itself, so the
                            // list refreshes with the editable item count and later binds see the
                            // question as editable.
                            this@MultiImageItemAdapter.question.readOnly = false
                            this@MultiImageItemAdapter.notifyDataSetChanged()
                        }
                        false
                    }

                    setError(error, false)
                    // The third argument is true only when the question is editable and has more
                    // than one image.
                    setImage(item, null, answers.size > 1 && !isReadOnly)
                    onActionListener = object : FileInputView.FileInputListener {
                        override fun onSelect() {
                            // A filled slot is replaced at its position, while the empty slot
                            // appends like the add button.
                            selectImage(
                                model = model,
                                replaceAt = if (item != null) bindingAdapterPosition else null
                            )
                        }

                        override fun onClear() {
                            // List minus removes the first equal value, so with [a, b, a] clearing
                            // either a gives [b, a].
                            val newAnswers = answers - item

                            val value = if (newAnswers.isEmpty()) {
                                null
                            } else {
                                val joined = newAnswers.joinToString(";")
                                FormQuestion.FormAnswer(
                                    text = joined,
                                    value = joined
                                )
                            }

                            onAnswer(model, value)
                            // lastAnswer is set directly rather than through setAnswers, so the
                            // item-level notifications below update the list instead of a full
                            // refresh.
                            lastAnswer = value

                            notifyItemRemoved(bindingAdapterPosition)
                            // Going from 5 images to 4 brings the add slot back, and clearing the
                            // only image brings back the empty slot.
                            if (newAnswers.size == 4) notifyItemInserted(4)
                            if (newAnswers.isEmpty()) notifyItemInserted(0)
                            // With one image left, item 0 is rebound so that setImage's third
                            // argument is recomputed as false.
                            if (newAnswers.size == 1) {
                                notifyItemChanged(0)
                            }
                        }
                    }
                }
            }
        }
    }

    companion object
}
