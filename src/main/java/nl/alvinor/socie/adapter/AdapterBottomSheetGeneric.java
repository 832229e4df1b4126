/*
 * RecyclerView adapter that renders each BottomSheetOption as a WidgetBottomSheetOption, which is
 * built in code rather than inflated from a layout. setBottomSheetOptions replaces the adapter's
 * own list and redraws every row. The dark theme flag takes effect when each widget is created.
 */
package nl.alvinor.socie.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.model.BottomSheetOption;
import nl.alvinor.socie.widget.WidgetBottomSheetOption;

public class AdapterBottomSheetGeneric extends RecyclerView.Adapter<AdapterBottomSheetGeneric.WidgetBottomSheetOptionViewHolder> {

    /**
     * The adapter owns this list. Callers' lists are copied into it, so later changes to the
     * caller's list do not reach the rows.
     */
    private final ArrayList<BottomSheetOption> bottomSheetOptions = new ArrayList<>();
    private boolean darkTheme;

    public void setBottomSheetOptions(List<BottomSheetOption> bottomSheetOptions) {
        this.bottomSheetOptions.clear();
        this.bottomSheetOptions.addAll(bottomSheetOptions);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public WidgetBottomSheetOptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A widget made in code has no layout params, so each row is given full width and the
        // height of its own content.
        final RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WidgetBottomSheetOption widgetBottomSheetOption = new WidgetBottomSheetOption(parent.getContext());
        widgetBottomSheetOption.setLayoutParams(layoutParams);
        // The dark theme is applied only here, when a row is created. enableDarkTheme must
        // therefore be called before rows are created, because holders that already exist keep
        // their look.
        if (darkTheme) {
            widgetBottomSheetOption.enableDarkTheme();
        }
        return new WidgetBottomSheetOptionViewHolder(widgetBottomSheetOption);
    }

    @Override
    public void onBindViewHolder(@NonNull WidgetBottomSheetOptionViewHolder holder, int position) {

        // Binding only hands the option to the widget, which does all the drawing.
        BottomSheetOption bottomSheetOption = bottomSheetOptions.get(position);
        holder.widget.setBottomSheetOption(bottomSheetOption);
    }

    @Override
    public int getItemCount() {
        return bottomSheetOptions.size();
    }

    public void enableDarkTheme() {
        darkTheme = true;
    }

    static class WidgetBottomSheetOptionViewHolder extends RecyclerView.ViewHolder {

        private final WidgetBottomSheetOption widget;

        public WidgetBottomSheetOptionViewHolder(WidgetBottomSheetOption widgetBottomSheetOption) {
            super(widgetBottomSheetOption);
            this.widget = widgetBottomSheetOption;
        }
    }
}
