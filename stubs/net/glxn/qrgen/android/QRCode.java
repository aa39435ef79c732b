// Stand-in for QRGen's net.glxn.qrgen.android.QRCode (QRGen is not served here): the builder members the
// share screen calls, handing the encoding on to zxing core's QRCodeWriter.
package net.glxn.qrgen.android;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

public class QRCode {
    private static final int SIZE = 125;

    private final String text;
    private final Map<EncodeHintType, Object> hints = new HashMap<>();

    protected QRCode(String text) {
        this.text = text;
    }

    public static QRCode from(String text) {
        return new QRCode(text);
    }

    public String getText() {
        return text;
    }

    public QRCode withHint(EncodeHintType hintType, Object value) {
        hints.put(hintType, value);
        return this;
    }

    /** Encodes text as a 125 x 125 QR matrix with the hints given so far. */
    public BitMatrix createMatrix(String text) throws WriterException {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
    }
}
