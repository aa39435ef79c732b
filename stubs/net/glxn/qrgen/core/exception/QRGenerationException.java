// Stand-in for QRGen's net.glxn.qrgen.core.exception.QRGenerationException (QRGen is not served here).
package net.glxn.qrgen.core.exception;

public class QRGenerationException extends RuntimeException {
    public QRGenerationException(Throwable cause) {
        super(cause);
    }
}
