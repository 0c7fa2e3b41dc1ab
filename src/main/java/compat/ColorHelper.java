/*
 * Thin static wrappers over ContextCompat, so callers read colour and drawable resources the same
 * way on every API level.
 */
package compat;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Reads colour and drawable resources on every API level.
 */
public class ColorHelper {

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static Drawable getDrawable(Context context, int drawableRes) {
        // ContextCompat marks the returned drawable as nullable.
        return ContextCompat.getDrawable(context, drawableRes);
    }
}
