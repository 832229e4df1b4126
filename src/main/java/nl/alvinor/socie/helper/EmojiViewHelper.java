/*
 * Renders a row of emoji reaction chips for one object into a given LinearLayout and lets members
 * with the "user" role add or remove their own reactions. init stores the activity, the row and
 * the ids, then calls getLikes, which shows any cached list at once and also requests fresh likes
 * through VolleyFeedLoader. Results arrive in onLikesResult, which rebuilds the row and writes the
 * list to the shared DataController cache. Chip clicks call addEmoji or deleteLike, and their
 * result callbacks reload the likes and mark the module for refresh. One of the init overloads
 * must run first, because every other method reads the fields it sets.
 */
package nl.alvinor.socie.helper;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.Like;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.AddEmojiView;

public class EmojiViewHelper {
    private LinearLayout view;
    private String module_id;
    private String idKey;
    private String idValue;
    /**
     * Set only by initDark and never cleared; it selects the dark backgrounds and text colors for
     * chips and the add button.
     */
    private boolean isDark;
    private FragmentActivity activity;
    /**
     * Last list passed to onLikesResult. It stays null until the first result, and then counts are
     * zero and there are no emoji types.
     */
    private List<Like> likes;

    /**
     * When true, the row is set to GONE whenever the received list is empty.
     */
    private boolean hideWhenEmpty;

    public void init(FragmentActivity activity, LinearLayout view, String module_id, String idKey, String idValue) {
        init(activity, view, module_id, idKey, idValue, false);
    }

    public void init(FragmentActivity activity, LinearLayout view, String module_id, String idKey, String idValue, boolean hideWhenEmpty) {
        this.activity = activity;
        this.view = view;
        this.module_id = module_id;
        this.idKey = idKey;
        this.idValue = idValue;
        this.hideWhenEmpty = hideWhenEmpty;
        getLikes();
    }

    public void initDark(FragmentActivity activity, LinearLayout view, String module_id, String idKey, String idValue) {
        // Set before init because init can reach onLikesResult at once from the cache, which
        // already needs the dark flag.
        isDark = true;
        init(activity, view, module_id, idKey, idValue);
    }

