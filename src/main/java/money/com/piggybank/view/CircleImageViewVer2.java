/*
 * Draws its image as a circle: onDraw takes the drawable's bitmap, crops the centred square,
 * scales it to the view's width, then masks it with a circle before drawing. A non-null drawable
 * must be a BitmapDrawable because of the cast. The shared paint carries the mask mode out of
 * makeCircle, so onDraw resets it first.
 */
package money.com.piggybank.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.AppCompatImageView;

public class CircleImageViewVer2 extends AppCompatImageView {

    public Paint paint = new Paint();

    public CircleImageViewVer2(Context context) {
        super(context);
    }

    /**
     * For a 300x200 source the square side is 200, cropW is 50 and cropH is 0, so the middle
     * 200x200 is kept.
     */
    public final Bitmap centerCrop(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();

        int newWidth = width > height ? height : width;

        int newHeight = width > height ? height : width;

        int cropW = (width - newWidth) / 2;
        int cropH = (height - newHeight) / 2;

        return scaleToWidth(Bitmap.createBitmap(source, cropW, cropH, newWidth, newHeight, null, false));
    }

    public final Bitmap scaleToWidth(Bitmap image) {
        int width = getWidth();

        // A 100-pixel-wide view with a 200-pixel image gives a ratio of 0.5, halving both sides.
        float ratio = (float) width / (float) image.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);

        return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
    }

    public final Bitmap makeCircle(Bitmap bitmap, int strokeWidth) {
        // 設定爲正方形
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(output);

        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // 圓框的顏色
        paint.setColor(0xff424242);
        // 圓半徑改正方形邊長的一半
        float halfWidth = bitmap.getWidth() / 2;
        // 繪製圓，參數：圓心座標、半徑(邊長/2)、paint
        canvas.drawCircle(halfWidth, halfWidth, halfWidth, paint);

        // SRC_IN keeps bitmap pixels only where the opaque circle was drawn, leaving the corners
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(bitmap, src, src, paint);

        return output;
    }

    @Override
    public void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();

        if (null != drawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            bitmap = centerCrop(bitmap);
            bitmap = makeCircle(bitmap, 14);

            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // Clears the SRC_IN mode that makeCircle left on paint; otherwise drawing onto the
            // view canvas would also be masked against what is already there.
            paint.reset();
            canvas.drawBitmap(bitmap, src, src, paint);
        } else {
            super.onDraw(canvas);
        }
    }
}
