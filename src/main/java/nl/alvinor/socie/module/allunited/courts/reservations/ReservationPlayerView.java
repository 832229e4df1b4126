/*
 * Shows a reservation player as their membership avatar followed by one placeholder avatar per
 * guest. The view is built for reuse. Each setReservationPlayer call first strips the guest
 * avatars added by the previous call, keeping the inflated main avatar, then adds guests for the
 * new player.
 */
package nl.alvinor.socie.module.allunited.courts.reservations;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.tennis.AllUnitedTennisCourtsReservationPlayer;
import nl.alvinor.socie.widget.WidgetAvatar;

public class ReservationPlayerView
        extends FrameLayout {

    /**
     * Passed to ContextHelper.getDimensionPixelSize to get each guest avatar's width and height.
     */
    private static final int GUEST_AVATAR_SIZE = 32;

    private final ViewGroup avatarsViewGroup;
    private final WidgetAvatar avatarView;

    public ReservationPlayerView(@NonNull Context context) {
        super(context);
        inflate(context, R.layout.reservation_player_view, this);

        avatarsViewGroup = findViewById(R.id.avatars_view_group);

        avatarView = findViewById(R.id.avatar_view);
        avatarView.setBorderRadiusRounded();
    }

    public void setReservationPlayer(@Nullable AllUnitedTennisCourtsReservationPlayer reservationPlayer) {

        // Remove guest avatars of a previous bind, iterating backwards so removals don't skip children
        for (int i = avatarsViewGroup.getChildCount() - 1; i >= 0; i--) {
            View view = avatarsViewGroup.getChildAt(i);
            if (view != avatarView) {
                avatarsViewGroup.removeView(view);
            }
        }

        // With no player only the guest avatars are removed; the main avatar is not changed.
        if (reservationPlayer == null) {
            return;
        }

        // Without a membership the main avatar keeps its earlier placeholder and image.
        if (reservationPlayer.appendedMembership != null) {
            avatarView.setPlaceholderText(reservationPlayer.appendedMembership.avatarLetters);
            avatarView.setImageURI(MembershipHelper.getAvatarUrl(getContext(), reservationPlayer.appendedMembership));
        }

        if (reservationPlayer.guestAmount > 0) {
            int guestAvatarSize = ContextHelper.getDimensionPixelSize(getContext(), GUEST_AVATAR_SIZE);
            String guestOf = getResources().getString(R.string.tennis_court_reservation_guest_of);
            // Guests show the first character of the guest-of string, or "I" when that string is
            // empty, so substring never runs on an empty string.
            String guestOfPlaceholder = guestOf.isEmpty() ? "I" : guestOf.substring(0, 1);

            // Adds one avatar per guest; a zero or negative amount never reaches here because of
            // the check above.
            for (int i = 0; i < reservationPlayer.guestAmount; i++) {
                WidgetAvatar guestAvatar = new WidgetAvatar(getContext());
                guestAvatar.setBorderRadiusRounded();
                // LinearLayout params give each guest a fixed square size inside avatarsViewGroup.
                guestAvatar.setLayoutParams(new LinearLayout.LayoutParams(guestAvatarSize, guestAvatarSize));
                guestAvatar.setPlaceholderText(guestOfPlaceholder);

                avatarsViewGroup.addView(guestAvatar);
            }
        }
    }
}
