/*
 * Keeps a follow switch in step with the server: init disables the switch and asks the loader for
 * followers, onFollowerResult sets the first state and attaches the toggle listener, and the set
 * and delete result methods confirm each change. The switch stays disabled while a request is
 * pending, and followerId holds the id needed to unfollow.
 */
package nl.alvinor.socie.helper;

import android.content.Context;
import android.widget.Switch;

import java.util.List;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.Follower;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.nested.KeyId;

/**
 * Ties a switch to following (receiving notifications about) an item, e.g. the comments or likes on a news article.
 * The VolleyFeedLoader reports the follower results to this helper.
 */
public class FollowViewHelper {

    private Context context;
    private Switch switchFollow;
    private String moduleId;
    private String idKey;
    private String idValue;
    private String type;

    /**
     * Id of the current membership's follower record, or null when not following; deleting a
     * follow needs it.
     */
    private String followerId;

    /**
     * @param idKey   Kind of the followed item, e.g. "news", "moments" or "birthdayMembership_id"
     * @param idValue Id of the followed item
     * @param type    What is followed, e.g. "COMMENT" or "LIKE"
     */
    public void init(Context context, Switch switchFollow, String moduleId, String idKey, String idValue, String type) {
        this.context = context;
        this.switchFollow = switchFollow;
        this.moduleId = moduleId;
        this.idKey = idKey;
        this.idValue = idValue;
        this.type = type;

        ColorHelper.setSwitchColor(context, switchFollow);
        switchFollow.setEnabled(false);

        // The switch stays disabled until onFollowerResult answers, so it can't be toggled before
        // its state is known.
        new VolleyFeedLoader(this, context).getFollowers(idKey, idValue, type);
    }

    public void onFollowerResult(List<Follower> followers) {
        Membership membership = DataController.getInstance().getMeMembership();

        // Detached so the setChecked calls below set the first state without being taken as a user
        // toggle.
        switchFollow.setOnCheckedChangeListener(null);

        // Shown as following only when there is a follower and push is enabled for the me
        // membership; only the first follower's id is kept.
        if (followers != null && !followers.isEmpty() && membership != null && membership.getPreferences() != null && membership.getPreferences().isPushEnabled()) {
            followerId = followers.get(0).get_id();
            switchFollow.setChecked(true);
        } else {
            followerId = null;
            switchFollow.setChecked(false);
        }

        switchFollow.setEnabled(true);

        switchFollow.setOnCheckedChangeListener((buttonView, isChecked) -> {
            switchFollow.setEnabled(false);

            if (isChecked) {
                VolleyFeedLoader.SocieVolleyFeedListener<KeyId> listener = new VolleyFeedLoader.SocieVolleyFeedListener<KeyId>(context) {
                    @Override
                    public void onResponse(KeyId keyId) {
                        onSetFollowerResult(keyId.get_id());
                    }
                };

                // Resetting to off here fires the listener again with isChecked false; followerId
                // is null then, so that run only re-enables the switch.
                NotificationHelper.enableNotifications(context, moduleId, type, idKey, idValue, listener, view -> {
                    switchFollow.setChecked(false);
                    switchFollow.setEnabled(true);
                });
            } else if (followerId != null) {
                new VolleyFeedLoader(this, context).deleteFollower(followerId);
            } else {
                switchFollow.setEnabled(true);
            }
        });
    }

    public void onSetFollowerResult(String followerId) {
        this.followerId = followerId;

        // The user already checked the switch, so this set causes no new change event.
        switchFollow.setChecked(true);
        switchFollow.setEnabled(true);
    }

    public void onDeleteFollowerResult() {
        followerId = null;

        switchFollow.setChecked(false);
        switchFollow.setEnabled(true);
    }
}
