/*
 * Turns a list of birthdays into a flat list of rows for a RecyclerView, mixing section header
 * strings with birthday items. setBirthdays rebuilds that list, inserting an earlier, today or
 * soon header before the first birthday of each group, then redraws everything. The row type comes
 * from the item's class: Strings become TextWidget rows and Birthdays become BirthdayWidget rows.
 */
package nl.alvinor.socie.module.birthdays;

import android.content.Context;
import android.content.res.Resources;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.Birthday;

import org.joda.time.LocalDate;

public class BirthdaysAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TEXT_VIEW_TYPE = 1;
    private static final int BIRTHDAY_VIEW_TYPE = 2;

    /**
     * Holds header Strings and Birthday objects in display order; getItemViewType and
     * onBindViewHolder both branch on each element's class.
     */
    private final List<Object> items = new ArrayList<>();
    private final String moduleId;

    public BirthdaysAdapter(String moduleId) {
        this.moduleId = moduleId;
    }

    public void setBirthdays(Context context, List<Birthday> birthdays) {
        // Can get called after the context has gone in which case we can ignore it
        if (context == null) {
            return;
        }

        items.clear();

        // Each flag allows its header to be added at most once, so headers land at group borders
        // only when the input is ordered by date. For example, if today is day 100, dates on days
        // 90, 100 and 110 give Earlier, 90, Today, 100, Soon, 110.
        boolean headerEarlierAdded = false;
        boolean headerTodayAdded = false;
        boolean headerSoonAdded = false;

        LocalDate today = LocalDate.now();

        for (Birthday birthday : birthdays) {
            LocalDate dayOfBirth = birthday.getBirthday();

            // Birthdays without a date are dropped and get no row or header.
            if (dayOfBirth == null) {
                continue;
            }

            if (
                    !headerEarlierAdded
                            && (
                            dayOfBirth.getYear() < today.getYear()
                                    || (dayOfBirth.getYear() == today.getYear() && dayOfBirth.getDayOfYear() < today.getDayOfYear())
                    )
            ) {
                items.add(context.getString(R.string.common_earlier));
                headerEarlierAdded = true;
            }

            if (!headerTodayAdded && dayOfBirth.getYear() == today.getYear() && dayOfBirth.getDayOfYear() == today.getDayOfYear()) {
                items.add(context.getString(R.string.birthdays_today_title));
                headerTodayAdded = true;
            }

            if (
                    !headerSoonAdded
                            && (
                            dayOfBirth.getYear() > today.getYear()
                                    || (dayOfBirth.getYear() == today.getYear() && dayOfBirth.getDayOfYear() > today.getDayOfYear())
                    )
            ) {
                items.add(context.getString(R.string.common_soon));
                headerSoonAdded = true;
            }

            items.add(birthday);
        }

        // The whole list is replaced, so a full data-set change is signalled rather than per-item
        // changes.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        if (viewType == TEXT_VIEW_TYPE) {
            TextWidget textWidget = new TextWidget(parent.getContext());
            viewHolder = new TextWidgetViewHolder(textWidget);
        } else {
            // Each birthday row gets the module id so it can read that module's preferences.
            BirthdayWidget birthdayWidget = new BirthdayWidget(parent.getContext(), moduleId);
            viewHolder = new BirthdayWidgetViewHolder(birthdayWidget);
        }

        // Rows fill the list's width and size their height to their content.
        ViewGroup.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        viewHolder.itemView.setLayoutParams(layoutParams);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);

        if (item instanceof String) {
            TextWidgetViewHolder textViewHolder = (TextWidgetViewHolder) holder;
            String text = (String) item;

            textViewHolder.widget.setText(text);
            Resources res = textViewHolder.widget.getContext().getResources();

            // Headers starting with an emoji are shown in red
            if (text.isEmpty() || text.charAt(0) != '\ud83c') {
                textViewHolder.widget.setTextColor(res.getColor(R.color.txtPrimary));
            } else {
                textViewHolder.widget.setTextColor(res.getColor(R.color.txtRed));
            }
        } else if (item instanceof Birthday) {
            BirthdayWidgetViewHolder birthdayViewHolder = (BirthdayWidgetViewHolder) holder;
            Birthday birthday = (Birthday) item;

            birthdayViewHolder.widget.setBirthday(birthday);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);

        if (item instanceof Birthday) {
            return BIRTHDAY_VIEW_TYPE;
        }
        // Anything that is not a Birthday, meaning a header String, maps to the text type.
        return TEXT_VIEW_TYPE;
    }

    public static final class TextWidgetViewHolder extends RecyclerView.ViewHolder {
        private final TextWidget widget;

        private TextWidgetViewHolder(TextWidget widget) {
            super(widget);
            this.widget = widget;
        }
    }

    public static final class BirthdayWidgetViewHolder extends RecyclerView.ViewHolder {
        private final BirthdayWidget widget;

        private BirthdayWidgetViewHolder(BirthdayWidget widget) {
            super(widget);
            this.widget = widget;
        }
    }

}
