/*
 * Detail screen for a single shift. When the view is created, it reads the module and shift ids
 * from its arguments, takes the shift from DataController's cache, binds the views and two
 * volunteer adapters, and fills every section through updateContents. Each update method first
 * resets its views to hidden or default and shows them only when the data calls for it, so
 * updateContents can run again after reloadShift replaces the shift. Registration and release go
 * through BottomSheetRegisterShift. The screen reloads from the network when the window regains
 * focus and DataController reports this shift id as needing an update.
 */
package nl.alvinor.socie.module.allunited_shifts;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.AdvertisementHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.EventHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.AllUnitedShift;
import nl.alvinor.socie.model.AllUnitedShiftVolunteer;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.SocieDividerDecoration;
import nl.alvinor.socie.widget.WidgetGenericRow;

import org.joda.time.DateTime;

public class ShiftFragment extends Fragment {
  private String moduleId;
  private AllUnitedShift allUnitedShift;
  private Toolbar toolbar;
  private TextView textName, buttonRegister, buttonSaveToCalendar, textReleased;
  private WidgetGenericRow widgetInfoDateTime, widgetInfoDescription, widgetInfoStatus, widgetInfoUserStatus;
  private RecyclerView recyclerReleased, recyclerVolunteers;
  private View viewReleased, viewAdvertisement;

  /**
   * adapterVolunteers lists the shift's volunteers plus empty rows for open places;
   * adapterReleased lists only the released volunteers, in released mode.
   */
  private AdapterVolunteers adapterReleased, adapterVolunteers;

  public ShiftFragment() {
    // The layout is passed to the Fragment constructor, so no onCreateView override is needed.
    super(R.layout.activity_shift);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Must run before setupRecyclers and updateContents, which both use moduleId and
    // allUnitedShift.
    this.readBundle();

    toolbar = view.findViewById(R.id.toolbar);
    textName = view.findViewById(R.id.text_name);
    widgetInfoDateTime = view.findViewById(R.id.widget_info_datetime);
    widgetInfoDescription = view.findViewById(R.id.widget_info_description);
    widgetInfoStatus = view.findViewById(R.id.widget_info_status);
    buttonRegister = view.findViewById(R.id.button_register);
    widgetInfoUserStatus = view.findViewById(R.id.widget_info_user_status);
    viewReleased = view.findViewById(R.id.view_released);
    textReleased = view.findViewById(R.id.text_released);
    recyclerReleased = view.findViewById(R.id.recycler_released);
    recyclerVolunteers = view.findViewById(R.id.recycler_volunteers);
    buttonSaveToCalendar = view.findViewById(R.id.button_save_to_calendar);
    viewAdvertisement = view.findViewById(R.id.view_advertisement);

    this.setupToolbar();
    this.setupRecyclers();
    // If the cached shift was not found, updateContents returns early and the sections stay
    // unfilled.
    this.updateContents();
    this.updateAdvertisement();

    UtilAnalytics.logScreen(getContext(), "AllUnited Shift");

    ViewHelper.addWindowFocusReloadObserver(view, () -> {
      // Reloads only when a shift is shown and removeObjectIdToUpdate returns true for its id, so
      // regaining focus alone does not trigger a request.
      if (this.allUnitedShift != null && DataController.getInstance().removeObjectIdToUpdate(this.allUnitedShift.getId())) {
        this.reloadShift();
      }
    });
  }

  private void readBundle() {
    this.moduleId = requireArguments().getString("module_id");
    String shiftId = requireArguments().getString("shift_id");

    this.allUnitedShift = DataController.getInstance().getAllUnitedShift(shiftId);
  }

  private void setupToolbar() {
    final String title = this.getString(R.string.common_shift);
    ToolbarHelper.init(this.toolbar, title);
  }

