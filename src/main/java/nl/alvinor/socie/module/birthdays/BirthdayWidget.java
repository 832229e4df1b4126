/*
 * Renders one birthday row with an avatar, full name, a date line, emoji reactions and a comments
 * button, and uses a larger style when the birthday falls on today. The module is resolved once
 * from its id at construction, and its preferences decide whether age, emoji and comments appear.
 * setBirthday stores the model and runs every update step in turn. The click listeners read that
 * stored birthday when they are tapped, so setBirthday must have run before any tap.
 */
package nl.alvinor.socie.module.birthdays;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.helper.EmojiViewHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.Birthday;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.widget.WidgetAvatar;

import org.joda.time.LocalDate;
import org.joda.time.Years;

public class BirthdayWidget extends FrameLayout {

    /**
     * These sizes are converted by ContextHelper.getDimension and used for the avatar's width and
     * height. The large size is used only when the birthday is today.
     */
    public static final int LARGE_AVATAR_SIZE = 58;
    public static final int AVATAR_SIZE = 38;

    private final Context context;
    private final Module module;

    private Birthday birthday;

    private final View headerLayout;
    private final WidgetAvatar avatar;
    private final TextView nameTextView;
    private final TextView birthdayTextView;
    private final TextView commentsButton;
    private final LinearLayout emojiLayout;

