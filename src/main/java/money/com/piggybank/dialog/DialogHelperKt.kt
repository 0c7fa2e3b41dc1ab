/*
 * Builds a styled notice message and shows it in a one-button dialog. The message has an enlarged
 * bold title, a plain body paragraph, and an enlarged bold trailing line. That line ends in a
 * coloured, underlined clickable label that opens the notice page in a viewer. The dialog's result
 * is passed on to the optional callback.
 */
package money.com.piggybank.dialog

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.View
import money.com.piggybank.R
import androidx.core.content.ContextCompat

object DialogHelperKt {
    @JvmStatic
    fun showILeoServiceNoticeDialog(context: Context, callback: DialogHelper.ResultCallback?) {
        // The link opens from the clicked view's own context. runCatching swallows any failure
        // from startActivity, such as no app being able to handle the URI, so a tap never crashes
        // the dialog.
        val onClick: (View) -> Unit = {
            val context = it.context
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://notice.example/zh_TW/1565696401732")
            )
            runCatching { context.startActivity(intent) }
        }
        val messageBuilder = SpannableStringBuilder()
        val boldStyle = StyleSpan(Typeface.BOLD)

        // Each span's start is recorded before its text is appended, so that setSpan covers
        // exactly that appended range. Here the title gets both the 1.2x size span and the bold
        // span.
        var boldStart = messageBuilder.length
        val titleSize = RelativeSizeSpan(1.2f)
        var sizeStart = messageBuilder.length
        messageBuilder.append("範例金庫")
        messageBuilder.setSpan(titleSize, sizeStart, messageBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        messageBuilder.setSpan(boldStyle, boldStart, messageBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        messageBuilder.append("夢想帳戶活儲優惠專案(30萬元享1.2%優利)於2022/12/31屆期。自2023/1/1起，用戶將無法透過「存錢小豬公」APP執行「新臺幣自己存夢想存錢計畫」作業，相關功能將改由Nova APP提供，不影響用戶原有計畫之相關紀錄及內容。")

        // The size and bold starts are taken before the lead-in words, while the underline and
        // colour starts are taken after them. The whole trailing line is therefore bold and
        // enlarged, but only the clickable label is underlined and coloured.
        val linkSize = RelativeSizeSpan(1.2f)
        sizeStart = messageBuilder.length
        val linkBold = StyleSpan(Typeface.BOLD)
        boldStart = messageBuilder.length
        messageBuilder.append("詳細可見 ")
        val underline = UnderlineSpan()
        val underlineStart = messageBuilder.length
        val colorSpan = ForegroundColorSpan(ContextCompat.getColor(context, R.color.iLeoServiceColor))
        val colorStart = messageBuilder.length
        SpanHelper.appendClickable(messageBuilder, onClick) { it.append("範例金庫公告") }
        messageBuilder.setSpan(colorSpan, colorStart, messageBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        messageBuilder.setSpan(underline, underlineStart, messageBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        messageBuilder.setSpan(linkBold, boldStart, messageBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        messageBuilder.setSpan(linkSize, sizeStart, messageBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // SpannedString makes an immutable copy of the builder. The callback is wrapped so that a
        // null callback simply drops the result.
        DialogHelper.showOneOptionDialog(
            context,
            "訊息通知",
            SpannedString(messageBuilder),
            "確認",
            DialogHelper.ResultCallback { callback?.onResult(it) }
        )
    }
}
