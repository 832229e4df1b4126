/*
 * Shows one month of shifts for a module in a list widget, filtered by a chosen category. The
 * fragment reads the module id and month from its arguments and fetches that month's shifts over
 * the network on creation, on swipe refresh and when the window regains focus. The response is
 * cached, and onShiftsLoaded filters it into two index-aligned lists of day dates and rows for the
 * widget, so a category change redraws without a new request. A scroll target is queued and
 * retried after each load until the widget reports that it scrolled.
 */
package nl.alvinor.socie.module.allunited_shifts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.AllUnitedShift;
import nl.alvinor.socie.model.AllUnitedShiftVolunteer;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.module.events.WidgetEventsList;

import org.joda.time.DateTime;

public class FragmentShiftsMonth extends Fragment {
  private String moduleId;
  private LoadingViewHelper loadingViewHelper;
  private DateTime month, queuedScrollDate;
  private WidgetEventsList widgetEventsList;
  /**
   * Starts as an empty array so onShiftsLoaded can run before the first response arrives and show
   * the empty state instead of failing.
   */
  private AllUnitedShift[] allUnitedShifts = new AllUnitedShift[0];
  /**
   * Set only by newInstance and passed by reference, so the caller can change its value and then
   * call onSelectedCategoryUpdated; when it is null the filter falls back to ALL.
   */
  private ShiftsCategory.Wrapper selectedCategory;

  public static FragmentShiftsMonth newInstance(final String moduleId, final DateTime month, ShiftsCategory.Wrapper selectedCategory) {
    final Bundle bundle = new Bundle();
    bundle.putString("module_id", moduleId);
    // The month is stored as epoch millis, and readBundle rebuilds a DateTime from it.
    bundle.putLong("month", month.getMillis());

    final FragmentShiftsMonth fragment = new FragmentShiftsMonth();
    fragment.setArguments(bundle);
    fragment.selectedCategory = selectedCategory;

    return fragment;
  }

  @Override
  public View onCreateView(
      @NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup container,
      @Nullable final Bundle savedInstanceState
  ) {
    super.onCreateView(inflater, container, savedInstanceState);

    return inflater.inflate(R.layout.fragment_shifts_month, container, false);
  }

  @Override
  public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Arguments must be read first, because moduleId is used by the widget, the module lookup and
    // the loader below.
    this.readBundle(this.getArguments());