    public BirthdayWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, null);
    }

    public BirthdayWidget(@NonNull Context context, String moduleId) {
        this(context, null, moduleId);
    }

    public BirthdayWidget(@NonNull Context context, @Nullable AttributeSet attrs, String moduleId) {
        super(context, attrs);
        this.context = context;
        this.module = DataController.getInstance().getModule(moduleId);
        inflate(context, R.layout.birthday_widget, this);
        headerLayout = findViewById(R.id.header_layout);
        avatar = findViewById(R.id.avatar);
        nameTextView = findViewById(R.id.name_text_view);
        birthdayTextView = findViewById(R.id.birthday_text_view);
        emojiLayout = findViewById(R.id.emoji_layout);
        commentsButton = findViewById(R.id.comments_button);

        setupOnClickListener();
    }

    private void setupOnClickListener() {
        // Opens the membership of whichever birthday is bound at tap time, so a recycled row opens
        // its current member.
        headerLayout.setOnClickListener(view -> {
            MembershipHelper.openMembership(getContext(), birthday.appendedMembership);
        });

        // The comments thread is keyed by the "birthdays" type plus the member's id. module_id is
        // left out when the module could not be found.
        commentsButton.setOnClickListener(view -> {
            String name = MembershipHelper.getFullName(getContext(), birthday.appendedMembership);

            Bundle bundle = new Bundle();

            if (module != null) {
                bundle.putString("module_id", module.get_id());
            }
            bundle.putString("idKey", "birthdays");
            bundle.putString("idValue", birthday.membership_id);
            bundle.putString("birthday_name", name);
            NavigationHelper.navigate(getContext(), R.id.comments_fragment, bundle);
        });
    }

    public void setBirthday(Birthday birthday) {
        this.birthday = birthday;

        updateAvatar();
        updateName();
        updateBirthdayText();
        updateEmojiLayout();
        updateComments();
        updateStyle();
    }

    private void updateAvatar() {
        avatar.setPlaceholderText(birthday.appendedMembership.avatarLetters);

        String avatarUrl = MembershipHelper.getAvatarUrl(context, birthday.appendedMembership);
        avatar.setImageURI(avatarUrl);
    }

    private void updateName() {
        String name = MembershipHelper.getFullName(context, birthday.appendedMembership);
        nameTextView.setText(name);
    }

    private void updateBirthdayText() {
        LocalDate dayOfBirth = birthday.getBirthday();
        LocalDate today = LocalDate.now();

        // Formats the date as weekday, day number and month name. It is replaced by the localized
        // "today" string when the date equals the current date, year included.
        String date = dayOfBirth.toString("EEEE d MMMM");
        if (dayOfBirth.getYear() == today.getYear() && dayOfBirth.getDayOfYear() == today.getDayOfYear()) {
            date = context.getString(R.string.common_today);
        }

        // Age is shown only when the module and its preferences exist and showAge is true.
        boolean showAge = module != null && module.getPreferences() != null && module.getPreferences().showAge();
        // True for any date strictly before today. Today itself is not in the past, so it takes
        // the future strings.
        boolean inThePast = dayOfBirth.getYear() < today.getYear() || (dayOfBirth.getYear() == today.getYear() && dayOfBirth.getDayOfYear() < today.getDayOfYear());

        String text;
        if (showAge) {
            // The age at the shown occurrence is the number of whole years from getBirthDate() to
            // the shown date; for example, 2000-05-10 to 2024-05-10 gives 24.
            int years = Years.yearsBetween(birthday.getBirthDate(), dayOfBirth).getYears();
            if (inThePast) {
                text = context.getString(R.string.birthdays_past_age, date, String.valueOf(years));
            } else {
                text = context.getString(R.string.birthdays_future_age, date, String.valueOf(years));
            }
        } else {
            if (inThePast) {
                text = context.getString(R.string.birthdays_past, date);
            } else {
                text = context.getString(R.string.birthdays_future, date);
            }
        }

        birthdayTextView.setText(text);
    }

    private void updateEmojiLayout() {
        // A null canComment counts as disabled, the same as false or a missing module or
        // preferences.
        if (module == null || module.getPreferences() == null || module.getPreferences().canComment == null || !module.getPreferences().canComment) {
            emojiLayout.setVisibility(GONE);
        } else {
            emojiLayout.setVisibility(VISIBLE);

            Context context = this.context;
            // Unwraps the ContextWrapper chain until it reaches the FragmentActivity the emoji
            // helper needs. If none is found, the layout stays visible but no helper is attached.
            while (!(context instanceof FragmentActivity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (context instanceof FragmentActivity) {
                EmojiViewHelper emojiViewHelper = new EmojiViewHelper();
                // Reactions are keyed like comments, by module id, "birthdays" and the member's
                // id.
                emojiViewHelper.init((FragmentActivity) context, emojiLayout, module.get_id(), "birthdays", birthday.membership_id);
            }
        }
    }

    private void updateComments() {
        if (module == null || module.getPreferences() == null || module.getPreferences().canComment == null || !module.getPreferences().canComment) {
            commentsButton.setVisibility(GONE);
        } else {
            commentsButton.setVisibility(VISIBLE);

            // Exactly one comment uses the singular string. Zero and every other count use the
            // plural string with the number, for example "0" or "5".
            if (birthday.commentCount == 1) {
                commentsButton.setText(context.getString(R.string.common_comment_single));
            } else {
                String commentCount = String.valueOf(birthday.commentCount);
                commentsButton.setText(context.getString(R.string.common_comments_many, commentCount));
            }
        }
    }

    /**
     * Both branches set the avatar size, the name's text size and typeface, and the button's
     * background and text color, so a recycled row never keeps the today style from an earlier
     * birthday.
     */
    private void updateStyle() {
        LocalDate dayOfBirth = birthday.getBirthday();
        LocalDate today = LocalDate.now();

        ViewGroup.LayoutParams avatarLayoutParams = avatar.getLayoutParams();

        float avatarSize;
        if (dayOfBirth.getYear() == today.getYear() && dayOfBirth.getDayOfYear() == today.getDayOfYear()) {
            avatarSize = ContextHelper.getDimension(getContext(), LARGE_AVATAR_SIZE);

            nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_headline));
            nameTextView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            commentsButton.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_primary_blue));
            commentsButton.setTextColor(getResources().getColor(R.color.white));
        } else {
            avatarSize = ContextHelper.getDimension(getContext(), AVATAR_SIZE);

            nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size));
            nameTextView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
            commentsButton.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_secondary_blue));
            commentsButton.setTextColor(getResources().getColor(R.color.txtBlue));
        }

        // The size is rounded to whole pixels and applied to both sides, which keeps the avatar
        // square before its corners are rounded.
        avatarLayoutParams.width = Math.round(avatarSize);
        avatarLayoutParams.height = Math.round(avatarSize);
        avatar.setLayoutParams(avatarLayoutParams);
        avatar.setBorderRadiusRounded();
    }

}
