/*
 * Shows one family member's avatar, first name and presence button for an event, and opens that
 * member's membership when the view is tapped. updateContents fills every view from the given
 * event, group and member. When the event's registration names a group id, it also requests that
 * group and passes the loaded group to the presence button a second time. The event and member are
 * kept in fields so the asynchronous response can use them.
 */
package nl.alvinor.socie.module.events;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.Event;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.widget.WidgetAvatar;

public class WidgetFamilyMemberPresence extends FrameLayout {

    private final WidgetAvatar widgetAvatar;
    private final TextView textName;
    private final ButtonPresence buttonPresence;
    private Event event;
    private AppendedMembership member;

    public WidgetFamilyMemberPresence(@NonNull Context context) {
        super(context);

        inflate(context, R.layout.widget_family_member_presence, this);

        widgetAvatar = findViewById(R.id.widget_avatar);
        textName = findViewById(R.id.text_name);
        buttonPresence = findViewById(R.id.button_presence);

        widgetAvatar.setBorderRadiusRounded();
    }

    /**
     * The button is filled right away with the caller's group, so it shows something before the
     * request in loadGroup returns and the listener passes it the loaded group.
     */
    public void updateContents(Event event, Group group, final AppendedMembership member) {
        this.event = event;
        this.member = member;

        updateAvatar();
        updateName();
        buttonPresence.updateContents(event, group, member);

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MembershipHelper.openMembership(getContext(), member);
            }
        });

        loadGroup();
    }

    private void updateAvatar() {
        String avatarLetters = MembershipHelper.getAvatarLetters(member);
        widgetAvatar.setPlaceholderText(avatarLetters);

        String avatarUrl = MembershipHelper.getAvatarUrl(getContext(), member, true);
        widgetAvatar.setImageURI(avatarUrl);
    }

    private void updateName() {
        // Clearing first keeps a reused view from still showing an earlier member's name when this
        // member has no first name.
        textName.setText(null);

        if (member.firstName != null) {
            textName.setText(member.firstName);
        }
    }

    private void loadGroup() {
        // Without a registration group id no request is made, and the button keeps the group
        // passed to updateContents.
        if (event.getRegistration() != null && event.getRegistration().getGroup_id() != null) {
            OnGroupLoadedListener listener = new OnGroupLoadedListener(getContext());
            VolleyFeedLoader loader = new VolleyFeedLoader(listener, getContext());
            loader.getGroupV1(event.getRegistration().getGroup_id());
        }
    }

    private final class OnGroupLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Group> {

        private OnGroupLoadedListener(@NonNull Context context) {
            super(context);
        }

        @Override
        public void onResponse(@NonNull Group group) {
            // Reads the current event and member fields rather than values captured when the
            // request was made, so a later updateContents call changes what is used here.
            buttonPresence.updateContents(event, group, member);
        }

    }

}
