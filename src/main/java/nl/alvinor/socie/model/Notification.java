/*
 * Carries one notification as plain public fields: the message, its community, optional images and
 * a nested reference describing what the notification points at. The send time is stored as a
 * java.util.Date and exposed as a Joda DateTime through getSendDate.
 */
package nl.alvinor.socie.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import nl.alvinor.socie.model.nested.KeyId;

import org.joda.time.DateTime;

public class Notification implements Serializable {

  public String _id;
  public String community_id;
  public String message;
  public Date sendDate;
  public ObjectReference objectReference;
  public List<KeyId> images;

  /**
   * Wraps the stored Date in a new DateTime on each call, in the JVM's default time zone, and
   * returns null when no send date was set.
   */
  public DateTime getSendDate() {
    if (sendDate != null) {
      return new DateTime(sendDate);
    } else {
      return null;
    }
  }

  /**
   * Every reference field is optional, and nothing here checks which id fields are filled for a
   * given moduleType.
   */
  public static class ObjectReference implements Serializable {
    public ModuleType moduleType;
    public EventGroupMembershipCategory categoryType;
    public String postedInGroup_id;
    public AppendedGroup postedInAppendedGroup;
    public String parentSenderMembership_id;
    public AppendedMembership parentSenderAppendedMembership;
    public String senderMembership_id;
    public AppendedMembership senderAppendedMembership;
    public NotificationMessageKey messageKey;
    @Deprecated
    public String messageValue;
    public String contentEmoji;
    public String contentTitle;
    public String senderName;
    public String birthdayName;
    public String birthdayMembership_id;
    public AppendedMembership birthdayAppendedMembership;
    public String membership_id;
    public AppendedGroup appendedGroup;
    public String event_id;
    public String news_id;
    public String moduleName;
    public String comment_id;
    public String moment_id;
    public String document_id;
    public String photo_id;
    public String album_id;
    public String module_id;
    public String survey_id;
    public String group_id;
    public String page_id;
    public String donation_id;
  }
}
