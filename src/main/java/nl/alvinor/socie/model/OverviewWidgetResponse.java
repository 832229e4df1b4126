/*
 * Base payload for an overview widget, holding title, module id and position. Jackson picks the
 * concrete subclass from a "type" property. Each registered subtype name comes from
 * OverviewWidgetType.Constants, so the names and the enum values are defined in one place.
 */
package nl.alvinor.socie.model;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

/**
 * With use NAME, the "type" value must equal a registered name: "PRIMARY_GROUPS" yields
 * PrimaryGroupsWidgetResponse. When type is absent or matches no name, defaultImpl makes Jackson
 * build this base class, which keeps only title, module_id and orderNumber.
 */
@JsonTypeInfo(defaultImpl = OverviewWidgetResponse.class, use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
    // Annotation values must be compile-time constants, which is why the Constants strings are
    // used here and not the enum's getValue().
    @JsonSubTypes.Type(value = NewsWidgetResponse.class, name = OverviewWidgetType.Constants.NEWS_VALUE),
    @JsonSubTypes.Type(value = DocumentsWidgetResponse.class, name = OverviewWidgetType.Constants.DOCUMENTS_VALUE),
    @JsonSubTypes.Type(value = AlbumsWidgetResponse.class, name = OverviewWidgetType.Constants.ALBUMS_VALUE),
    @JsonSubTypes.Type(value = MomentsWidgetResponse.class, name = OverviewWidgetType.Constants.MOMENTS_VALUE),
    @JsonSubTypes.Type(value = SocialMediaWidgetResponse.class, name = OverviewWidgetType.Constants.SOCIAL_MEDIA_VALUE),
    @JsonSubTypes.Type(value = EventsWidgetResponse.class, name = OverviewWidgetType.Constants.EVENTS_VALUE),
    @JsonSubTypes.Type(value = ActionMenuWidgetResponse.class, name = OverviewWidgetType.Constants.ACTION_MENU_VALUE),
    @JsonSubTypes.Type(value = ImageWidgetResponse.class, name = OverviewWidgetType.Constants.IMAGE_VALUE),
    @JsonSubTypes.Type(value = EventsNowWidgetResponse.class, name = OverviewWidgetType.Constants.EVENTS_NOW_VALUE),
    @JsonSubTypes.Type(value = MessageWidgetResponse.class, name = OverviewWidgetType.Constants.MESSAGE_VALUE),
    @JsonSubTypes.Type(value = EventsRegisterWidgetResponse.class, name = OverviewWidgetType.Constants.EVENTS_REGISTER_VALUE),
    @JsonSubTypes.Type(value = SponsorWidgetResponse.class, name = OverviewWidgetType.Constants.SPONSOR_VALUE),
    @JsonSubTypes.Type(value = AllUnitedTennisCourtWidgetResponse.class, name = OverviewWidgetType.Constants.ALLUNITED_TENNIS_COURT_STATUS_VALUE),
    @JsonSubTypes.Type(value = AllUnitedTeamsWidgetResponse.class, name = OverviewWidgetType.Constants.ALLUNITED_TEAMS_VALUE),
    @JsonSubTypes.Type(value = PrimaryGroupsWidgetResponse.class, name = OverviewWidgetType.Constants.PRIMARY_GROUPS_VALUE),
    @JsonSubTypes.Type(value = GroupsWidgetResponse.class, name = OverviewWidgetType.Constants.GROUPS_VALUE),
})
public class OverviewWidgetResponse implements Serializable {

  public String title;
  public String module_id;
  // Primitive int, so a missing orderNumber reads as 0.
  public int orderNumber;

}
