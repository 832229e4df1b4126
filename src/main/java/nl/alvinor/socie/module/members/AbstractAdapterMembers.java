/*
 * Shows a flat, mixed list in which each String entry is a section header drawn by a
 * WidgetTextHeader, and subclasses add their own row types for the other entries. Subclasses fill
 * the shared items list, then call notifyDataSetChanged. Every view-type, create, bind,
 * section-name and height call looks up the same position in that list. Fast-scroll support comes
 * from getSectionName and getViewTypeHeight. Here every position reports the header type with a
 * fixed height of 100.
 */
package nl.alvinor.socie.module.members;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractAdapterMembers extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter, FastScrollRecyclerView.MeasurableAdapter<RecyclerView.ViewHolder> {
	protected static class WidgetTextHeaderViewHolder extends RecyclerView.ViewHolder {
		protected final WidgetTextHeader widget;

		public WidgetTextHeaderViewHolder(WidgetTextHeader widget) {
			super(widget);
			this.widget = widget;
		}
	}

	private static final int VIEW_TYPE_LETTER_HEADER = 1;
	private static final int VIEW_TYPE_LETTER_HEADER_HEIGHT = 100;

	/**
	 * Header Strings and row objects in display order; positions here are the adapter positions.
	 */
	protected final List<Object> items = new ArrayList<>();

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
		// viewType is ignored here, so any type a subclass does not handle itself gets a header
		// view.
		final RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		final WidgetTextHeader header = new WidgetTextHeader(viewGroup.getContext());
		header.setLayoutParams(layoutParams);
		return new WidgetTextHeaderViewHolder(header);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
		final Object item = items.get(position);

		// Anything that is not a String header is left unbound here.
		if (viewHolder instanceof WidgetTextHeaderViewHolder && item instanceof String) {
			final WidgetTextHeaderViewHolder widgetTextHeaderViewHolder = (WidgetTextHeaderViewHolder) viewHolder;
			final String value = (String) items.get(position);
			widgetTextHeaderViewHolder.widget.setText(value);
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Returns the nearest entry at or before the position whose class is exactly clazz, or null
	 * when there is none. Positions past the end or below zero also give null. For example, with
	 * ["A", g1, g2], getItemAt(2, String.class) walks back from index 2 to index 0 and returns
	 * "A".
	 */
	@Nullable
	public <T> T getItemAt(int position, Class<T> clazz) {
		if (position < items.size()) {
			for (int i = position; i >= 0; i--) {
				final Object o = items.get(i);
				// An exact class match, so an instance of a subclass of clazz is not found.
				if (o.getClass() == clazz) {
					//noinspection unchecked
					return (T) o;
				}
			}
		}
		return null;
	}

	@NonNull
	@Override
	public String getSectionName(int position) {
		// For a header this is its own text; any other object falls back to its toString.
		return String.valueOf(items.get(position));
	}

	@Override
	public int getItemViewType(int position) {
		return VIEW_TYPE_LETTER_HEADER;
	}

	@Override
	public int getViewTypeHeight(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int viewType) {
		return VIEW_TYPE_LETTER_HEADER_HEIGHT;
	}
}
