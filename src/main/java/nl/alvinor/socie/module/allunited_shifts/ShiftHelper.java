/*
 * Static helpers shared by the shift screens. They compute open places from the required count and
 * the volunteer list size, build a display list padded with empty rows for those places, and find
 * the current member's volunteer entry by matching external references.
 */
package nl.alvinor.socie.module.allunited_shifts;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nl.alvinor.socie.model.AllUnitedShift;
import nl.alvinor.socie.model.AllUnitedShiftVolunteer;
import nl.alvinor.socie.model.Membership;

public class ShiftHelper {
  static List<AllUnitedShiftVolunteer> getVisibleVolunteers(AllUnitedShift shift) {
    List<AllUnitedShiftVolunteer> volunteers = shift.getVolunteers();
    // The list is copied so the padding does not change the shift's own volunteer list.
    List<AllUnitedShiftVolunteer> visibleVolunteers = new ArrayList<>(volunteers);

    int open = getOpenSpots(shift);

    // Each open spot is shown as an empty (null) row
    for (int i = 0; i < open; i++) {
      visibleVolunteers.add(null);
    }

    return visibleVolunteers;
  }

  static int getOpenSpots(AllUnitedShift shift) {
    List<AllUnitedShiftVolunteer> volunteers = shift.getVolunteers();
    // Example: 5 required and 3 volunteers give 2 open places. Released volunteers still count,
    // and with more volunteers than required the result is negative, so getVisibleVolunteers adds
    // no rows.
    return shift.getCountRequired() - volunteers.size();
  }

  static AllUnitedShiftVolunteer getShiftVolunteerForMembership(AllUnitedShift shift, Membership membership) {
    if (membership != null) {
      Map<String, Object> extraMap = membership.getExtraFields();
      if (extraMap != null) {
        // Matches the membership's "externalReference" extra field against each volunteer's
        // external reference, ignoring case, and returns the first match; a missing membership,
        // map or field gives null.
        Object requestMemberIdObj = extraMap.get("externalReference");
        if (requestMemberIdObj != null) {
          String requestMemberId = String.valueOf(requestMemberIdObj);
          for (AllUnitedShiftVolunteer volunteer : shift.getVolunteers()) {
            if (volunteer == null)
              continue;

            if (requestMemberId.equalsIgnoreCase(volunteer.getExternalReference()))
              return volunteer;
          }
        }
      }
    }

    return null;
  }
}