    widgetEventsList = view.findViewById(R.id.widget_events_list);
    this.widgetEventsList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        FragmentShiftsMonth.this.loadShifts();
      }
    });
    this.widgetEventsList.setModuleId(this.moduleId);
    this.widgetEventsList.enableStickyHeader(false);

    this.loadingViewHelper = new LoadingViewHelper();
    final Module module = DataController.getInstance().getModule(this.moduleId);
    if (module != null) {
      this.loadingViewHelper.init(this.getContext(), view, module, this.getResources().getColor(R.color.bgPrimary));
    }

    ViewHelper.addWindowFocusReloadObserver(view, this::loadShifts);

    // The load is asynchronous, so the scroll to today usually runs before any rows exist; if it
    // fails, the date stays queued and onShiftsLoaded retries it.
    this.loadShifts();
    scrollToDate(DateTime.now());
  }

  private void readBundle(final Bundle bundle) {
    this.moduleId = bundle.getString("module_id");

    // A missing "month" entry yields 0, which is the epoch.
    final long monthMillis = bundle.getLong("month", 0);
    this.month = new DateTime(monthMillis);
  }

  private void loadShifts() {
    final VolleyFeedLoader.VolleyFeedListener<AllUnitedShift[]> volleyFeedListener = new VolleyFeedLoader.VolleyFeedListener<AllUnitedShift[]>() {
      @Override
      public void onResponse(final AllUnitedShift[] allUnitedShifts) {
        // Only the cached array is replaced here; filtering happens in onShiftsLoaded, so the same
        // array can be refiltered later.
        FragmentShiftsMonth.this.allUnitedShifts = allUnitedShifts;
        FragmentShiftsMonth.this.onShiftsLoaded();
      }

      @Override
      public void onRequestFailed(final int responseCode, final ErrorMessage errorMessage) {
        // On failure the cached shifts and the current list stay as they were.
        ToastHelper.showSocieErrorToast(FragmentShiftsMonth.this.getContext(), errorMessage);
      }
    };

    new VolleyFeedLoader(volleyFeedListener, this.getContext()).getAllUnitedShifts(this.moduleId, this.month);
  }

  private void onShiftsLoaded() {
    List<DateTime> dates = new ArrayList<>();
    List<AllUnitedShift> allUnitedShifts = new ArrayList<>();

    ShiftsCategory category = this.selectedCategory != null ? selectedCategory.value : ShiftsCategory.ALL;
    // ALL keeps every shift; MY and OPEN are tested per shift below.
    boolean shouldAddNoCategory = category == ShiftsCategory.ALL;
    Membership meMembership = DataController.getInstance().getMeMembership();

    for (AllUnitedShift shift : this.allUnitedShifts) {
      AllUnitedShiftVolunteer myVolunteer = ShiftHelper.getShiftVolunteerForMembership(shift, meMembership);
      boolean isMyShift = myVolunteer != null;

      boolean shouldAddMy = category == ShiftsCategory.MY && isMyShift;
      // OPEN keeps only future shifts that have open places, that the current member has not
      // joined, and that still accept registration.
      boolean shouldAddOpen = category == ShiftsCategory.OPEN && shift.getBeginDateTime().isAfterNow() && shift.getCountOpen() > 0 && !isMyShift && shift.isRegistrationOpen;

      if (!shouldAddNoCategory && !shouldAddMy && !shouldAddOpen)
        continue;

      // A null shift marks the header row for a new day
      final DateTime day = shift.getBeginDateTime().withTimeAtStartOfDay();
      // A header is added only when the day differs from the last date in the list, so only
      // consecutive shifts on the same day share a header. Example: shifts A at 3 May 10:00, B at
      // 3 May 14:00 and C at 4 May 09:00 give dates [3, 3, 3, 4, 4] and rows [null, A, B, null,
      // C].
      if (dates.size() == 0) {
        dates.add(day);
        allUnitedShifts.add(null);
      } else if (!dates.get(dates.size() - 1).isEqual(day)) {
        dates.add(day);
        allUnitedShifts.add(null);
      }

      dates.add(day);
      allUnitedShifts.add(shift);
    }

    // Both lists have the same length, and each date belongs to the row at the same index.
    this.widgetEventsList.updateAllUnitedShifts(dates, allUnitedShifts);

    // No dates means no shift passed the filter, so the empty-results message is shown instead of
    // the list.
    if (dates.size() == 0) {
      this.loadingViewHelper.show();
      this.loadingViewHelper.noResults();
      this.loadingViewHelper.setText(R.string.allunited_shifts_empty_text);
    } else {
      this.loadingViewHelper.hide();
    }

    // Retries any scroll that could not run before the rows were present.
    this.scrollToDate();
  }

  public void scrollToDate(DateTime date) {
    // The date stays queued until the widget confirms the scroll, so a request made before data
    // arrives is not lost.
    this.queuedScrollDate = date;
    this.scrollToDate();
  }

  private void scrollToDate() {
    // isAdded keeps the scroll from running while the fragment is detached; a failed scroll leaves
    // the date queued for the next load.
    if (this.queuedScrollDate != null && this.isAdded()) {
      final boolean scrolled = this.widgetEventsList.scrollToDate(this.queuedScrollDate);
      if (scrolled)
        this.queuedScrollDate = null;
    }
  }

  public void onSelectedCategoryUpdated() {
    // Refilters the cached shifts with the wrapper's current value without a network request.
    onShiftsLoaded();
  }
}
