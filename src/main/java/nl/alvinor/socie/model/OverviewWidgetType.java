/*
 * Lists the known overview widget types, each tied to its string value, with MODULE_WIDGET_TYPES
 * picking out a subset. The strings live in the nested Constants class so that annotations, such
 * as the JsonSubTypes list on OverviewWidgetResponse, can reference them.
 */
package nl.alvinor.socie.model;

import java.util.Arrays;
import java.util.List;

enum OverviewWidgetType {
  NEWS(Constants.NEWS_VALUE),
  DOCUMENTS(Constants.DOCUMENTS_VALUE),
  ALBUMS(Constants.ALBUMS_VALUE),
  MOMENTS(Constants.MOMENTS_VALUE),
  SOCIAL_MEDIA(Constants.SOCIAL_MEDIA_VALUE),
  EVENTS(Constants.EVENTS_VALUE),
  ACTION_MENU(Constants.ACTION_MENU_VALUE),
  IMAGE(Constants.IMAGE_VALUE),
  EVENTS_NOW(Constants.EVENTS_NOW_VALUE),
  MESSAGE(Constants.MESSAGE_VALUE),
  EVENTS_REGISTER(Constants.EVENTS_REGISTER_VALUE),
  SPONSOR(Constants.SPONSOR_VALUE),
  ALLUNITED_TENNIS_COURT_STATUS(Constants.ALLUNITED_TENNIS_COURT_STATUS_VALUE),
  /**
   * The constant name matches its value "ALLUNITED_FAVORITE_TEAMS", though the Constants field is
   * named ALLUNITED_TEAMS_VALUE.
   */
  ALLUNITED_FAVORITE_TEAMS(Constants.ALLUNITED_TEAMS_VALUE),
  PRIMARY_GROUPS(Constants.PRIMARY_GROUPS_VALUE),
  GROUPS(Constants.GROUPS_VALUE);

  /**
   * Nine of the sixteen types. ACTION_MENU, IMAGE, EVENTS_NOW, MESSAGE, EVENTS_REGISTER,
   * ALLUNITED_TENNIS_COURT_STATUS and PRIMARY_GROUPS are left out. Arrays.asList gives a
   * fixed-size list: add or remove throws, while set still writes through.
   */
  public static final List<OverviewWidgetType> MODULE_WIDGET_TYPES = Arrays.asList(
      NEWS, DOCUMENTS, ALBUMS, MOMENTS, SOCIAL_MEDIA, EVENTS, SPONSOR, ALLUNITED_FAVORITE_TEAMS, GROUPS
  );

  private final String value;

  OverviewWidgetType(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  /**
   * Its static final String fields are compile-time constants usable inside annotations, which an
   * enum constant's value field is not.
   */
  static class Constants {

    public static final String NEWS_VALUE = "NEWS";
    public static final String DOCUMENTS_VALUE = "DOCUMENTS";
    public static final String ALBUMS_VALUE = "ALBUMS";
    public static final String MOMENTS_VALUE = "MOMENTS";
    public static final String SOCIAL_MEDIA_VALUE = "SOCIAL_MEDIA";
    public static final String EVENTS_VALUE = "EVENTS";
    public static final String ACTION_MENU_VALUE = "ACTION_MENU";
    public static final String IMAGE_VALUE = "IMAGE";
    public static final String EVENTS_NOW_VALUE = "EVENTS_NOW";
    public static final String MESSAGE_VALUE = "MESSAGE";
    public static final String EVENTS_REGISTER_VALUE = "EVENTS_REGISTER";
    public static final String SPONSOR_VALUE = "SPONSOR";
    public static final String ALLUNITED_TENNIS_COURT_STATUS_VALUE = "ALLUNITED_TENNIS_COURT_STATUS";
    public static final String ALLUNITED_TEAMS_VALUE = "ALLUNITED_FAVORITE_TEAMS";
    public static final String PRIMARY_GROUPS_VALUE = "PRIMARY_GROUPS";
    public static final String GROUPS_VALUE = "GROUPS";
  }

}
