/*
 * A circular image view that attaches a click listener in both constructors and can show an avatar
 * from a URL, falling back to a local drawable resource.
 */
package money.com.piggybank.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.bumptech.glide.Glide;

import app.support.SupportUtils;

public class AvatarView extends CircleImageView {

    public AvatarView(Context context) {
        super(context);
        logCall("public AvatarView(Context context) {");
        init2(context);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        logCall("public AvatarView(Context context, AttributeSet attrs) {");
        init2(context);
    }

    public final void init2(Context context) {
        logCall("private void init(Context context) {");
        setOnClickListener(view -> onAvatarClick(view));
    }

    public static void logCall(String msg) {
    }

    public static void onAvatarClick(View view) {
    }

    public void setAvatarUrl2(String url, int defaultResource) {
        logCall("public void setAvatarUrl(String url) {");
        // TextUtils.isEmpty is true for both null and "", so a missing URL shows defaultResource
        // directly instead of starting a Glide request.
        if (TextUtils.isEmpty(url)) {
            setImageResource(defaultResource);
        } else {
            // Relative URLs are resolved through SupportUtils before loading, and defaultResource
            // stays visible as the placeholder until Glide delivers the image.
            Glide.with(getContext()).load(SupportUtils.toAbsoluteUrl(url)).placeholder(defaultResource).into(this);
        }
    }
}
