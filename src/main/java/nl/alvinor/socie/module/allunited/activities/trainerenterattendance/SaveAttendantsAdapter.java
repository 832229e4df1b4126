/*
 * A RecyclerView adapter that lists the members behind a set of attendances as SaveAttendantView
 * tiles. It copies the given attendances into its own list, and each row shows the
 * appendedMembership of its attendance. The list does not announce changes, so it should be filled
 * before the adapter is attached, or the caller must notify it afterwards.
 */
package nl.alvinor.socie.module.allunited.activities.trainerenterattendance;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.allunited.activities.AllUnitedActivityAttendance;

public class SaveAttendantsAdapter extends RecyclerView.Adapter<SaveAttendantsAdapter.SaveAttendantViewHolder> {

   private final List<AllUnitedActivityAttendance> attendances = new ArrayList<>();

   /**
    * Unlike AttendantsAdapter, this does not call notifyDataSetChanged, so a RecyclerView that is
    * already showing rows will not redraw on its own.
    */
   public void setAttendances(Collection<AllUnitedActivityAttendance> members) {
      attendances.clear();
      attendances.addAll(members);
   }

   @NonNull
   @Override
   public SaveAttendantViewHolder onCreateViewHolder(
         @NonNull ViewGroup parent,
         int viewType
   ) {
      Context context = parent.getContext();
      // Tiles take the width of their content and the full height of the parent.
      ViewGroup.LayoutParams layoutParams =
            new ViewGroup.LayoutParams(
                  ViewGroup.LayoutParams.WRAP_CONTENT,
                  ViewGroup.LayoutParams.MATCH_PARENT);
      SaveAttendantView view = new SaveAttendantView(context);
      view.setLayoutParams(layoutParams);
      return new SaveAttendantViewHolder(view);
   }

   @Override
   public void onBindViewHolder(
         @NonNull SaveAttendantViewHolder holder,
         int position
   ) {
      AllUnitedActivityAttendance attendance = attendances.get(position);
      // The membership may be null; SaveAttendantView then shows the unknown-member text.
      AppendedMembership membership = attendance.appendedMembership;
      holder.view.setMembership(membership);
   }

   @Override
   public int getItemCount() {
      return attendances.size();
   }

   public static final class SaveAttendantViewHolder extends RecyclerView.ViewHolder {

      private final SaveAttendantView view;

      private SaveAttendantViewHolder(@NonNull SaveAttendantView view) {
         super(view);
         this.view = view;
      }
   }
}
