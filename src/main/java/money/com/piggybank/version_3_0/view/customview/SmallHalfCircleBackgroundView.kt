/*
 * Compound header view that inflates its layout into itself, fills the title and description text
 * from XML attributes, then recolors the background, both texts and two icons from the stored
 * topic style. Kotlin runs property initializers and init blocks in declaration order, so binding
 * exists before loadAttributes and applyTopicStyle use it. Both methods are public and can run
 * again later; applyTopicStyle rereads the topic on each call.
 */
package money.com.piggybank.version_3_0.view.customview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout

import app.databinding.SmallHalfCircleBackgroundBinding

import money.com.piggybank.R
import money.com.piggybank.StyleableIds
import money.com.piggybank.version_3_0.helper.TopicStyleHelper
import money.com.piggybank.version_3_0.helper.TopicStyleHelper.TOPIC

import compat.ColorHelper

class SmallHalfCircleBackgroundView @JvmOverloads constructor(
    context: Context,
    val attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {
    private val tag: String = SmallHalfCircleBackgroundView::class.java.simpleName

    private val inflater = LayoutInflater.from(context)
    /**
     * Passing this with true attaches the inflated layout as a child of this ConstraintLayout;
     * this property must stay above init, or binding is still null when init runs.
     */
    val binding: SmallHalfCircleBackgroundBinding =
        SmallHalfCircleBackgroundBinding.inflate(inflater, this, true)

    init {
        loadAttributes()
        applyTopicStyle()
    }

    /**
     * Nothing is cached, so a changed topic is seen the next time applyTopicStyle runs.
     */
    private fun getTopicStyle(): TOPIC = TopicStyleHelper.loadTopicStyle(context)

    fun loadAttributes() {
        // Views built in code without XML have no attributes, so title and description keep
        // whatever the layout sets.
        if (attrs == null) return

        // Indices 0 and 1 below are positions in StyleableIds.smallHalfCircleBackgroundAttrs, so
        // reordering that array swaps description and title.
        val styled = context.theme.obtainStyledAttributes(
            attrs,
            StyleableIds.smallHalfCircleBackgroundAttrs,
            0,
            0
        )

        val description = styled.getString(0)
        // A missing attribute becomes an empty string rather than null.
        binding.setDescription(description ?: "")

        val title = styled.getString(1)
        binding.setTitle(title ?: "")
        // No reads from styled may follow this recycle.
        styled.recycle()
    }

    fun applyTopicStyle() {
        val topic = getTopicStyle()

        // Default and Darker run the same steps, differing only in the gradient drawable and the
        // single color used for all four foreground elements; any other topic hits else and keeps
        // the layout's own styling.
        when (topic) {
            TOPIC.Default -> {
                this.binding.clRoot.setBackgroundResource(R.drawable.gradient_square_default)
                this.binding.tvDescription.setTextColor(
                    ColorHelper.getColor(
                        this.context,
                        R.color.style_default_calendar_bg_gradient_start
                    )
                )
                this.binding.tvTitle.setTextColor(
                    ColorHelper.getColor(
                        this.context,
                        R.color.style_default_calendar_bg_gradient_start
                    )
                )
                // Both icons take the same color as the two texts.
                TopicStyleHelper.tintImageView(
                    this.context,
                    this.binding.ivBack,
                    R.color.style_default_calendar_bg_gradient_start
                )
                TopicStyleHelper.tintImageView(
                    this.context,
                    this.binding.ivTitle,
                    R.color.style_default_calendar_bg_gradient_start
                )
            }
            TOPIC.Darker -> {
                this.binding.clRoot.setBackgroundResource(R.drawable.gradient_square_darker)
                this.binding.tvDescription.setTextColor(
                    ColorHelper.getColor(
                        this.context,
                        R.color.style_darker_calendar_bg_gradient_start
                    )
                )
                this.binding.tvTitle.setTextColor(
                    ColorHelper.getColor(
                        this.context,
                        R.color.style_darker_calendar_bg_gradient_start
                    )
                )
                TopicStyleHelper.tintImageView(
                    this.context,
                    this.binding.ivBack,
                    R.color.style_darker_calendar_bg_gradient_start
                )
                TopicStyleHelper.tintImageView(
                    this.context,
                    this.binding.ivTitle,
                    R.color.style_darker_calendar_bg_gradient_start
                )
            }
            else -> {}
        }
    }
}
