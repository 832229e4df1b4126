/*
 * Serializable bag of per-module settings that mixes public fields, read and written directly,
 * with private fields behind accessors. It covers posting and adding rights, which sections and
 * widgets are hidden, labels and ordering, charge limits, reservation texts and display options.
 * Only getDaysVisible adds logic, turning an unset value into zero; every other accessor returns
 * or stores its field as is.
 */
package nl.alvinor.socie.model.nested;

import java.io.Serializable;
import java.util.List;

import nl.alvinor.socie.model.ObjectId;

public class ModulePreferences implements Serializable {

	private static final long        serialVersionUID = -165744970728259630L;

	/**
	 * List of group ids, null until assigned and stored exactly as given.
	 */
	public  List<ObjectId>           canPostGroups;
	/**
	 * One of ADMINS, DISABLED, EVERYONE or GROUPS, or null when unset.
	 */
	public  ModulePreferencesCanAdd  canAdd;
	public  boolean                  canUserPost;
	public  boolean                  canUserPin;
	public  boolean                  canAddGroups;
	public  boolean                  canAddAlbums;
	/**
	 * A Boolean rather than boolean, so it can be null as well as true or false; callers must
	 * handle null before unboxing.
	 */
	public  Boolean                  canComment;
	public  boolean                  hideHiddenProfiles;
	private boolean                  isMembershipEditable;
	private boolean                  isMembershipEditableBySuperior;
	/**
	 * These hiding flags are primitives that default to false when not set.
	 */
	public  boolean                  isDistrictsHidden;
	public  boolean                  isCirclesHidden;
	public  boolean                  isGroupsHidden;
	public  boolean                  isMembersHidden;
	public  boolean                  isDatesHidden;
	public  boolean                  isWidgetCourtStatusHidden;
	public  boolean                  isWidgetTennisBuddyHidden;
	/**
	 * groupBy is a public field while orderBy sits behind getOrderBy and setOrderBy; both are free
	 * strings with no checks.
	 */
	public String  groupBy;
	private String orderBy;
	public String  districtsName;
	public String  circlesName;
	public String  groupsName;
	public String  membersName;
	public boolean showChurchState;
	public boolean showMembersOnSearch;

	/**
	 * The public Mollie limits sit beside the private chargeMinimal, chargeMaximum and
	 * chargeDefault; all are Integers that stay null when not provided, so unboxing one without a
	 * check throws NullPointerException.
	 */
	public Integer chargeMinimalMollie;
	public Integer chargeMaximumMollie;
	private Integer                  chargeMinimal;
	private Integer                  chargeMaximum;
	private Integer                  chargeDefault;
	private boolean                  canAddIban;
	private boolean                  showAge;
	private boolean                  hideUrlExternal;
	private boolean                  openUrlExternal;
	/**
	 * Null here is read as zero by getDaysVisible.
	 */
	private Integer                  daysVisible;
	private boolean                  reservationDetailsVisible;
	/**
	 * Title and content texts kept as given, null when unset.
	 */
	private String                   reservationConfirmTitle;
	private String                   reservationConfirmContent;
	public  String  widgetTennisBuddyName;
	/**
	 * Free text, not an enum, so any value is accepted.
	 */
	private String                   visibleStatus;
	private boolean                  hideMembershipAvatars;
	private boolean                  hideShortCourtNames;
	public String  subLabel;
	private String                   phone;
	/**
	 * Stored as text, not as a date type, and returned unchanged.
	 */
	private String                   birthDate;
	private String                   url;
	private boolean                  isPublishDateHidden;
	/**
	 * Kept as a plain string; nothing here checks it against day names.
	 */
	private String                   firstWeekDay;


	public boolean isMembershipEditable() {

		return this.isMembershipEditable;
	}


	/**
	 * The Boolean argument is unboxed into a primitive field, so passing null throws
	 * NullPointerException.
	 */
	public void setMembershipEditable(final Boolean membershipEditable) {

		this.isMembershipEditable = membershipEditable;
	}


	public boolean isMembershipEditableBySuperior() {

		return this.isMembershipEditableBySuperior;
	}


	public void setMembershipEditableBySuperior(final boolean membershipEditableBySuperior) {

		this.isMembershipEditableBySuperior = membershipEditableBySuperior;
	}


