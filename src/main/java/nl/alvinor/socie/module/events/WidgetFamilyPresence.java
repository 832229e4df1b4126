/*
 * Lists the family memberships of the signed-in user, leaving out the user's own, as rows in a
 * vertical list with dividers. It also shows a closed-registration text once the event's
 * registration end date has passed. setEvent drives everything: it stores the event and group,
 * creates the adapter over the familyMembers list, then refills that list in place and notifies
 * the adapter. No rows can appear before setEvent has been called.
 */
package nl.alvinor.socie.module.events;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.Event;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.widget.SocieDividerDecoration;

import org.joda.time.DateTime;

public class WidgetFamilyPresence extends FrameLayout {

    private final TextView textDescription;
    private final RecyclerView recyclerFamilyMembers;
    private final List<AppendedMembership> familyMembers = new ArrayList<>();

    private AdapterFamilyMembers adapterFamilyMembers;
    private Event event;
    private Group group;

    public WidgetFamilyPresence(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_family_presence, this);

        textDescription = findViewById(R.id.text_description);
        recyclerFamilyMembers = findViewById(R.id.recycler_family_members);
    }

    /**
     * The order matters: setupRecyclerView must run before updateFamilyMembers, because the latter
     * calls notifyDataSetChanged on the adapter the former creates.
     */
    public void setEvent(Event event, Group group) {
        this.event = event;
        this.group = group;

        updateDescriptionText();
        setupRecyclerView();
        updateFamilyMembers();
    }

    private void updateDescriptionText() {
        Event.Registration registration = event.getRegistration();

        // The description only changes when an end date exists and lies in the past, for example
        // an end date of yesterday; otherwise the layout's own text stays.
        if (registration != null) {
            Date endDate = registration.getEndDate();

            if (endDate != null) {
                DateTime endDateTime = new DateTime(endDate);

                if (endDateTime.isBeforeNow()) {
                    textDescription.setText(R.string.event_registration_closed);
                }
            }
        }
    }

    /**
     * The shared familyMembers list is handed to the adapter here and is filled only afterwards,
     * in updateFamilyMembers.
     */
    private void setupRecyclerView() {
        adapterFamilyMembers = new AdapterFamilyMembers(event, group, familyMembers);
        recyclerFamilyMembers.setAdapter(adapterFamilyMembers);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerFamilyMembers.setLayoutManager(layoutManager);

        SocieDividerDecoration dividerDecoration = new SocieDividerDecoration(getContext());
        recyclerFamilyMembers.addItemDecoration(dividerDecoration);
    }

    private void updateFamilyMembers() {
        // The list is cleared before the checks, so when there is no own membership, or it has no
        // extra fields, the list stays empty.
        familyMembers.clear();

        Membership meMembership = DataController.getInstance().getMeMembership();

        if (meMembership == null) {
            return;
        }

        // Family memberships are only listed when the own membership has extra fields.
        if (meMembership.getExtraFields() == null) {
            return;
        }

        List<AppendedMembership> meFamilyMemberships = DataController.getInstance().getMeFamilyMemberships();
        familyMembers.addAll(meFamilyMemberships);

        // The own membership is not listed among the family members
        for (int i = 0; i < familyMembers.size(); i++) {
            AppendedMembership familyMember = familyMembers.get(i);

            // Ids are compared case-insensitively, and the loop stops after the first match, so no
            // index shifts during removal. For example, [A, me, B] removes index 1 and leaves [A,
            // B].
            if (familyMember._id.equalsIgnoreCase(meMembership.get_id())) {
                familyMembers.remove(i);
                break;
            }
        }

        adapterFamilyMembers.notifyDataSetChanged();
    }

}
