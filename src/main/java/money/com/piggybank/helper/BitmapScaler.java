package money.com.piggybank.helper;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapScaler {

    /**
     * Width and height scale independently, so the aspect ratio is not kept. For example, 200x100
     * to 100x100 gives factors 0.5 and 1.0. The last createBitmap argument turns on filtering.
     */
    public static Bitmap scaleBitmap2(Bitmap pic, int desiredW,
                                      int desiredH) {
        logDebug("public static Bitmap scaleBitmap(Bitmap bitmap,int w,int h) {");

        Bitmap bitmapOrg = pic;
		/*Get WIDTH and height of given bitmap*/
        int width = bitmapOrg.getWidth();
        int height = bitmapOrg.getHeight();

        int newWidth = desiredW;
        int newHeight = desiredH;

		/*calculate _SCALE WIDHT and HEIHT*/
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

		/*create matrix for matrix manipulation*/
        Matrix matrix = new Matrix();

		/*resize bitmap*/
        matrix.postScale(scaleWidth, scaleHeight);

		/*recreate the new Bitmap and set it back*/
        return Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix,
                true);
    }

    public static void logDebug(String msg) {
    }

}
