/*
 * Extends MomentFile with the membership, creation time, an int duration and the image and moment
 * ids.
 */
package nl.alvinor.socie.model.moments;

import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.MomentFile;

import org.joda.time.DateTime;

public class MomentsMediaResponse extends MomentFile {

	private static final long serialVersionUID = 4981354653725500524L;

	public AppendedMembership appendedMembership;
	public DateTime created;
	/**
	 * A primitive int, so it reads 0 when not set, not null.
	 */
	public int duration;
	public String image_id;
	public String moment_id;
}