  private void setupRecyclers() {
    LinearLayoutManager lm = new LinearLayoutManager(this.getContext());
    this.recyclerVolunteers.setLayoutManager(lm);

    // One decoration instance is shared by both recyclers.
    SocieDividerDecoration dividerDecoration = new SocieDividerDecoration(this.getContext());
    this.recyclerVolunteers.addItemDecoration(dividerDecoration);

    lm = new LinearLayoutManager(this.getContext());
    this.recyclerReleased.setLayoutManager(lm);
    this.recyclerReleased.addItemDecoration(dividerDecoration);

    this.adapterVolunteers = new AdapterVolunteers(this.moduleId, this.allUnitedShift);
    recyclerVolunteers.setAdapter(adapterVolunteers);

    this.adapterReleased = new AdapterVolunteers(this.moduleId, this.allUnitedShift);
    this.adapterReleased.setShowReleased(true);
    recyclerReleased.setAdapter(adapterReleased);
  }

  private void reloadShift() {
    // The id is read from the arguments again, because allUnitedShift may already have been
    // replaced by an earlier reload.
    final String shiftId = this.requireArguments().getString("shift_id");

    VolleyFeedLoader.VolleyFeedListener<AllUnitedShift> volleyFeedListener = new VolleyFeedLoader.VolleyFeedListener<AllUnitedShift>() {
      @Override
      public void onResponse(AllUnitedShift shift) {
        ShiftFragment.this.onShiftLoaded(shift);
      }

      @Override
      public void onRequestFailed(int responseCode, ErrorMessage errorMessage) {
        // On failure the screen keeps showing the previous shift data.
        ToastHelper.showSocieErrorToast(ShiftFragment.this.getContext(), errorMessage);
      }
    };

    new VolleyFeedLoader(volleyFeedListener, this.getContext()).getAllUnitedShift(this.moduleId, shiftId);
  }

  private void onShiftLoaded(AllUnitedShift shift) {
    // A null response clears the field, and updateContents then returns early, so the old views
    // remain.
    this.allUnitedShift = shift;
    this.updateContents();
  }

  private void updateContents() {
    // getString and the resource calls below need an attached context, so nothing is updated while
    // the fragment is detached.
    if (this.allUnitedShift == null || this.getContext() == null)
      return;

    this.updateName();
    this.updateDateTime();
    this.updateStatus();
    this.updateVolunteers();
    this.updateSaveToCalendarButton();
    this.updateReleased();
    this.updateDescription();
    this.updateRegisterButtonAndUserStatus();
  }

  private void updateName() {
    this.textName.setVisibility(View.GONE);

    String name = this.allUnitedShift.getName();
    if (TextUtils.isEmpty(name))
      return;

    this.textName.setVisibility(View.VISIBLE);
    this.textName.setText(name);
  }

  private void updateDateTime() {
    this.widgetInfoDateTime.setIcon(this.getString(R.string.fa_clock));

    String beginDateText = DateHelper.formatDate(this.getContext(), this.allUnitedShift.getBeginDateTime());
    this.widgetInfoDateTime.setText(beginDateText);
    this.widgetInfoDateTime.setTextBottom(this.allUnitedShift.getBeginEndText());
  }

  private void updateStatus() {
    this.widgetInfoStatus.setIcon(this.getString(R.string.fa_user_friends));

    int open = this.allUnitedShift.getCountOpen();
    // Picks the text by open count: 0 gives the full text, 1 the singular text, and any other
    // value, for example 3, the plural text with "3" filled in.
    if (open == 0) {
      this.widgetInfoStatus.setText(this.getString(R.string.allunited_shifts_shift_full));
    } else if (open == 1) {
      this.widgetInfoStatus.setText(this.getString(R.string.allunited_shifts_volunteers_needed_single));
    } else {
      this.widgetInfoStatus.setText(this.getString(R.string.allunited_shifts_volunteers_needed_multi, String.valueOf(open)));
    }
  }

  private void updateVolunteers() {
    // The returned list already holds one null row for each open place, which the adapter shows as
    // an empty row.
    List<AllUnitedShiftVolunteer> visibleVolunteers = ShiftHelper.getVisibleVolunteers(this.allUnitedShift);
    adapterVolunteers.setVolunteers(visibleVolunteers);
  }

