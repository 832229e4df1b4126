package nl.alvinor.socie.model;

/**
 * Result of a QR code check: whether the code is valid, plus a message.
 */
public class AllUnitedQrCodeCheck {
    private boolean isValid;
    private String message;

    public boolean isValid() {
        return isValid;
    }

    public String getMessage() {
        return message;
    }
}
