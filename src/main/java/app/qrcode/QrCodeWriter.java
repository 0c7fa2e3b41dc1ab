package app.qrcode;

import cb.c_2;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Map;

import sa.f_2;

import va.b_2;

public final class QrCodeWriter implements f_2 {

    public static b_2 renderMatrix(cb.f_2 code, int width, int height, int quietZone) {
        cb.b_2 matrix = code.a();
        if (matrix == null) {
            throw new IllegalStateException();
        }
        // 初始宽高
        int matrixWidth = matrix.e();
        int matrixHeight = matrix.d();
        int deviationWidth = matrixWidth + (quietZone << 1);
        int deviationHeight = matrixHeight + (quietZone << 1);
        // 输出宽高
        int outputWidth = Math.max(width, deviationWidth);
        int outputHeight = Math.max(height, deviationHeight);
        // 放大倍数
        int multiple = Math.min(outputWidth / deviationWidth, outputHeight / deviationHeight);
        // 计算偏移量
        int leftPadding = (outputWidth - (matrixWidth * multiple)) / 2;
        int topPadding = (outputHeight - (matrixHeight * multiple)) / 2;
        // 输出的Matrix
        b_2 output = new b_2(outputWidth, outputHeight);
        // 从输入矩阵绘制到输出矩阵
        for (int matrixY = 0, outputY = topPadding; matrixY < matrixHeight; matrixY++, outputY += multiple) {
            for (int matrixX = 0, outputX = leftPadding; matrixX < matrixWidth; matrixX++, outputX += multiple) {
                if (matrix.b(matrixX, matrixY) == 1) {
                    output.l(outputX, outputY, multiple, multiple);
                }
            }
        }
        return output;
    }

    @Override
    public b_2 a(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) throws WriterException {
        // Null contents throw NullPointerException here, before the format check runs.
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }
        if (format != BarcodeFormat.QR_CODE) {
            throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
        }
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Requested dimensions are too small: " + width + 'x' + height);
        }
        ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;
        int quietZone = 4;
        if (hints != null) {
            if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                // The hint's string form must be an ErrorCorrectionLevel name, or valueOf throws
                // IllegalArgumentException.
                errorCorrectionLevel = ErrorCorrectionLevel.valueOf(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
            }
            if (hints.containsKey(EncodeHintType.MARGIN)) {
                // The margin hint is read from its string form, so a non-numeric value throws
                // NumberFormatException.
                quietZone = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
            }
        }
        cb.f_2 code = c_2.n(contents, errorCorrectionLevel, hints);
        return renderMatrix(code, width, height, quietZone);
    }

}