	public String getOrderBy() {

		return this.orderBy;
	}


	public void setOrderBy(final String orderBy) {

		this.orderBy = orderBy;
	}


	public String getUrl() {

		return this.url;
	}


	public void setUrl(final String url) {

		this.url = url;
	}


	public String getBirthDate() {

		return this.birthDate;
	}


	public void setBirthDate(final String birthDate) {

		this.birthDate = birthDate;
	}


	public String getVisibleStatus() {

		return this.visibleStatus;
	}


	public void setVisibleStatus(final String visibleStatus) {

		this.visibleStatus = visibleStatus;
	}


	public String getFirstWeekDay() {

		return this.firstWeekDay;
	}


	public void setFirstWeekDay(final String firstWeekDay) {

		this.firstWeekDay = firstWeekDay;
	}


	public String getPhone() {

		return this.phone;
	}


	public void setPhone(final String phone) {

		this.phone = phone;
	}


	public boolean canAddIban() {

		return this.canAddIban;
	}


	public void setCanAddIban(final boolean canAddIban) {

		this.canAddIban = canAddIban;
	}


	public boolean hideMembershipAvatars() {

		return this.hideMembershipAvatars;
	}


	/**
	 * The setter shares the getter's name and differs only by its boolean parameter, so the two
	 * are overloads.
	 */
	public void hideMembershipAvatars(final boolean hideMembershipAvatars) {

		this.hideMembershipAvatars = hideMembershipAvatars;
	}


	public boolean hideShortCourtNames() {

		return this.hideShortCourtNames;
	}


	/**
	 * Overloaded setter, built the same way as hideMembershipAvatars.
	 */
	public void hideShortCourtNames(final boolean hideShortCourtNames) {

		this.hideShortCourtNames = hideShortCourtNames;
	}


	public boolean isReservationDetailsVisible() {

		return this.reservationDetailsVisible;
	}


	public void setReservationDetailsVisible(final boolean reservationDetailsVisible) {

		this.reservationDetailsVisible = reservationDetailsVisible;
	}


	public Integer getChargeMinimal() {

		return this.chargeMinimal;
	}


	public void setChargeMinimal(final Integer chargeMinimal) {

		this.chargeMinimal = chargeMinimal;
	}


	public Integer getChargeMaximum() {

		return this.chargeMaximum;
	}


	public void setChargeMaximum(final Integer chargeMaximum) {

		this.chargeMaximum = chargeMaximum;
	}


	public Integer getChargeDefault() {

		return this.chargeDefault;
	}


	public void setChargeDefault(final Integer chargeDefault) {

		this.chargeDefault = chargeDefault;
	}


	public Integer getDaysVisible() {

		// Unboxes to zero when nothing was set: unset gives 0, a stored 7 gives 7.
		return this.daysVisible == null ? 0 : this.daysVisible;
	}


	public void setDaysVisible(final Integer daysVisible) {

		this.daysVisible = daysVisible;
	}


	public boolean openUrlExternal() {

		return this.openUrlExternal;
	}


	public void setOpenUrlExternal(final boolean openUrlExternal) {

		this.openUrlExternal = openUrlExternal;
	}


	public boolean hideUrlExternal() {

		return this.hideUrlExternal;
	}


	public void setHideUrlExternal(final boolean hideUrlExternal) {

		this.hideUrlExternal = hideUrlExternal;
	}


	public boolean showAge() {

		return this.showAge;
	}


	public void setShowAge(final boolean showAge) {

		this.showAge = showAge;
	}


	public boolean isPublishDateHidden() {

		return this.isPublishDateHidden;
	}


	public void setPublishDateHidden(final boolean isPublishDateHidden) {

		this.isPublishDateHidden = isPublishDateHidden;
	}


	public String getReservationConfirmTitle() {

		return this.reservationConfirmTitle;
	}


	public void setReservationConfirmTitle(final String reservationConfirmTitle) {

		this.reservationConfirmTitle = reservationConfirmTitle;
	}


	public String getReservationConfirmContent() {

		return this.reservationConfirmContent;
	}


	public void setReservationConfirmContent(final String reservationConfirmContent) {

		this.reservationConfirmContent = reservationConfirmContent;
	}
}
