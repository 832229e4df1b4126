/*
 * Feed adapter that mixes several item kinds in one SocieRecyclerViewAdapter list: Moment objects,
 * an optional Advertisement, the module's About, and an Integer marker for either the write-post
 * row or the post-restriction notice. setMoments builds the list by placing the moments, inserting
 * the advert among them and then prepending about and header items. So setModule,
 * setIsAboutVisible and setOnWritePostClickListener must be called before it. getItemViewType maps
 * each item class to a view type and leaves the Integer markers to the base class.
 * onCreateViewHolder builds a widget per type, and onBindViewHolder fills moment and about rows.
 */
package nl.alvinor.socie.module.sharemoment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.AdvertisementHelper;
import nl.alvinor.socie.model.About;
import nl.alvinor.socie.model.Advertisement;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.Moment;
import nl.alvinor.socie.model.Notification;
import nl.alvinor.socie.widget.DefaultViewHolder;
import nl.alvinor.socie.widget.IconTextView;
import nl.alvinor.socie.widget.SocieRecyclerViewAdapter;

public class NewMomentsAdapter extends SocieRecyclerViewAdapter {

    private static final int MOMENT_VIEW_TYPE = 1;
    private static final int ADVERTISEMENT_VIEW_TYPE = 2;
    private static final int WRITE_POST_VIEW_TYPE = 3;
    private static final int MOMENTS_ABOUT_VIEW_TYPE = 4;

    /**
     * An index counted among the moments before about and header rows are prepended. With 5
     * moments the advert goes after the third. With 2 moments Math.min puts it at the end, index
     * 2.
     */
    private static final int ADVERTISEMENT_POSITION = 3;

    private static final int POST_RESTRICTION_VIEW_TYPE = 6;

    private Module module;
    private Notification notification;
    /**
     * Set to true when a one-item collection arrives. Nothing in this class sets it back to false.
     */
    private boolean isSingleMoment;

    private WritePostView.OnWritePostClickListener onWritePostClickListener;
    private boolean isAboutVisible;
    /**
     * Read only in onCreateViewHolder, so changing it affects only holders created afterwards.
     */
    private boolean isCommentsViewHidden;
    /**
     * Also read at bind time, where pinned moments hide the field whatever this flag says.
     */
    private boolean isWriteCommentHidden;