    private void getLikes() {
        // The cache is keyed by idValue alone, so module_id and idKey play no part in the lookup.
        List<Like> cachedLikes = DataController.getInstance().objectIdsWithEmojis.get(idValue);
        if (cachedLikes != null) {
            // The request below still runs after a cache hit, so onLikesResult can run twice:
            // first with the cached list, then with the fresh one.
            onLikesResult(cachedLikes);
        }

        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, activity);
        volleyFeedLoader.getLikes(module_id, idKey, idValue);
    }

    /**
     * Public result callback for the loader that was given this helper, and also called directly
     * with cached data. Resetting alpha to 1 undoes the 0.5 dimming set by addEmoji and
     * deleteLike.
     */
    public void onLikesResult(List<Like> likes) {
        this.likes = likes;
        view.setAlpha(1);

        if (hideWhenEmpty && likes.isEmpty()) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }

        // Without a membership for the current user, the existing children are left as they are
        // and only the visibility is updated.
        if (DataController.getInstance().getMeMembership() != null) {
            view.removeAllViews();

            ArrayList<String> emojiTypes = getEmojiTypes();
            int totalWidth = 0;

            for (int i = 0; i < emojiTypes.size(); i++) {
                View emojiView = getEmojiView(emojiTypes.get(i));

                if (emojiView.getLayoutParams() == null) {
                    emojiView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }

                // An UNSPECIFIED spec lets the chip report its natural width, which the fit check
                // below divides by.
                emojiView.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.UNSPECIFIED);
                int emojiViewWidth = emojiView.getMeasuredWidth();

                // Example: row width 500 and chips 100 wide each. Chips 0 to 2 see 5, 4 and 3
                // slots and are added. Chip 3 sees (500-300)/100 = 2 and is replaced by a "+N"
                // chip, then the loop stops. A chip that sees 0 or 1 slots is skipped while the
                // loop goes on. Before the row is laid out its width is 0, so no chip fits.
                int emojisThatFitInLine = (view.getWidth() - totalWidth) / emojiViewWidth;

                if (emojisThatFitInLine > 2) {
                    view.addView(emojiView);
                    totalWidth += emojiViewWidth;
                } else if (emojisThatFitInLine == 2) {
                    // Counts the current chip as well. With 6 types and i = 3, the chip reads +3.
                    int emojisNotShown = getEmojiTypes().size() - i;
                    view.addView(getMoreView(emojisNotShown));
                    break;
                }
            }

            // The add button goes after the chips, so it is always the last child.
            if (SocieAuthHandler.getInstance().hasRole("user")) {
                AddEmojiView addEmojiView = new AddEmojiView(activity);
                addEmojiView.setEmojiViewHelper(this);
                if (isDark) {
                    addEmojiView.enableDarkStyle();
                }
                view.addView(addEmojiView);
            }
        }

        // Written after rendering so the next helper for the same idValue starts from this list.
        DataController.getInstance().objectIdsWithEmojis.put(idValue, likes);
    }

    private RelativeLayout getEmojiView(final String emoji) {
        RelativeLayout emojiView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.view_emoji, null);
        TextView tvEmoji = (TextView) emojiView.findViewById(R.id.tvEmoji);
        // The chip text joins the emoji and its case-insensitive count through a format resource.
        tvEmoji.setText(activity.getString(R.string.common_separate_space, emoji, String.valueOf(getEmojiCount(emoji))));

        // The chip for the current member's own reaction gets the active background, bold text and
        // a "selected" suffix in its content description.
        if (hasAddedEmoji(emoji)) {
            tvEmoji.setBackgroundResource(R.drawable.btn_emoji_active);
            if (isDark) {
                tvEmoji.setTextColor(activity.getResources().getColor(R.color.white));
            } else {
                tvEmoji.setTextColor(activity.getResources().getColor(R.color.btnEmojiActiveText));
            }
            tvEmoji.setTypeface(tvEmoji.getTypeface(), Typeface.BOLD);
            final String selected = activity.getString(R.string.common_selected);
            tvEmoji.setContentDescription(activity.getString(R.string.common_separate_space, tvEmoji.getText(), selected));
        } else {
            if (isDark) {
                tvEmoji.setBackgroundResource(R.drawable.btn_emoji_dark);
                tvEmoji.setTextColor(Color.parseColor("#BDFFFFFF"));
            } else {
                tvEmoji.setBackgroundResource(R.drawable.btn_emoji);
                tvEmoji.setTextColor(activity.getResources().getColor(R.color.btnEmojiText));
            }
            tvEmoji.setTypeface(tvEmoji.getTypeface(), Typeface.NORMAL);
            tvEmoji.setContentDescription(tvEmoji.getText());
        }

        if (SocieAuthHandler.getInstance().hasRole("user")) {
            emojiView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click toggles: it removes the member's own like of this emoji if one
                    // exists, otherwise it adds it.
                    if (hasAddedEmoji(emoji)) {
                        deleteLike(getLikeIdForMembership(emoji));
                    } else {
                        addEmoji(emoji);
                    }
                }
            });
        }

        return emojiView;
    }

    /**
     * Builds a "+N" chip in the inactive style. For "user" role members, a click opens
     * comments_fragment with toPageEmoji set to true.
     */
    private RelativeLayout getMoreView(final int amount) {
        RelativeLayout moreView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.view_emoji, null);
        TextView tvEmoji = (TextView) moreView.findViewById(R.id.tvEmoji);
        tvEmoji.setText(activity.getString(R.string.common_prefix_plus, String.valueOf(amount)));

        if (isDark) {
            tvEmoji.setBackgroundResource(R.drawable.btn_emoji_dark);
            tvEmoji.setTextColor(Color.parseColor("#BDFFFFFF"));
        } else {
            tvEmoji.setBackgroundResource(R.drawable.btn_emoji);
            tvEmoji.setTextColor(activity.getResources().getColor(R.color.btnEmojiText));
        }

        if (SocieAuthHandler.getInstance().hasRole("user")) {
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    args.putString("module_id", module_id);
                    args.putString("idKey", idKey);
                    args.putString("idValue", idValue);
                    args.putBoolean("toPageEmoji", true);
                    NavigationHelper.navigate(activity, R.id.comments_fragment, args);
                }
            });
        }

        return moreView;
    }

    /**
     * Builds a ">>" chip that opens comments_fragment with the same ids but without the
     * toPageEmoji flag.
     */
    private RelativeLayout getSeeAllView() {
        RelativeLayout seeAllView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.view_emoji, null);
        TextView tvEmoji = (TextView) seeAllView.findViewById(R.id.tvEmoji);
        tvEmoji.setText(">>");
        tvEmoji.setTypeface(null, Typeface.BOLD);

        if (isDark) {
            tvEmoji.setBackgroundResource(R.drawable.btn_emoji_dark);
            tvEmoji.setTextColor(Color.parseColor("#BDFFFFFF"));
        } else {
            tvEmoji.setBackgroundResource(R.drawable.btn_emoji);
            tvEmoji.setTextColor(activity.getResources().getColor(R.color.btnEmojiText));
        }

        seeAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("module_id", module_id);
                args.putString("idKey", idKey);
                args.putString("idValue", idValue);
                NavigationHelper.navigate(activity, R.id.comments_fragment, args);
            }
        });

        return seeAllView;
    }

    public void addEmoji(String emoji) {
        // The guard stops a second identical reaction. The row stays dimmed until onLikesResult
        // resets alpha.
        if (!hasAddedEmoji(emoji)) {
            view.setAlpha(0.5f);

            String likeIdKey = idKey;
            // Only the like request swaps "comment35s" for "comment_id". getLikes keeps sending
            // the original idKey.
            if("comment35s".equals(likeIdKey))
                likeIdKey = "comment_id";

            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, activity);
            volleyFeedLoader.setLike(module_id, likeIdKey, idValue, emoji);
        }
    }

    /**
     * Refetches likes so the row shows the new reaction, then marks module_id with type "OVERVIEW"
     * in DataController for updating.
     */
    public void onSetLikeResult() {
        getLikes();
        UtilAnalytics.logEvent(activity, "Emoji Added");

        DataController.getInstance().setObjectIdToUpdate(module_id);
        DataController.getInstance().setModuleTypeToUpdate("OVERVIEW");
    }

    /**
     * likeId comes from getLikeIdForMembership and is passed on unchanged, including null.
     */
    private void deleteLike(String likeId) {
        view.setAlpha(0.5f);
        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, activity);
        volleyFeedLoader.deleteLike(likeId);
    }

    public void onDeleteLikeResult() {
        getLikes();
        UtilAnalytics.logEvent(activity, "Emoji Removed");

        DataController.getInstance().setObjectIdToUpdate(module_id);
        DataController.getInstance().setModuleTypeToUpdate("OVERVIEW");
    }

    /**
     * Matches case-insensitively. It returns 0 when emoji or likes is null.
     */
    private int getEmojiCount(String emoji) {
        int count = 0;

        if (emoji != null && likes != null) {
            for (Like like : likes) {
                if (like.emoji.equalsIgnoreCase(emoji)) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Distinct emojis in order of first appearance. The dedupe uses exact String equality, unlike
     * the case-insensitive matching in the count and membership checks.
     */
    private ArrayList<String> getEmojiTypes() {
        ArrayList<String> emojiTypes = new ArrayList<>();

        if (likes != null) {
            for (Like like : likes) {
                if (!emojiTypes.contains(like.emoji)) {
                    emojiTypes.add(like.emoji);
                }
            }
        }

        return emojiTypes;
    }

    /**
     * True when any like has both the current member's id and this emoji, compared
     * case-insensitively. It is false with no membership.
     */
    private boolean hasAddedEmoji(String emoji) {
        Membership me = DataController.getInstance().getMeMembership();

        if (emoji != null && likes != null && me != null) {
            for (Like like : likes) {
                if (like.membership_id.equalsIgnoreCase(me.get_id()) && like.emoji.equalsIgnoreCase(emoji)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Uses the same match as hasAddedEmoji but returns the first matching like's id, or null when
     * there is none.
     */
    private String getLikeIdForMembership(String emoji) {
        Membership me = DataController.getInstance().getMeMembership();

        if (emoji != null && likes != null && me != null) {
            for (Like like : likes) {
                if (like.membership_id.equalsIgnoreCase(me.get_id()) && like.emoji.equalsIgnoreCase(emoji)) {
                    return like.get_id();
                }
            }
        }

        return null;
    }
}
