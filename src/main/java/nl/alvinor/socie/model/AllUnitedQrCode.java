/*
 * Holds a QR scan string and a failure message, plus flags for whether the code may be shown and
 * whether it may be scanned.
 */
package nl.alvinor.socie.model;

public class AllUnitedQrCode {
    private String scanString;
    private String failMessage;
    private boolean showQrCode;
    public boolean canScanQrCode;

    public String getScanString() {
        return scanString;
    }

    public void setScanString(String scanString) {
        this.scanString = scanString;
    }

    public String getFailMessage() {
        return failMessage;
    }

    public void setFailMessage(String failMessage) {
        this.failMessage = failMessage;
    }

    /**
     * This getter has no is prefix, and showQrCode has no setter.
     */
    public boolean showQrCode() {
        return showQrCode;
    }
}
