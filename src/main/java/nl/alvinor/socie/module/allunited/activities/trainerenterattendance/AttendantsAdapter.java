/*
 * A RecyclerView adapter that shows one AttendanceView row per attendance of a single activity. It
 * keeps its own list of the attendance objects it is given; the objects themselves are not copied,
 * so edits made in a row land on the caller's instances. Each row's onChangesMade is forwarded to
 * the adapter's own empty onChangesMade, which an owner can override to hear about any edit in any
 * row.
 */
package nl.alvinor.socie.module.allunited.activities.trainerenterattendance;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.model.allunited.activities.AllUnitedActivity;
import nl.alvinor.socie.model.allunited.activities.AllUnitedActivityAttendance;

public class AttendantsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private final AllUnitedActivity activity;

	private final List<AllUnitedActivityAttendance> attendants = new ArrayList<>();

	public AttendantsAdapter(AllUnitedActivity activity) {
		this.activity = activity;
	}

	/**
	 * Replaces the whole list and redraws every row; passing no arguments empties the list.
	 */
	public void setAttendants(AllUnitedActivityAttendance... list) {
		List<AllUnitedActivityAttendance> arrayList = Arrays.asList(list);
		this.attendants.clear();
		this.attendants.addAll(arrayList);
		notifyDataSetChanged();
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(
			@NonNull ViewGroup parent,
			int viewType
	) {
		Context context = parent.getContext();
		RecyclerView.LayoutParams layoutParams =
				new RecyclerView.LayoutParams(
						RecyclerView.LayoutParams.MATCH_PARENT,
						RecyclerView.LayoutParams.WRAP_CONTENT);
		// Anonymous subclass so that every row reports its changes through this adapter's hook.
		AttendanceView view = new AttendanceView(context) {

			@Override
			void onChangesMade() {
				AttendantsAdapter.this.onChangesMade();
			}
		};
		view.setLayoutParams(layoutParams);
		return new AttendanceViewHolder(view);
	}

	@Override
	public void onBindViewHolder(
			@NonNull RecyclerView.ViewHolder holder,
			int position
	) {
		if (holder instanceof AttendanceViewHolder) {
			AttendanceViewHolder viewHolder = (AttendanceViewHolder) holder;
			AllUnitedActivityAttendance attendance = attendants.get(position);
			viewHolder.view.setActivityAttendance(activity, attendance);
		}
	}

	@Override
	public int getItemCount() {
		return attendants.size();
	}

	/**
	 * Empty hook that receives every row's change notice; override it to react.
	 */
	void onChangesMade() {

	}

	private static final class AttendanceViewHolder extends RecyclerView.ViewHolder {

		private final AttendanceView view;

		private AttendanceViewHolder(@NonNull AttendanceView view) {
			super(view);
			this.view = view;
		}
	}
}
