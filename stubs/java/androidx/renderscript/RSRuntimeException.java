/*
 * Stand-in for androidx.renderscript.RSRuntimeException (RenderScript support library): the error a
 * RenderScript call throws.
 */
package androidx.renderscript;

public class RSRuntimeException extends RuntimeException {

    public RSRuntimeException(String message) {
        super(message);
    }
}
