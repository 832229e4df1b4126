/*
 * Turns a list of overview widget responses into RecyclerView rows, one row per response.
 * setWidgets filters and stores the list. getItemViewType maps each response's class to an int
 * code, onCreateViewHolder builds the matching widget view for that code, and onBindViewHolder
 * hands the response to the widgets that take one. Widgets that show inner lists all receive one
 * shared RecycledViewPool, and the sponsor widget receives the module id. Row ids come from each
 * response's order number, falling back to its hash code, so rows keep their views across full
 * refreshes.
 */
package nl.alvinor.socie.module.overview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.helper.EventHelper;
import nl.alvinor.socie.model.AlbumsWidgetResponse;
import nl.alvinor.socie.model.AllUnitedTeamsWidgetResponse;
import nl.alvinor.socie.model.AllUnitedTennisCourtWidgetResponse;
import nl.alvinor.socie.model.DocumentsWidgetResponse;
import nl.alvinor.socie.model.EventsNowWidgetResponse;
import nl.alvinor.socie.model.EventsRegisterWidgetResponse;
import nl.alvinor.socie.model.EventsWidgetResponse;
import nl.alvinor.socie.model.GroupsWidgetResponse;
import nl.alvinor.socie.model.ImageWidgetResponse;
import nl.alvinor.socie.model.MessageWidgetResponse;
import nl.alvinor.socie.model.MomentsWidgetResponse;
import nl.alvinor.socie.model.NewsWidgetResponse;
import nl.alvinor.socie.model.OverviewWidgetResponse;
import nl.alvinor.socie.model.PrimaryGroupsWidgetResponse;
import nl.alvinor.socie.model.SocialMediaWidgetResponse;
import nl.alvinor.socie.model.SponsorWidgetResponse;
import nl.alvinor.socie.module.groups.overview_widgets.GroupsWidget;
import nl.alvinor.socie.module.groups.overview_widgets.PrimaryGroupsWidget;

import org.joda.time.DateTime;

