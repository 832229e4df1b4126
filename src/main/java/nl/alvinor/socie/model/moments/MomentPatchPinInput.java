/*
 * Holds only the pin flag, a primitive that is false unless set.
 */
package nl.alvinor.socie.model.moments;

public class MomentPatchPinInput {
	public boolean isPinned;
}