  private void updateSaveToCalendarButton() {
    // The listener reads allUnitedShift at click time, so after a reload it uses the new shift
    // data.
    this.buttonSaveToCalendar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        DateTime beginDateTime = ShiftFragment.this.allUnitedShift.getBeginDateTime();

        Intent intent = new Intent(Intent.ACTION_INSERT)
            .setData(CalendarContract.Events.CONTENT_URI)
            .putExtra(CalendarContract.Events.TITLE, ShiftFragment.this.allUnitedShift.getName())
            .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginDateTime.getMillis())
            .putExtra(CalendarContract.Events.DESCRIPTION, ShiftFragment.this.allUnitedShift.getDescription());

        DateTime endDateTime = ShiftFragment.this.allUnitedShift.getEndDateTime();
        // With an end time, the event spans begin to end and is marked all-day when EventHelper
        // judges the range to be whole days; without one, the end equals the begin, giving a
        // zero-length event.
        if (endDateTime != null) {
          intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDateTime.getMillis());

          if (EventHelper.isAllDayLong(beginDateTime, endDateTime))
            intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
        } else {
          intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, beginDateTime.getMillis());
        }

        startActivity(intent);

        UtilAnalytics.logEvent(ShiftFragment.this.getContext(), "Calendar Item Saved");
      }
    });
  }

  private void updateAdvertisement() {
    // Hidden by default; it is shown only when there is a module id and AdvertisementHelper has an
    // advertisement for it.
    this.viewAdvertisement.setVisibility(View.GONE);

    if (this.moduleId == null)
      return;

    boolean hasAd = AdvertisementHelper.hasAdvertisement(this.moduleId);
    if (!hasAd)
      return;

    this.viewAdvertisement.setVisibility(View.VISIBLE);
    AdvertisementHelper.initAdvertisement(this.getContext(), this.viewAdvertisement, this.moduleId);
  }

  private void updateReleased() {
    // The section stays hidden unless at least one non-null volunteer is released.
    this.viewReleased.setVisibility(View.GONE);

    ArrayList<AllUnitedShiftVolunteer> released = new ArrayList<>();
    for (AllUnitedShiftVolunteer volunteer : this.allUnitedShift.getVolunteers()) {
      if (volunteer == null)
        continue;

      if (volunteer.isReleased())
        released.add(volunteer);
    }

    if (released.size() > 0) {
      this.viewReleased.setVisibility(View.VISIBLE);

      // One released volunteer gets the singular text; more, for example 2, get the plural text
      // with the count filled in.
      if (released.size() == 1) {
        this.textReleased.setText(this.getString(R.string.allunited_shifts_released_single));
      } else {
        this.textReleased.setText(this.getString(R.string.allunited_shifts_released_multi, String.valueOf(released.size())));
      }

      // The adapter is only updated when the section is visible; with no released volunteers it
      // keeps its earlier list behind the hidden view.
      adapterReleased.setVolunteers(released);
    }
  }

  private void updateDescription() {
    this.widgetInfoDescription.setVisibility(View.GONE);
    this.widgetInfoDescription.setIcon(this.getString(R.string.fa_info_circle));

    String description = this.allUnitedShift.getDescription();
    if (TextUtils.isEmpty(description))
      return;

    this.widgetInfoDescription.setVisibility(View.VISIBLE);
    // Capitalises the first character, so "bring gloves" becomes "Bring gloves"; the emptiness
    // check above guarantees there is a first character.
    description = description.substring(0, 1).toUpperCase() + description.substring(1);
    this.widgetInfoDescription.setText(description);
  }

  private void updateRegisterButtonAndUserStatus() {
    // The register button and the status row are reset to hidden on every call, and the click
    // listeners read the fields when tapped, so repeated updates stay consistent.
    this.buttonRegister.setVisibility(View.GONE);
    this.buttonRegister.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        new BottomSheetRegisterShift(ShiftFragment.this.requireContext(), ShiftFragment.this.moduleId, ShiftFragment.this.allUnitedShift, BottomSheetRegisterShift.Action.REGISTER).show();
      }
    });

    this.widgetInfoUserStatus.setVisibility(View.GONE);
    this.widgetInfoUserStatus.setIconColor(this.getResources().getColor(R.color.white));

    DateTime beginDateTime = this.allUnitedShift.getBeginDateTime();
    // Shifts without a begin time, or that have already begun, show neither the register button
    // nor a personal status.
    if (beginDateTime == null)
      return;

    if (!beginDateTime.isAfterNow())
      return;

    Membership meMembership = DataController.getInstance().getMeMembership();
    AllUnitedShiftVolunteer shiftVolunteerForMembership = ShiftHelper.getShiftVolunteerForMembership(this.allUnitedShift, meMembership);

    // A member not on the shift sees the register button only when the volunteer count leaves open
    // places and registration is open.
    if (shiftVolunteerForMembership == null) {
      if (ShiftHelper.getOpenSpots(this.allUnitedShift) > 0 && this.allUnitedShift.isRegistrationOpen) {
        this.buttonRegister.setVisibility(View.VISIBLE);
      }

      return;
    }

    // A member who made their place available gets a yellow status, and the click listener is
    // removed so no sheet opens.
    if (shiftVolunteerForMembership.isReleased()) {
      this.widgetInfoUserStatus.setVisibility(View.VISIBLE);
      this.widgetInfoUserStatus.setIcon(this.getString(R.string.fa_hand_paper));
      this.widgetInfoUserStatus.setIconBackground(this.getResources().getDrawable(R.drawable.btn_primary_yellow));
      this.widgetInfoUserStatus.setText(this.getString(R.string.allunited_shifts_you_made_available));
      this.widgetInfoUserStatus.setOnClickListener(null);

      return;
    }

    String yourRegistered = this.getString(R.string.allunited_shifts_you_registered);
    this.widgetInfoUserStatus.setVisibility(View.VISIBLE);
    this.widgetInfoUserStatus.setIcon(this.getString(R.string.fa_check));
    this.widgetInfoUserStatus.setIconBackground(this.getResources().getDrawable(R.drawable.btn_primary_green));
    this.widgetInfoUserStatus.setText(yourRegistered);

    // A registered member sees the green status, but the option to release their place is offered
    // only while registration is open.
    if (!this.allUnitedShift.isRegistrationOpen)
      return;

    String makeAvailable = this.getString(R.string.common_make_available);

    // The TypefaceSpan constructor that takes a Typeface needs API 28, so older versions get a
    // plain joined string instead of styled text.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      Typeface typefaceMedium = Typeface.create("sans-serif-medium", Typeface.NORMAL);
      TypefaceSpan typefaceSpanMedium = new TypefaceSpan(typefaceMedium);

      String faCaretDown = this.getString(R.string.fa_caret_down);
      Typeface fontSolid = ResourcesCompat.getFont(this.requireContext(), R.font.fontawesome_solid);
      TypefaceSpan typefaceSpanSolid = new TypefaceSpan(fontSolid);
      int txtSecondary = ContextCompat.getColor(this.requireContext(), R.color.txtSecondary);
      ForegroundColorSpan colorSpanSecondary = new ForegroundColorSpan(txtSecondary);

      SpannableStringBuilder span = new SpannableStringBuilder();
      span.append(yourRegistered);
      span.append(" ").append(makeAvailable, typefaceSpanMedium, 0);
      // The span range is the text's length minus the length of the part just appended, so only
      // the make-available text is underlined; the caret icon below uses the same rule for its
      // colour.
      span.setSpan(new UnderlineSpan(), span.length() - makeAvailable.length(), span.length(), 0);
      span.append(" ").append(faCaretDown, typefaceSpanSolid, 0);
      span.setSpan(colorSpanSecondary, span.length() - faCaretDown.length(), span.length(), 0);

      this.widgetInfoUserStatus.setText(span);
    } else {
      String text = this.getString(R.string.common_separate_dot, yourRegistered, makeAvailable);
      this.widgetInfoUserStatus.setText(text);
    }

    // Tapping the status opens the sheet in release mode so the member can give up their place.
    this.widgetInfoUserStatus.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        new BottomSheetRegisterShift(
            ShiftFragment.this.requireContext(),
            ShiftFragment.this.moduleId,
            ShiftFragment.this.allUnitedShift,
            BottomSheetRegisterShift.Action.RELEASE
        ).show();
      }
    });
  }
}