public final class OverviewWidgetsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Codes 1 to 15 match response classes from the model and groups packages, and 101 to 104
	 * match response classes nested in OverviewFragment. Every code must be distinct and nonzero,
	 * because 0 is what the base getItemViewType returns for an unknown class, and that value
	 * falls through to the empty holder.
	 */
	private static final int NEWS_WIDGET_VIEW_TYPE = 1;
	private static final int DOCUMENTS_WIDGET_VIEW_TYPE = 2;
	private static final int ALBUMS_WIDGET_VIEW_TYPE = 3;
	private static final int MOMENTS_WIDGET_VIEW_TYPE = 4;
	private static final int SOCIAL_MEDIA_WIDGET_VIEW_TYPE = 5;
	private static final int EVENTS_WIDGET_VIEW_TYPE = 6;
	static final int IMAGE_WIDGET_VIEW_TYPE = 7;
	static final int EVENTS_NOW_WIDGET_VIEW_TYPE = 8;
	static final int MESSAGE_WIDGET_VIEW_TYPE = 9;
	static final int EVENTS_REGISTER_WIDGET_VIEW_TYPE = 10;
	private static final int SPONSOR_WIDGET_VIEW_TYPE = 11;
	private static final int ALLUNITED_TENNIS_COURT_WIDGET_VIEW_TYPE = 12;
	private static final int ALLUNITED_TEAMS_WIDGET_VIEW_TYPE = 13;
	static final int PRIMARY_GROUPS_WIDGET_VIEW_TYPE = 14;
	private static final int GROUPS_WIDGET_VIEW_TYPE = 15;
	static final int PUSH_NOTIFICATION_WIDGET_VIEW_TYPE = 101;
	static final int NOTIFICATION_SETTINGS_WIDGET_VIEW_TYPE = 102;
	static final int AVATAR_WIDGET_VIEW_TYPE = 103;
	static final int APP_RATING_WIDGET_VIEW_TYPE = 104;
	/**
	 * Only the sponsor widget receives this id, and it receives it when the view is constructed.
	 */
	private final String moduleId;

	/**
	 * Backing list for every position-based callback. Only setWidgets changes its contents, and it
	 * is never handed out.
	 */
	private final List<OverviewWidgetResponse> widgets = new ArrayList<>();
	/**
	 * One pool is created per adapter and passed to every widget whose constructor takes a pool,
	 * so the views those widgets recycle can be shared among them instead of each widget keeping
	 * its own cache.
	 */
	private final RecyclerView.RecycledViewPool recycledViewPool;

	public OverviewWidgetsAdapter(final String moduleId) {
		// Stable ids let RecyclerView match rows across notifyDataSetChanged by their getItemId
		// values. RecyclerView only allows this flag to change before the adapter has observers,
		// which is why it is set in the constructor.
		setHasStableIds(true);

		this.moduleId = moduleId;

		recycledViewPool = new RecyclerView.RecycledViewPool();
	}

	/**
	 * Replaces the whole list, keeping the order given. An events widget is kept only when it
	 * carries an events array and EventHelper returns a count above zero for the cutoff below.
	 * Every other widget is kept as it is.
	 */
	public void setWidgets(final Iterable<OverviewWidgetResponse> widgets) {
		// Clearing first makes each call a full replacement rather than an append.
		this.widgets.clear();
		for (final OverviewWidgetResponse widget : widgets) {
			if (widget instanceof EventsWidgetResponse) {
				final EventsWidgetResponse eventsWidget = (EventsWidgetResponse) widget;
				// An events widget with a null array is dropped rather than shown empty.
				if (eventsWidget.events != null) {
					// The cutoff is midnight at the start of today in the default time zone, not
					// the current instant. For example, at 15:00 the cutoff is 00:00 of the same
					// day.
					final int upcomingEventCount = EventHelper.getCountAfterDateTime(Arrays.asList(eventsWidget.events), DateTime.now().withTimeAtStartOfDay());
					// A count of zero drops the widget, so no row is shown for it at all.
					if (upcomingEventCount > 0) {
						this.widgets.add(widget);
					}
				}
			} else {
				this.widgets.add(widget);
			}
		}

		// Size and types may change arbitrarily between calls, so a full refresh is signalled.
		// With stable ids, rows whose id survives can keep their views.
		notifyDataSetChanged();
	}

	/**
	 * Builds a fresh widget view for the code produced by getItemViewType. Widgets with inner
	 * lists take the shared pool, the sponsor widget takes the module id, and the rest take only
	 * the context.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
		final RecyclerView.ViewHolder holder;
		switch (viewType) {
			case NEWS_WIDGET_VIEW_TYPE: {
				final NewsWidget widget = new NewsWidget(parent.getContext(), recycledViewPool);
				holder = new NewsWidgetViewHolder(widget);
				break;
			}
			case DOCUMENTS_WIDGET_VIEW_TYPE: {
				final DocumentsWidget widget = new DocumentsWidget(parent.getContext(), recycledViewPool);
				holder = new DocumentsWidgetViewHolder(widget);
				break;
			}
			case ALBUMS_WIDGET_VIEW_TYPE: {
				final AlbumsWidget widget = new AlbumsWidget(parent.getContext(), recycledViewPool);
				holder = new AlbumsWidgetViewHolder(widget);
				break;
			}
			case MOMENTS_WIDGET_VIEW_TYPE: {
				final MomentsWidget widget = new MomentsWidget(parent.getContext(), recycledViewPool);
				holder = new MomentsWidgetViewHolder(widget);
				break;
			}
			case SOCIAL_MEDIA_WIDGET_VIEW_TYPE: {
				final SocialMediaWidget widget = new SocialMediaWidget(parent.getContext(), recycledViewPool);
				holder = new SocialMediaWidgetViewHolder(widget);
				break;
			}
			case EVENTS_WIDGET_VIEW_TYPE: {
				final EventsWidget widget = new EventsWidget(parent.getContext(), recycledViewPool);
				holder = new EventsWidgetViewHolder(widget);
				break;
			}
			case IMAGE_WIDGET_VIEW_TYPE: {
				final ImageWidget widget = new ImageWidget(parent.getContext());
				holder = new ImageWidgetViewHolder(widget);
				break;
			}
			case EVENTS_NOW_WIDGET_VIEW_TYPE: {
				final EventsNowWidget widget = new EventsNowWidget(parent.getContext());
				holder = new EventsNowWidgetViewHolder(widget);
				break;
			}
			case MESSAGE_WIDGET_VIEW_TYPE: {
				final MessageWidget widget = new MessageWidget(parent.getContext());
				holder = new MessageWidgetViewHolder(widget);
				break;
			}
			case EVENTS_REGISTER_WIDGET_VIEW_TYPE: {
				final EventsRegisterWidget widget = new EventsRegisterWidget(parent.getContext());
				holder = new EventsRegisterWidgetViewHolder(widget);
				break;
			}
			case SPONSOR_WIDGET_VIEW_TYPE: {
				final SponsorWidget widget = new SponsorWidget(parent.getContext(), moduleId);
				holder = new SponsorWidgetViewHolder(widget);
				break;
			}
			case ALLUNITED_TENNIS_COURT_WIDGET_VIEW_TYPE: {
				final AllUnitedTennisCourtWidget widget = new AllUnitedTennisCourtWidget(parent.getContext());
				holder = new AllUnitedTennisCourtWidgetViewHolder(widget);
				break;
			}
			case ALLUNITED_TEAMS_WIDGET_VIEW_TYPE: {
				final AllUnitedTeamsWidget widget = new AllUnitedTeamsWidget(parent.getContext());
				holder = new AllUnitedTeamsWidgetViewHolder(widget);
				break;
			}
			case PRIMARY_GROUPS_WIDGET_VIEW_TYPE: {
				final PrimaryGroupsWidget widget = new PrimaryGroupsWidget(parent.getContext());
				holder = new PrimaryGroupsWidgetViewHolder(widget);
				break;
			}
			case GROUPS_WIDGET_VIEW_TYPE: {
				final GroupsWidget widget = new GroupsWidget(parent.getContext(), recycledViewPool);
				holder = new GroupsWidgetViewHolder(widget);
				break;
			}
			case PUSH_NOTIFICATION_WIDGET_VIEW_TYPE: {
				final PushNotificationWidget widget = new PushNotificationWidget(parent.getContext());
				holder = new PushNotificationWidgetViewHolder(widget);
				break;
			}
			case NOTIFICATION_SETTINGS_WIDGET_VIEW_TYPE: {
				final NotificationSettingsWidget widget = new NotificationSettingsWidget(parent.getContext());
				holder = new NotificationSettingsWidgetViewHolder(widget);
				break;
			}
			case AVATAR_WIDGET_VIEW_TYPE: {
				final AvatarWidget widget = new AvatarWidget(parent.getContext());
				holder = new AvatarWidgetViewHolder(widget);
				break;
			}
			case APP_RATING_WIDGET_VIEW_TYPE: {
				final AppRatingWidget widget = new AppRatingWidget(parent.getContext());
				holder = new AppRatingWidgetViewHolder(widget);
				break;
			}
			// Reached for 0 and for any code not listed above. A blank View is returned so the row
			// still exists but shows nothing.
			default: {
				holder = new EmptyViewHolder(parent.getContext());
				break;
			}
		}

		// Every holder, the empty one included, gets full width and content height. Each widget
		// therefore spans the list and sizes itself vertically.
		final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		holder.itemView.setLayoutParams(layoutParams);

		return holder;
	}

	/**
	 * Recomputes the view type from the position instead of asking the holder. This relies on
	 * RecyclerView only binding a holder created for that position's type, so each cast below
	 * matches. Sponsor, push notification, notification settings, avatar, app rating and unknown
	 * types have no case, so nothing is bound for them. Their views keep only what they were given
	 * at construction.
	 */
	@Override
	public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
		final int viewType = getItemViewType(position);
		final OverviewWidgetResponse widget = widgets.get(position);

		switch (viewType) {
			case NEWS_WIDGET_VIEW_TYPE: {
				final NewsWidgetViewHolder viewHolder = (NewsWidgetViewHolder) holder;
				final NewsWidgetResponse newsWidget = (NewsWidgetResponse) widget;
				// setWidget runs on every rebind, including when a recycled view is reused for a
				// different response of the same type.
				viewHolder.widget.setWidget(newsWidget);
				break;
			}
			case DOCUMENTS_WIDGET_VIEW_TYPE: {
				final DocumentsWidgetViewHolder viewHolder = (DocumentsWidgetViewHolder) holder;
				final DocumentsWidgetResponse documentsWidget = (DocumentsWidgetResponse) widget;
				viewHolder.widget.setWidget(documentsWidget);
				break;
			}
			case ALBUMS_WIDGET_VIEW_TYPE: {
				final AlbumsWidgetViewHolder viewHolder = (AlbumsWidgetViewHolder) holder;
				final AlbumsWidgetResponse albumsWidget = (AlbumsWidgetResponse) widget;
				viewHolder.widget.setWidget(albumsWidget);
				break;
			}
			case MOMENTS_WIDGET_VIEW_TYPE: {
				final MomentsWidgetViewHolder viewHolder = (MomentsWidgetViewHolder) holder;
				final MomentsWidgetResponse momentsWidget = (MomentsWidgetResponse) widget;
				viewHolder.widget.setWidget(momentsWidget);
				break;
			}
			case SOCIAL_MEDIA_WIDGET_VIEW_TYPE: {
				final SocialMediaWidgetViewHolder viewHolder = (SocialMediaWidgetViewHolder) holder;
				final SocialMediaWidgetResponse socialMediaWidget = (SocialMediaWidgetResponse) widget;
				viewHolder.widget.setWidget(socialMediaWidget);
				break;
			}
			case EVENTS_WIDGET_VIEW_TYPE: {
				final EventsWidgetViewHolder viewHolder = (EventsWidgetViewHolder) holder;
				final EventsWidgetResponse eventsWidget = (EventsWidgetResponse) widget;
				viewHolder.widget.setWidget(eventsWidget);
				break;
			}
			case IMAGE_WIDGET_VIEW_TYPE: {
				final ImageWidgetViewHolder viewHolder = (ImageWidgetViewHolder) holder;
				final ImageWidgetResponse imageWidget = (ImageWidgetResponse) widget;
				viewHolder.widget.setWidget(imageWidget);
				break;
			}
			case EVENTS_NOW_WIDGET_VIEW_TYPE: {
				final EventsNowWidgetViewHolder viewHolder = (EventsNowWidgetViewHolder) holder;
				final EventsNowWidgetResponse eventsNowWidget = (EventsNowWidgetResponse) widget;
				viewHolder.widget.setWidget(eventsNowWidget);
				break;
			}
			case MESSAGE_WIDGET_VIEW_TYPE: {
				final MessageWidgetViewHolder viewHolder = (MessageWidgetViewHolder) holder;
				final MessageWidgetResponse messageWidget = (MessageWidgetResponse) widget;
				viewHolder.widget.setWidget(messageWidget);
				break;
			}
			case EVENTS_REGISTER_WIDGET_VIEW_TYPE: {
				final EventsRegisterWidgetViewHolder viewHolder = (EventsRegisterWidgetViewHolder) holder;
				final EventsRegisterWidgetResponse eventsRegisterWidget = (EventsRegisterWidgetResponse) widget;
				viewHolder.widget.setWidget(eventsRegisterWidget);
				break;
			}
			case ALLUNITED_TENNIS_COURT_WIDGET_VIEW_TYPE: {
				final AllUnitedTennisCourtWidgetViewHolder viewHolder = (AllUnitedTennisCourtWidgetViewHolder) holder;
				final AllUnitedTennisCourtWidgetResponse allUnitedTennisCourtWidget = (AllUnitedTennisCourtWidgetResponse) widget;
				viewHolder.widget.setWidget(allUnitedTennisCourtWidget);
				break;
			}
			case ALLUNITED_TEAMS_WIDGET_VIEW_TYPE: {
				final AllUnitedTeamsWidgetViewHolder viewHolder = (AllUnitedTeamsWidgetViewHolder) holder;
				final AllUnitedTeamsWidgetResponse allUnitedTeamsWidget = (AllUnitedTeamsWidgetResponse) widget;
				viewHolder.widget.setWidget(allUnitedTeamsWidget);
				break;
			}
			case PRIMARY_GROUPS_WIDGET_VIEW_TYPE: {
				final PrimaryGroupsWidgetViewHolder viewHolder = (PrimaryGroupsWidgetViewHolder) holder;
				final PrimaryGroupsWidgetResponse primaryGroupsWidget = (PrimaryGroupsWidgetResponse) widget;
				viewHolder.widget.setWidget(primaryGroupsWidget);
				break;
			}
			case GROUPS_WIDGET_VIEW_TYPE: {
				final GroupsWidgetViewHolder viewHolder = (GroupsWidgetViewHolder) holder;
				final GroupsWidgetResponse groupsWidget = (GroupsWidgetResponse) widget;
				viewHolder.widget.setWidget(groupsWidget);
				break;
			}
		}
	}

	@Override
	public int getItemCount() {
		return widgets.size();
	}

	/**
	 * Maps a response to its code by class. The first instanceof that matches wins, so if one
	 * response class extended another, the earlier check would decide. Any other class falls to
	 * the base adapter's value of 0, which matches no constant.
	 */
	@Override
	public int getItemViewType(final int position) {
		final OverviewWidgetResponse widget = widgets.get(position);
		if (widget instanceof NewsWidgetResponse) {
			return NEWS_WIDGET_VIEW_TYPE;
		} else if (widget instanceof DocumentsWidgetResponse) {
			return DOCUMENTS_WIDGET_VIEW_TYPE;
		} else if (widget instanceof AlbumsWidgetResponse) {
			return ALBUMS_WIDGET_VIEW_TYPE;
		} else if (widget instanceof MomentsWidgetResponse) {
			return MOMENTS_WIDGET_VIEW_TYPE;
		} else if (widget instanceof SocialMediaWidgetResponse) {
			return SOCIAL_MEDIA_WIDGET_VIEW_TYPE;
		} else if (widget instanceof EventsWidgetResponse) {
			return EVENTS_WIDGET_VIEW_TYPE;
		} else if (widget instanceof ImageWidgetResponse) {
			return IMAGE_WIDGET_VIEW_TYPE;
		} else if (widget instanceof EventsNowWidgetResponse) {
			return EVENTS_NOW_WIDGET_VIEW_TYPE;
		} else if (widget instanceof MessageWidgetResponse) {
			return MESSAGE_WIDGET_VIEW_TYPE;
		} else if (widget instanceof EventsRegisterWidgetResponse) {
			return EVENTS_REGISTER_WIDGET_VIEW_TYPE;
		} else if (widget instanceof SponsorWidgetResponse) {
			return SPONSOR_WIDGET_VIEW_TYPE;
		} else if (widget instanceof AllUnitedTennisCourtWidgetResponse) {
			return ALLUNITED_TENNIS_COURT_WIDGET_VIEW_TYPE;
		} else if (widget instanceof AllUnitedTeamsWidgetResponse) {
			return ALLUNITED_TEAMS_WIDGET_VIEW_TYPE;
		} else if (widget instanceof OverviewFragment.PushNotificationWidgetResponse) {
			return PUSH_NOTIFICATION_WIDGET_VIEW_TYPE;
		} else if (widget instanceof OverviewFragment.AvatarWidgetWidgetResponse) {
			return AVATAR_WIDGET_VIEW_TYPE;
		} else if (widget instanceof OverviewFragment.NotificationSettingsWidgetResponse) {
			return NOTIFICATION_SETTINGS_WIDGET_VIEW_TYPE;
		} else if (widget instanceof OverviewFragment.AppRatingWidgetResponse) {
			return APP_RATING_WIDGET_VIEW_TYPE;
		} else if (widget instanceof PrimaryGroupsWidgetResponse) {
			return PRIMARY_GROUPS_WIDGET_VIEW_TYPE;
		} else if (widget instanceof GroupsWidgetResponse) {
			return GROUPS_WIDGET_VIEW_TYPE;
		} else {
			return super.getItemViewType(position);
		}
	}

	/**
	 * Uses the order number as the row id, or the hash code when the order number is 0. Example:
	 * order number 4 gives id 4, while order number 0 gives hashCode() widened to long.
	 * RecyclerView expects each row's stable id to be unique among the current rows.
	 */
	@Override
	public long getItemId(final int position) {
		final OverviewWidgetResponse widget = widgets.get(position);
		return widget.orderNumber != 0 ? widget.orderNumber : widget.hashCode();
	}

	/**
	 * Holders of this shape keep a typed reference, so onBindViewHolder can call setWidget without
	 * casting. The stored widget is the same object as itemView.
	 */
	private static final class NewsWidgetViewHolder extends RecyclerView.ViewHolder {

		private final NewsWidget widget;

		private NewsWidgetViewHolder(@NonNull final NewsWidget itemView) {
			super(itemView);
			this.widget = itemView;
		}
	}

	private static final class DocumentsWidgetViewHolder extends RecyclerView.ViewHolder {

		private final DocumentsWidget widget;

		private DocumentsWidgetViewHolder(@NonNull final DocumentsWidget itemView) {
			super(itemView);
			this.widget = itemView;
		}
	}

	private static final class AlbumsWidgetViewHolder extends RecyclerView.ViewHolder {

		private final AlbumsWidget widget;

		private AlbumsWidgetViewHolder(@NonNull final AlbumsWidget itemView) {
			super(itemView);
			this.widget = itemView;
		}
	}

	private static final class MomentsWidgetViewHolder extends RecyclerView.ViewHolder {

		private final MomentsWidget widget;

		private MomentsWidgetViewHolder(@NonNull final MomentsWidget itemView) {
			super(itemView);
			this.widget = itemView;
		}
	}

	private static final class SocialMediaWidgetViewHolder extends RecyclerView.ViewHolder {

		private final SocialMediaWidget widget;

		private SocialMediaWidgetViewHolder(@NonNull final SocialMediaWidget itemView) {
			super(itemView);
			this.widget = itemView;
		}
	}

	private static final class EventsWidgetViewHolder extends RecyclerView.ViewHolder {

		private final EventsWidget widget;

		private EventsWidgetViewHolder(@NonNull final EventsWidget itemView) {
			super(itemView);
			this.widget = itemView;
		}
	}

	private static final class ImageWidgetViewHolder extends RecyclerView.ViewHolder {

		private final ImageWidget widget;

		private ImageWidgetViewHolder(@NonNull final ImageWidget itemView) {
			super(itemView);
			this.widget = itemView;
		}
	}

	private static final class EventsNowWidgetViewHolder extends RecyclerView.ViewHolder {

		private final EventsNowWidget widget;

		private EventsNowWidgetViewHolder(@NonNull final EventsNowWidget itemView) {
			super(itemView);
			this.widget = itemView;
		}
	}

	private static final class MessageWidgetViewHolder extends RecyclerView.ViewHolder {

		private final MessageWidget widget;

		private MessageWidgetViewHolder(@NonNull final MessageWidget itemView) {
			super(itemView);
			this.widget = itemView;
		}
	}

	private static final class EventsRegisterWidgetViewHolder extends RecyclerView.ViewHolder {

		private final EventsRegisterWidget widget;

		private EventsRegisterWidgetViewHolder(@NonNull final EventsRegisterWidget itemView) {
			super(itemView);
			this.widget = itemView;
		}
	}

	/**
	 * Keeps no widget reference, because onBindViewHolder never binds sponsor rows.
	 */
	private static final class SponsorWidgetViewHolder extends RecyclerView.ViewHolder {

		private SponsorWidgetViewHolder(final SponsorWidget widget) {
			super(widget);
		}
	}

	private static final class AllUnitedTennisCourtWidgetViewHolder extends RecyclerView.ViewHolder {

		private final AllUnitedTennisCourtWidget widget;

		private AllUnitedTennisCourtWidgetViewHolder(@NonNull final AllUnitedTennisCourtWidget itemView) {
			super(itemView);
			this.widget = itemView;
		}
	}

	private static final class AllUnitedTeamsWidgetViewHolder extends RecyclerView.ViewHolder {

		private final AllUnitedTeamsWidget widget;

		private AllUnitedTeamsWidgetViewHolder(@NonNull final AllUnitedTeamsWidget itemView) {
			super(itemView);
			this.widget = itemView;
		}
	}

	/**
	 * Like the sponsor holder, it only wraps the view, since rows of this type are never bound.
	 */
	private static final class PushNotificationWidgetViewHolder extends RecyclerView.ViewHolder {

		private PushNotificationWidgetViewHolder(final PushNotificationWidget widget) {
			super(widget);
		}
	}

	private static final class NotificationSettingsWidgetViewHolder extends RecyclerView.ViewHolder {

		private NotificationSettingsWidgetViewHolder(final NotificationSettingsWidget widget) {
			super(widget);
		}
	}

	private static final class AvatarWidgetViewHolder extends RecyclerView.ViewHolder {

		private AvatarWidgetViewHolder(final AvatarWidget widget) {
			super(widget);
		}
	}

	private static final class AppRatingWidgetViewHolder extends RecyclerView.ViewHolder {

		private AppRatingWidgetViewHolder(final AppRatingWidget widget) {
			super(widget);
		}
	}

	/**
	 * Wraps a bare View for codes onCreateViewHolder does not recognise. It is never bound.
	 */
	private static final class EmptyViewHolder extends RecyclerView.ViewHolder {

		private EmptyViewHolder(final Context context) {
			super(new View(context));
		}
	}

	/**
	 * Wraps a widget from the groups package, which onBindViewHolder fills with a
	 * PrimaryGroupsWidgetResponse.
	 */
	private static final class PrimaryGroupsWidgetViewHolder extends RecyclerView.ViewHolder {

		private final PrimaryGroupsWidget widget;

		private PrimaryGroupsWidgetViewHolder(@NonNull final PrimaryGroupsWidget itemView) {
			super(itemView);
			this.widget = itemView;
		}
	}

	private static final class GroupsWidgetViewHolder extends RecyclerView.ViewHolder {

		private final GroupsWidget widget;

		private GroupsWidgetViewHolder(@NonNull final GroupsWidget itemView) {
			super(itemView);
			this.widget = itemView;
		}
	}
}
