/*
 * Appends text to a SpannableStringBuilder and marks exactly that appended range as clickable.
 * Clicks are forwarded to a lambda that receives the clicked view. The public method delegates to
 * a private helper, which creates the span, runs the caller's append lambda, and then attaches the
 * span.
 */
package money.com.piggybank.dialog

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View

object SpanHelper {
    fun appendClickable(
        builder: SpannableStringBuilder,
        action: (View) -> Unit,
        appendText: (SpannableStringBuilder) -> Unit
    ): SpannableStringBuilder {
        return appendClickableSpan(builder, action, appendText)
    }

    private fun appendClickableSpan(
        builder: SpannableStringBuilder,
        action: (View) -> Unit,
        impl: (SpannableStringBuilder) -> Unit
    ): SpannableStringBuilder {
        val span = createClickableSpan(action)
        // The start is read before the append lambda runs, so the span covers only the text that
        // lambda adds. If the lambda adds nothing, the span is zero-length.
        val start = builder.length
        impl.invoke(builder)
        builder.setSpan(span, start, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return builder
    }

    private fun createClickableSpan(
        action: (View) -> Unit
    ): ClickableSpan {
        return object : ClickableSpan() {
            override fun onClick(widget: View) {
                action.invoke(widget)
            }
        }
    }
}
