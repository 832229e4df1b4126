/*
 * Serializable settings for a tennis announcement widget: whether it is enabled, whether it is
 * open and whether that state was set by hand, its KeyId groups, the texts for the open and closed
 * states, and the last change time.
 */
package nl.alvinor.socie.model.nested;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class ModuleAnnouncementWidgetTennis implements Serializable {

	private static final long serialVersionUID = -3374714687891915373L;

	private boolean           isEnabled;
	private boolean           isOpened;
	/**
	 * Stored apart from isOpened, so the open state and whether it was set manually are read
	 * independently.
	 */
	private boolean           isOpenedManually;
	private List<KeyId>       groups;
	private String            textOpen;
	private String            textClosed;
	private Date              modified;


	public boolean isEnabled() {

		return this.isEnabled;
	}


	public void setEnabled(final boolean enabled) {

		this.isEnabled = enabled;
	}


	public boolean isOpened() {

		return this.isOpened;
	}


	public void setOpened(final boolean opened) {

		this.isOpened = opened;
	}


	public boolean isOpenedManually() {

		return this.isOpenedManually;
	}


	public void setOpenedManually(final boolean openedManually) {

		this.isOpenedManually = openedManually;
	}


	public List<KeyId> getGroups() {

		return this.groups;
	}


	/**
	 * Stores the given list itself, so later changes to it by the caller show through getGroups.
	 */
	public void setGroups(final List<KeyId> groups) {

		this.groups = groups;
	}


	public String getTextOpen() {

		return this.textOpen;
	}


	public void setTextOpen(final String textOpen) {

		this.textOpen = textOpen;
	}


	public String getTextClosed() {

		return this.textClosed;
	}


	public void setTextClosed(final String textClosed) {

		this.textClosed = textClosed;
	}


	public Date getModified() {

		return this.modified;
	}


	public void setModified(final Date modified) {

		this.modified = modified;
	}
}
