/*
 * Turns text into a QR code bit matrix using the ZXing encoder. encode checks its arguments, reads
 * the error-correction level and the margin from the hints, and has Encoder build the module grid.
 * renderMatrix then scales that grid by a whole-number factor and centres it in the requested
 * size. Only QR_CODE is accepted.
 */
package app.qrcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.util.Map;

public final class QrCodeWriter implements Writer {

    public static BitMatrix renderMatrix(QRCode code, int width, int height, int quietZone) {
        ByteMatrix matrix = code.getMatrix();
        // A QRCode without a matrix has nothing to draw, so this fails at once instead of failing
        // further down.
        if (matrix == null) {
            throw new IllegalStateException();
        }
        // 初始宽高
        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        // The quiet zone is added on both sides, hence the shift left by one, which doubles it.
        int deviationWidth = matrixWidth + (quietZone << 1);
        int deviationHeight = matrixHeight + (quietZone << 1);
        // 输出宽高
        int outputWidth = Math.max(width, deviationWidth);
        // Requested sizes below the code plus its margin are raised to that minimum, so a width or
        // height of 0 gives the smallest output.
        int outputHeight = Math.max(height, deviationHeight);
        // 放大倍数
        int multiple = Math.min(outputWidth / deviationWidth, outputHeight / deviationHeight);
        // 计算偏移量
        int leftPadding = (outputWidth - (matrixWidth * multiple)) / 2;
        // Example: a 21 by 21 matrix with quietZone 4 needs 29. For a 200 by 200 request, multiple
        // is min(200/29, 200/29) = 6, and each padding is (200 - 126) / 2 = 37. The code is
        // centred, and any leftover pixels widen the margin beyond the quiet zone.
        int topPadding = (outputHeight - (matrixHeight * multiple)) / 2;
        // 输出的Matrix
        BitMatrix output = new BitMatrix(outputWidth, outputHeight);
        // 从输入矩阵绘制到输出矩阵
        for (int matrixY = 0, outputY = topPadding; matrixY < matrixHeight; matrixY++, outputY += multiple) {
            for (int matrixX = 0, outputX = leftPadding; matrixX < matrixWidth; matrixX++, outputX += multiple) {
                if (matrix.get(matrixX, matrixY) == 1) {
                    // Each dark module becomes a multiple by multiple square of set bits; light
                    // modules stay unset because a new BitMatrix starts all clear.
                    output.setRegion(outputX, outputY, multiple, multiple);
                }
            }
        }
        return output;
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        // Passes null hints, so the defaults below apply: level L and a four-module margin.
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) throws WriterException {
        // If contents is null, this call throws a NullPointerException rather than the message
        // below.
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }
        if (format != BarcodeFormat.QR_CODE) {
            throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
        }
        // Zero is allowed and means the minimum size; only negative values are rejected.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Requested dimensions are too small: " + width + 'x' + height);
        }
        ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;
        int quietZone = 4;
        if (hints != null) {
            if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                // Hints are read through toString, so either the enum constant or its name as a
                // string works; an unknown name makes valueOf throw IllegalArgumentException.
                errorCorrectionLevel = ErrorCorrectionLevel.valueOf(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
            }
            if (hints.containsKey(EncodeHintType.MARGIN)) {
                // A non-numeric margin value makes Integer.parseInt throw NumberFormatException.
                quietZone = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
            }
        }
        // The same hints map is passed on to Encoder, so any other keys it reads also take effect.
        QRCode code = Encoder.encode(contents, errorCorrectionLevel, hints);
        return renderMatrix(code, width, height, quietZone);
    }

}
