/*
 * Runs the member search and selection screen inside the invite sheet and sends the invites.
 * onViewCreated reads the group argument and wires the observer, toolbar, search field and list.
 * It then loads all members at once, or nothing until the user types when the MEMBERS module
 * prefers search. Typing restarts a one-second timer whose task runs on the UI thread and either
 * shows the loaded members or asks the server for matches. selectedMembers is the one list shared
 * with the adapter and its rows, and a value stored under "selected_members" in this screen's
 * saved state replaces its contents.
 */
package nl.alvinor.socie.module.groups.invite_members;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.GroupResponse;
import nl.alvinor.socie.model.MembersResponse;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.module.members.WidgetTextHeader;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.BottomSheetToolbar;
import nl.alvinor.socie.widget.HeaderItemDecoration;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class InviteMembersSubFragment extends Fragment {
	/**
	 * While the module prefers search, shorter input is not sent; for example "an" clears the list
	 * but "ann" schedules a search.
	 */
	private static final int MINIMAL_SEARCH_CHARACTERS = 3;
	private static final int SEARCH_DELAY_MILLISECONDS = 1000;

	private EditText searchEditText;
	private TextView enterSearchInputTextView;
	private InviteMembersAdapter adapter;
	private View loadingAnimationViewGroup;
	private GroupResponse group;

	/**
	 * Pending delayed search; each text change cancels it and, if a search is due, replaces it
	 * with a new timer.
	 */
	private Timer timer;

	/**
	 * Full member list from the initial load, shown again whenever the search text is empty.
	 */
	private final Collection<MembersResponse> allMembers = new ArrayList<>();
	/**
	 * Kept as an ArrayList because it is put into a Bundle as a Serializable. The adapter and row
	 * views hold this same instance, so it is cleared and refilled, never reassigned.
	 */
	private final ArrayList<MembersResponse> selectedMembers = new ArrayList<>();

	public InviteMembersSubFragment() {
		super(R.layout.invite_members_sub_fragment);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		group = (GroupResponse) requireArguments().getSerializable("group");
		searchEditText = view.findViewById(R.id.search_edit_text);
		enterSearchInputTextView = view.findViewById(R.id.enter_search_input_text_view);
		loadingAnimationViewGroup = view.findViewById(R.id.loading_animation_view_group);

		// The observer is registered before initRecyclerView creates the adapter; this works
		// because LiveData only delivers once the view lifecycle is started, after onViewCreated
		// returns.
		initSelectedMembershipsObserver();
		initToolbar();
		initSearchView();
		initRecyclerView();
		view.findViewById(R.id.invite_button).setOnClickListener((v) -> inviteMembers());

		// Runs once here so the selected-members panel starts hidden or filled to match the
		// current selection.
		updateView();
		loadMembers();
	}

	private void initSelectedMembershipsObserver() {
		NavController navController = Navigation.findNavController(requireView());
		NavBackStackEntry navBackStackEntry = navController.getCurrentBackStackEntry();
		if (navBackStackEntry != null) {
			SavedStateHandle savedStateHandle = navBackStackEntry.getSavedStateHandle();
			LiveData<List<MembersResponse>> liveMemberships = savedStateHandle.getLiveData("selected_members");
			// Replaces the selection in place rather than swapping the list, then redraws the rows
			// so their checkboxes reflect it.
			liveMemberships.observe(getViewLifecycleOwner(), selectedMemberships -> {
				selectedMembers.clear();
				selectedMembers.addAll(selectedMemberships);
				adapter.notifyDataSetChanged();
				updateView();
			});
		}
	}

	private void initToolbar() {
		BottomSheetToolbar toolbar = requireView().findViewById(R.id.toolbar);
		toolbar.setTitleText(R.string.common_invite_members);
		toolbar.setRightVisibility(false);
		toolbar.setLeftOnClickListener(v -> {
			// The left button closes the outer InviteMembersFragment, two levels up through the
			// nav host, so its cancel logic also reports any selection.
			if (getParentFragment() != null && getParentFragment().getParentFragment() instanceof InviteMembersFragment) {
				((InviteMembersFragment) getParentFragment().getParentFragment()).cancel();
			}
		});

		// Without an appended group the toolbar keeps its default colours and shows no subtitle.
		if (group != null && group.appendedGroup != null) {
			int backgroundColor = GroupHelper.getColor(getContext(), group.appendedGroup);
			toolbar.setBackgrounColor(backgroundColor);
			toolbar.setTextColor(ColorHelper.getForegroundColor(getContext(), backgroundColor));
			toolbar.setSubtitleText(GroupHelper.getName(getContext(), group.appendedGroup));
		}
	}

	private void initSearchView() {
		// setCompoundDrawablesRelativeWithIntrinsicBounds exists only from API 17, so older
		// devices get no search icon.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			int colorTextSecondaryLighter = ContextCompat.getColor(requireContext(), R.color.txtSecondaryLighter);
			TextDrawable iconSearch = FontAwesomeHelper.getDrawable(requireContext(), R.string.fa_search);
			iconSearch.setColor(colorTextSecondaryLighter);
			searchEditText.setCompoundDrawablesRelativeWithIntrinsicBounds(iconSearch, null, null, null);
		}

		searchEditText.setOnFocusChangeListener((v, hasFocus) -> {
			if (hasFocus) {
				searchEditText.setHint(R.string.members_search_hint);
			} else {
				searchEditText.setHint(R.string.common_search);
			}
		});

		searchEditText.addTextChangedListener(new SearchTextWatcher());
	}

	private void initRecyclerView() {
		adapter = new InviteMembersAdapter(group, selectedMembers);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

		int spacing = getResources().getDimensionPixelSize(R.dimen.spacing_three_quarter);
		RecyclerView.ItemDecoration dividerItemDecoration = new SocieDividerDecoration(getContext(), spacing) {
			@Override
			protected boolean isDrawableVisible(int prevItemViewType, int itemViewType) {
				// A divider is drawn only between two rows of the same view type, never across a
				// change of type.
				return prevItemViewType == itemViewType;
			}

			@Override
			protected boolean isSpacingVisible(int prevItemViewType, int itemViewType) {
				// Extra space appears only before a family-name row that directly follows a member
				// row.
				return prevItemViewType == InviteMembersAdapter.VIEW_TYPE_MEMBER && itemViewType == InviteMembersAdapter.VIEW_TYPE_FAMILY_NAME;
			}
		};

		WidgetTextHeader header = new WidgetTextHeader(requireContext());
		// The sticky header shows the String item the adapter returns for the given position.
		HeaderItemDecoration<WidgetTextHeader> headerItemDecoration = new HeaderItemDecoration<>(header, (updatedHeader, itemPosition) -> updatedHeader.setText(adapter.getItemAt(itemPosition, String.class)));

		FastScrollRecyclerView recyclerView = requireView().findViewById(R.id.recycler_view);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setFastScrollEnabled(true);
		recyclerView.addItemDecoration(dividerItemDecoration);
		recyclerView.addItemDecoration(headerItemDecoration);
	}

	private void loadMembers() {
		Module membersModule = DataController.getInstance().getModuleByType("MEMBERS");
		// A missing module or missing preferences count as false, so the full list is loaded.
		boolean showMembersOnSearch = membersModule != null && membersModule.getPreferences() != null && membersModule.getPreferences().showMembersOnSearch;

		// In search-only mode nothing is fetched up front: the prompt is shown and the loading
		// view hidden until the user types.
		if (showMembersOnSearch) {
			enterSearchInputTextView.setVisibility(View.VISIBLE);
			loadingAnimationViewGroup.setVisibility(View.GONE);
		} else {
			VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(new OnMembersLoadedListener(), getContext());
			volleyFeedLoader.getMembers();
		}
	}

	private void showAllMembers() {
		Module module = DataController.getInstance().getModuleByType("MEMBERS");
		String groupBy = module != null && module.getPreferences() != null ? module.getPreferences().groupBy : null;
		// groupBy is null when the module or its preferences are missing. This calls the inherited
		// overload taking groupBy, not the one that adds the results header.
		adapter.setMembers(allMembers, groupBy);
	}

	private void inviteMembers() {
		// The loading view stays visible until the invite request succeeds and the sheet closes,
		// or until it fails.
		loadingAnimationViewGroup.setVisibility(View.VISIBLE);

		Collection<String> memberCollection = new ArrayList<>();
		// Only member ids are sent, in the order of the selection list.
		for (MembersResponse member : selectedMembers) {
			memberCollection.add(member._id);
		}

		Module groupsModule = DataController.getInstance().getModuleByType("GROUPS");
		if (groupsModule != null) {
			VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(new OnMembersInvitedListener(), getContext());
			volleyFeedLoader.postGroupInvites(groupsModule.get_id(), group._id, memberCollection);
			// Marks the group for refresh as soon as the request is queued; the success listener
			// sets it again.
			DataController.getInstance().setObjectIdToUpdate(group._id);
			UtilAnalytics.logEvent(getContext(), "GROUP_INVITES_SENT");
		}
	}

	public void updateView() {
		updateSelectedMembers();

		// When the field already has text, selecting it all and raising the keyboard lets a new
		// search be typed straight over the old one.
		if (searchEditText.length() > 0) {
			searchEditText.selectAll();
			TextViewHelper.showKeyboard(searchEditText);
		}
	}

	private void updateSelectedMembers() {
		View viewGroup = requireView().findViewById(R.id.selected_members_view_group);

		// For an empty selection the panel is hidden. Otherwise it shows the count and the names,
		// and a click opens the selected-members screen with the group's appendedGroup and this
		// list.
		if (selectedMembers.isEmpty()) {
			viewGroup.setVisibility(View.GONE);
		} else {
			viewGroup.setVisibility(View.VISIBLE);
			viewGroup.setOnClickListener(clickedView -> {
				Bundle bundle = new Bundle();
				bundle.putSerializable("group", group.appendedGroup);
				bundle.putSerializable("members", selectedMembers);
				Navigation.findNavController(requireView()).navigate(R.id.invite_selected_members_fragment, bundle, NavigationHelper.getAnimationNavOptions());
			});
			TextView countTextView = requireView().findViewById(R.id.selected_members_count_text_view);
			countTextView.setText(getString(R.string.groups_selected_members_count, String.valueOf(selectedMembers.size())));

			// Names are joined with commas; for example, two selected members give "A, B". The
			// text view scrolls when the text grows long.
			StringBuilder builder = new StringBuilder(0);
			for (MembersResponse membership: selectedMembers) {
				if (builder.length() > 0) {
					builder.append(", ");
				}
				String fullName = MembershipHelper.getFullName(getContext(), membership.appendedMembership);
				builder.append(fullName);
			}

			TextView textView = requireView().findViewById(R.id.selected_members_text_view);
			textView.setMovementMethod(new ScrollingMovementMethod());
			textView.setText(builder);
		}
	}

	/**
	 * Read by InviteMembersFragment.cancel to decide whether to report changes.
	 */
	public boolean hasSelectedMemberships() {
		return !selectedMembers.isEmpty();
	}

	private class SearchTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable input) {
			// Cancelling the previous timer drops its pending search, so fast typing searches only
			// once, one second after the last change. Typing "anne" quickly fires a single search
			// for "anne".
			if (timer != null) {
				timer.cancel();
			}

			enterSearchInputTextView.setVisibility(View.GONE);

			if (input.length() >= MINIMAL_SEARCH_CHARACTERS) {
				// Start delayed search
				timer = new Timer();
				timer.schedule(new SearchMembersTimerTask(), SEARCH_DELAY_MILLISECONDS);
			} else {
				Module membersModule = DataController.getInstance().getModuleByType("MEMBERS");
				boolean showMembersOnSearch = membersModule != null && membersModule.getPreferences() != null && membersModule.getPreferences().showMembersOnSearch;

				// In search-only mode short input clears the results and shows the enter-input
				// prompt. Otherwise short or empty text still schedules a search, and for empty
				// text that search restores the full list.
				if (showMembersOnSearch) {
					adapter.clearMembers();
					enterSearchInputTextView.setVisibility(View.VISIBLE);
					enterSearchInputTextView.setText(R.string.common_enter_search_input);
				} else {
					// Start delayed search
					timer = new Timer();
					timer.schedule(new SearchMembersTimerTask(), SEARCH_DELAY_MILLISECONDS);
				}
			}
		}
	}

	private class SearchMembersTimerTask extends TimerTask {
		@Override
		public void run() {
			// Timer tasks run on a background thread, so the search is posted to the UI thread,
			// and it is skipped once the fragment has no activity.
			if (getActivity() != null) {
				getActivity().runOnUiThread(this::searchMembers);
			}
		}

		private void searchMembers() {
			String search = searchEditText.getText().toString();

			// Empty text shows the locally loaded members; any other text is searched on the
			// server.
			if (search.isEmpty()) {
				showAllMembers();
			} else {
				VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(new OnMembersSearchLoadedListener(search), getContext());
				volleyFeedLoader.getMembersSearch(search);
				UtilAnalytics.logEvent(getContext(), "MEMBER_LIST_SEARCH");
			}
		}
	}

	private class OnMembersLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<List<MembersResponse>> {
		@Override
		public void onResponse(List<MembersResponse> response) {
			allMembers.clear();
			allMembers.addAll(response);
			showAllMembers();
			loadingAnimationViewGroup.setVisibility(View.GONE);
		}

		@Override
		public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
			super.onRequestFailed(statusCode, errorMessage);
			// A failed load is treated as an empty list so the loading view is still hidden.
			onResponse(new ArrayList<>());
		}
	}

	private class OnMembersSearchLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<List<MembersResponse>> {
		private final String search;

		private OnMembersSearchLoadedListener(String search) {
			this.search = search;
		}

		@Override
		public void onResponse(List<MembersResponse> response) {
			// Drops a response whose query no longer matches the field, such as results for "ann"
			// arriving after "anne" was typed. It also drops any response once the fragment has no
			// context.
			if (getContext() == null || !search.equals(searchEditText.getText().toString())) {
				return;
			}

			adapter.setMembers(getContext(), response);

			if (response.isEmpty()) {
				enterSearchInputTextView.setVisibility(View.VISIBLE);
				enterSearchInputTextView.setText(R.string.common_status_no_results);
			}

			loadingAnimationViewGroup.setVisibility(View.GONE);
		}

		@Override
		public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
			super.onRequestFailed(statusCode, errorMessage);
			// A failed search is shown as an empty result, which brings up the no-results message.
			onResponse(new ArrayList<>());
		}
	}

	private class OnMembersInvitedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {
		@Override
		public void onResponse(Void ignored) {
			// On success the whole invite sheet, two levels up through the nav host, is dismissed
			// rather than just this screen.
			if (getParentFragment() != null && getParentFragment().getParentFragment() instanceof DialogFragment) {
				((DialogFragment) getParentFragment().getParentFragment()).dismiss();
			}

			ToastHelper.showSocieToast(getContext(), R.string.groups_invited_members_success, R.string.fa_check);

			DataController.getInstance().setObjectIdToUpdate(group._id);
		}

		@Override
		public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
			super.onRequestFailed(statusCode, errorMessage);
			// On failure only the loading view is hidden; the selection is kept.
			loadingAnimationViewGroup.setVisibility(View.GONE);
		}
	}
}