    public void setModule(Module module) {
        this.module = module;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    public void setIsAboutVisible(boolean isAboutVisible) {
        this.isAboutVisible = isAboutVisible;
    }

    public void setIsCommentsViewHidden(boolean isCommentsViewHidden) {
        this.isCommentsViewHidden = isCommentsViewHidden;
    }

    public void setIsWriteCommentHidden(boolean isWriteCommentHidden) {
        this.isWriteCommentHidden = isWriteCommentHidden;
    }

    public void setOnWritePostClickListener(WritePostView.OnWritePostClickListener onWritePostClickListener) {
        this.onWritePostClickListener = onWritePostClickListener;
    }

    public void setMoments(Collection<Moment> collection) {
        List<Object> list = new ArrayList<>(collection);

        if (collection.size() == 1) {
            isSingleMoment = true;
        }

        // The advert comes from DataController by module id, so it is only added when a module is
        // set.
        if (module != null && AdvertisementHelper.hasAdvertisement(module.get_id())) {
            list.add(Math.min(ADVERTISEMENT_POSITION, list.size()), DataController.getInstance().getAdvertisement(module.get_id()));
        }
        // About goes to index 0 first, and the header then takes index 0 above it. Example: four
        // moments with advert, about and listener give [header, about, m1, m2, m3, advert, m4].
        if (isAboutVisible()) {
            // isAboutVisible() also guarantees that module and module.about are non-null here.
            list.add(0, module.about);
        }
        if (onWritePostClickListener != null) {
            // A missing module or missing preferences counts as not allowed, which shows the
            // restriction notice instead of the write-post row.
            boolean canUserPost = module != null && module.getPreferences() != null && module.getPreferences().canUserPost;
            // The view-type constant is autoboxed to an Integer and used as the list item itself.
            list.add(0, canUserPost ? WRITE_POST_VIEW_TYPE : POST_RESTRICTION_VIEW_TYPE);
        }

        setItems(list);

        // Only runs when no moments arrived, after any header items have already been set.
        if (collection.isEmpty()) {
            addItems(Collections.emptyList());
        }
    }

    /**
     * Appends to the end without inserting an advert, about or header. Those are only placed by
     * setMoments.
     */
    public void addMoments(Collection<Moment> momentCollection) {
        addItems(momentCollection);
    }

    /**
     * Removes the first Moment whose id matches, ignoring case. Moments with a null id are
     * skipped, and nothing happens when none match. The break after removeItem stops the loop
     * before the shifted indexes can matter.
     */
    public void removeMoment(@NonNull String momentId) {
        for (int i = 0; i < getItemCount(); i++) {
            Object object = getItem(i);
            if (object instanceof Moment) {
                Moment moment = (Moment) object;
                if (moment.get_id() != null && moment.get_id().equalsIgnoreCase(momentId)) {
                    removeItem(i);
                    break;
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        if (viewType == MOMENT_VIEW_TYPE) {
            // Moment item
            WidgetShareMoment widgetShareMoment = new WidgetShareMoment(context);
            // The comment flags are copied when the widget is created, so existing holders keep
            // their old values.
            widgetShareMoment.setIsCommentsViewHidden(isCommentsViewHidden);
            widgetShareMoment.setIsWriteCommentHidden(isWriteCommentHidden);
            return new WidgetShareMomentViewHolder(widgetShareMoment);
        } else if (viewType == ADVERTISEMENT_VIEW_TYPE) {
            // Advertisement
            View view = LayoutInflater.from(context).inflate(R.layout.widget_advertisement, parent, false);
            // The inflated advert layout is wrapped in a white FrameLayout. Only that wrapper is
            // handed to AdvertisementHelper, and only when a module id is known.
            FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.addView(view);
            frameLayout.setBackground(new ColorDrawable(Color.WHITE));
            if (this.module != null) {
                AdvertisementHelper.initAdvertisement(context, frameLayout, this.module.get_id());
            }
            return new DefaultViewHolder(frameLayout);
        } else if (viewType == WRITE_POST_VIEW_TYPE) {
            // Write post view
            WritePostView writePostView = new WritePostView(context);
            writePostView.setBackgroundColor(Color.WHITE);
            writePostView.setOnWritePostClickListener(onWritePostClickListener);
            return new DefaultViewHolder(writePostView);
        } else if (viewType == MOMENTS_ABOUT_VIEW_TYPE) {
            // The about view is empty until onBindViewHolder calls setModule on it.
            return new MomentsAboutViewHolder(new MomentsAboutView(context));
        } else if (viewType == POST_RESTRICTION_VIEW_TYPE) {
            int padding = context.getResources().getDimensionPixelSize(R.dimen.spacing);
            IconTextView iconTextView = new IconTextView(context);
            iconTextView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            iconTextView.setPadding(padding, padding, padding, padding);
            iconTextView.setIconText(R.string.fa_hand_paper);
            iconTextView.setIconBackgroundColor(ContextCompat.getColor(context, R.color.btnPrimaryYellow));
            iconTextView.setTitleText(R.string.common_note);
            iconTextView.setDescriptionText(R.string.moments_posting_selected_members);
            return new DefaultViewHolder(iconTextView);
        }

        // Any view type not handled above is left to SocieRecyclerViewAdapter.
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object object = getItem(position);
        if (holder instanceof WidgetShareMomentViewHolder && object instanceof Moment) {
            WidgetShareMomentViewHolder widgetShareMomentViewHolder = (WidgetShareMomentViewHolder) holder;
            Moment moment = (Moment) object;

            WidgetShareMoment widgetShareMoment = widgetShareMomentViewHolder.widgetShareMoment;
            if (isSingleMoment) {
                // This only turns expansion on. A single-moment list never sets it back to false
                // here.
                widgetShareMoment.setTextExpanded(true);
            }
            // Pinned moments always hide the write-comment field, whatever the adapter-wide flag
            // says.
            widgetShareMoment.setIsWriteCommentHidden(moment.isPinned || isWriteCommentHidden);
            widgetShareMoment.updateContents(module, moment, notification, null);
        } else if (holder instanceof MomentsAboutViewHolder && object instanceof About) {
            MomentsAboutViewHolder momentsAboutViewHolder = (MomentsAboutViewHolder) holder;
            // The About item is not passed on. The view reads module.about again, which is the
            // same object setMoments inserted.
            momentsAboutViewHolder.momentsAboutView.setModule(module);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object object = getItem(position);
        if (object instanceof Moment) {
            return MOMENT_VIEW_TYPE;
        } else if (object instanceof Advertisement) {
            return ADVERTISEMENT_VIEW_TYPE;
        } else if (object instanceof About) {
            return MOMENTS_ABOUT_VIEW_TYPE;
        } else {
            // Integer header markers and any other items get their type from the base class.
            return super.getItemViewType(position);
        }
    }

    @Override
    public long getItemId(int position) {
        Object object = getItem(position);
        if (object instanceof Moment) {
            Moment moment = (Moment) object;
            if (moment.get_id() != null) {
                // The id string's hashCode keeps a moment's row id the same across reloads. Two
                // different ids can still share a 32-bit hash.
                return moment.get_id().hashCode();
            }
        }
        return super.getItemId(position);
    }

    private boolean isAboutVisible() {
        // The flag alone is not enough: about must exist with a non-empty title or description.
        // For example, title "" with description "x" gives true, while both empty gives false.
        return isAboutVisible && module != null && module.about != null && (!TextUtils.isEmpty(module.about.title) || !TextUtils.isEmpty(module.about.description));
    }

    private static final class WidgetShareMomentViewHolder extends RecyclerView.ViewHolder {

        public WidgetShareMoment widgetShareMoment;

        private WidgetShareMomentViewHolder(@NonNull WidgetShareMoment itemView) {
            super(itemView);

            this.widgetShareMoment = itemView;
        }

    }

    private static final class MomentsAboutViewHolder extends RecyclerView.ViewHolder {
        private final MomentsAboutView momentsAboutView;

        private MomentsAboutViewHolder(@NonNull MomentsAboutView itemView) {
            super(itemView);

            this.momentsAboutView = itemView;
        }
    }

}
