package nl.alvinor.socie.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterTennisLadderLeagueStanding;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.LadderLeagueHelper;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.LadderLeagueStanding;

public class FragmentTennisLadderLeagueStandings extends Fragment {

	private nl.alvinor.socie.model.Module module;
	private String coursecode;
	/**
	 * Null until a cached copy is found or the loader delivers one. The scroll listener checks for
	 * null before reading it.
	 */
	private LadderLeagueStanding ladderLeagueStanding;

	private SwipeRefreshLayout swipeRefreshLayout;
	private TextView tvFirstChar;
	private ListView listView;

	private LoadingViewHelper loadingViewHelper;

	/**
	 * Holds the shown score dialog so its custom submit button can dismiss it.
	 */
	private AlertDialog dialog;

	public static FragmentTennisLadderLeagueStandings newInstance(String moduleId, String coursecode) {
		Bundle bundle = new Bundle();
		bundle.putString("module_id", moduleId);
		bundle.putString("coursecode", coursecode);
		FragmentTennisLadderLeagueStandings fragment = new FragmentTennisLadderLeagueStandings();
		fragment.setArguments(bundle);
		return fragment;
	}

	private void readBundle(Bundle bundle) {
		if (bundle != null) {
			String moduleId = bundle.getString("module_id");
			module = DataController.getInstance().getModule(moduleId);
			coursecode = bundle.getString("coursecode");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_list_refreshable, container, false);

		readBundle(getArguments());
		if (module == null) {
			return root;
		}

		loadingViewHelper = new LoadingViewHelper();
		loadingViewHelper.init(getContext(), root, module);

		swipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull-to-refresh always goes to the network, bypassing the cache check used at
				// creation.
				swipeRefreshLayout.setRefreshing(true);
				VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(FragmentTennisLadderLeagueStandings.this, getContext());
				volleyFeedLoader.getLadderLeagueStanding(module.get_id(), coursecode);
			}
		});

		tvFirstChar = root.findViewById(R.id.tvFirstChar);
		tvFirstChar.setBackgroundResource(R.drawable.bg_rounded_ladder_league);

		listView = root.findViewById(R.id.listView);
		listView.setFastScrollEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LadderLeagueStanding.LadderLeagueMembership ladderLeagueMembership = (LadderLeagueStanding.LadderLeagueMembership) parent.getItemAtPosition(position);
				onMembershipClicked(ladderLeagueMembership);
			}
		});
		// Keeps tvFirstChar in step with the first visible row.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (ladderLeagueStanding != null && ladderLeagueStanding.participants != null && ladderLeagueStanding.participants.size() > 0) {
					if (listView.getAdapter() != null && listView.getAdapter().getItem(firstVisibleItem) != null) {
						// LADDER shows the 1-based row position, so firstVisibleItem 0 gives "1".
						// PYRAMID shows the row's zero-based level plus one, so level 2 gives "3".
						// Any other type leaves the label unchanged.
						if (ladderLeagueStanding.preferences.type.equalsIgnoreCase("LADDER")) {
							tvFirstChar.setText(String.valueOf(firstVisibleItem + 1));
						} else if (ladderLeagueStanding.preferences.type.equalsIgnoreCase("PYRAMID")) {
							LadderLeagueStanding.LadderLeagueMembership ladderLeagueMembership = (LadderLeagueStanding.LadderLeagueMembership) listView.getAdapter().getItem(firstVisibleItem);
							tvFirstChar.setText(String.valueOf(ladderLeagueMembership.level + 1));
						}
					}
				}
			}
		});

		// The network is used only when nothing is cached for this course code. Otherwise the
		// cached standing is shown at once.
		if (DataController.getInstance().getLadderLeagueStanding(coursecode) == null) {
			swipeRefreshLayout.setRefreshing(true);
			VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, getContext());
			volleyFeedLoader.getLadderLeagueStanding(module.get_id(), coursecode);
		} else {
			ladderLeagueStanding = DataController.getInstance().getLadderLeagueStanding(coursecode);
			updateListView();
		}

		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/***********************************************************************************************
	 * Http requests
	 **********************************************************************************************/

	public void getLadderLeagueStandingResult(LadderLeagueStanding ladderLeagueStanding) {
		swipeRefreshLayout.setRefreshing(false);
		this.ladderLeagueStanding = ladderLeagueStanding;
		updateListView();
	}

	/***********************************************************************************************
	 * UI helper methods
	 **********************************************************************************************/
	private void updateListView() {
		if (!isFragmentUIActive()) {
			return;
		}

		// A null or empty participant list hides both the list and the position label and shows
		// the module's icon in the empty state.
		if (ladderLeagueStanding.participants != null && ladderLeagueStanding.participants.size() > 0) {
			tvFirstChar.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			loadingViewHelper.hide();
			listView.setAdapter(new AdapterTennisLadderLeagueStanding(getContext(), coursecode, ladderLeagueStanding.participants));
		} else {
			loadingViewHelper.noResults();
			loadingViewHelper.setIcon(module.getIconFa());
			loadingViewHelper.show();
			tvFirstChar.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		}
	}

	/***********************************************************************************************
	 * User interaction
	 **********************************************************************************************/
	private void onMembershipClicked(final LadderLeagueStanding.LadderLeagueMembership ladderLeagueMembership) {
		// Rows without an appended membership do nothing on tap.
		if (ladderLeagueMembership.appendedMembership == null) {
			return;
		}

		final List<String> options = new ArrayList<>();
		options.add(getContext().getString(R.string.common_view_profile));

		// At most one action is added beside "view profile". Challengeable wins. Otherwise, being
		// either the challenged or the challenger in a match on this course offers score
		// submission.
		if (ladderLeagueMembership.challengeable) {
			options.add(getContext().getString(R.string.ladderleague_challenge));
		} else if (LadderLeagueHelper.isChallenged(coursecode, ladderLeagueMembership.externalReference)) {
			options.add(getContext().getString(R.string.ladderleague_submit_result));
		} else if (LadderLeagueHelper.isChallenger(coursecode, ladderLeagueMembership.externalReference)) {
			options.add(getContext().getString(R.string.ladderleague_submit_result));
		}

		// With only the profile option, the profile opens directly with no dialog.
		if (options.size() > 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle(MembershipHelper.getFullName(getContext(), ladderLeagueMembership.appendedMembership));

			builder.setItems(options.toArray(new String[0]), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The chosen option is identified by comparing its label text to the string
					// resources, case-insensitively, rather than by index.
					if (options.get(which).equalsIgnoreCase(getContext().getString(R.string.common_view_profile))) {
						openMembership(ladderLeagueMembership.appendedMembership);
					} else if (options.get(which).equalsIgnoreCase(getContext().getString(R.string.ladderleague_challenge))) {
						challengeMembership(ladderLeagueMembership);
					} else if (options.get(which).equalsIgnoreCase(getContext().getString(R.string.ladderleague_submit_result))) {
						submitScore(ladderLeagueMembership);
					}
				}
			});
			// The dialog is shown only while the host activity exists and is not finishing.
			if (getActivity() != null && !getActivity().isFinishing()) {
				builder.show();
			}
		} else {
			openMembership(ladderLeagueMembership.appendedMembership);
		}

	}

	private void openMembership(AppendedMembership appendedMembership) {
		MembershipHelper.openMembership(getContext(), appendedMembership);
	}

	private void challengeMembership(LadderLeagueStanding.LadderLeagueMembership ladderLeagueMembership) {
		// The spinner started here is stopped by requestFailed, or by the standing result that
		// onChallengeSuccess requests.
		swipeRefreshLayout.setRefreshing(true);
		String userMembershipExternalReference = DataController.getInstance().getUserMembershipExternalReference();
		VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, getContext());
		volleyFeedLoader.registerLadderLeagueChallenge(coursecode, userMembershipExternalReference, ladderLeagueMembership.externalReference);
	}

	public void onChallengeSuccess() {
		VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, getContext());
		volleyFeedLoader.getLadderLeagueStanding(module.get_id(), coursecode);
		if (isFragmentUIActive()) {
			Toast.makeText(getContext(), R.string.ladderleague_challenged, Toast.LENGTH_SHORT).show();
		}
	}

	private void submitScore(final LadderLeagueStanding.LadderLeagueMembership ladderLeagueMembership) {
		// The match is looked up by course code and the tapped member's reference. If none is
		// found, nothing happens.
		final LadderLeagueStanding.LadderLeagueMatch match = LadderLeagueHelper.getMatch(coursecode, ladderLeagueMembership.externalReference);
		if (match == null) {
			return;
		}

		// Inflated without a parent because the AlertDialog supplies the container.
		final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_score, null);

		TextView tvName1 = dialogView.findViewById(R.id.tvName1);
		tvName1.setText(MembershipHelper.getFullName(getContext(), match.challengerAppendedMembership));

		EditText etScore1 = dialogView.findViewById(R.id.etScore1);
		// The score fields are pre-filled with each side's current result from the match.
		etScore1.setText(match.challengerResult);

		RelativeLayout rlAvatar1 = dialogView.findViewById(R.id.rlAvatar1);
		TextView tvAvatar1 = rlAvatar1.findViewById(R.id.tvAvatar);
		SimpleDraweeView imgAvatar1 = rlAvatar1.findViewById(R.id.imgAvatar);
		tvAvatar1.setText(MembershipHelper.getAvatarLetters(match.challengerAppendedMembership));
		String avatarUrl = MembershipHelper.getAvatarUrl(getContext(), match.challengerAppendedMembership, true);
		if (avatarUrl != null) {
			imgAvatar1.setVisibility(View.VISIBLE);
			imgAvatar1.setImageURI(avatarUrl);
		} else {
			imgAvatar1.setVisibility(View.GONE);
		}

		TextView tvName2 = dialogView.findViewById(R.id.tvName2);
		tvName2.setText(MembershipHelper.getFullName(getContext(), match.challengedAppendedMembership));

		EditText etScore2 = dialogView.findViewById(R.id.etScore2);
		etScore2.setText(match.challengedResult);

		RelativeLayout rlAvatar2 = dialogView.findViewById(R.id.rlAvatar2);
		TextView tvAvatar2 = rlAvatar2.findViewById(R.id.tvAvatar);
		SimpleDraweeView imgAvatar2 = rlAvatar2.findViewById(R.id.imgAvatar);
		tvAvatar2.setText(MembershipHelper.getAvatarLetters(match.challengedAppendedMembership));
		String avatarUrl2 = MembershipHelper.getAvatarUrl(getContext(), match.challengedAppendedMembership, true);
		if (avatarUrl2 != null) {
			imgAvatar2.setVisibility(View.VISIBLE);
			imgAvatar2.setImageURI(avatarUrl2);
		} else {
			imgAvatar2.setVisibility(View.GONE);
		}

		String userMembershipExternalReference = DataController.getInstance().getUserMembershipExternalReference();
		// If the current user's own side has already submitted, a note is shown. Its text always
		// uses the challenged member's name, whichever side the user is on.
		if ((match.challengedAppendedMembership.externalReference.equalsIgnoreCase(userMembershipExternalReference) && match.challengedSubmitted) || (match.challengerAppendedMembership.externalReference.equalsIgnoreCase(userMembershipExternalReference) && match.challengerSubmitted)) {
			TextView tvNote = dialogView.findViewById(R.id.tvNote);
			tvNote.setVisibility(View.VISIBLE);
			tvNote.setText(getString(R.string.ladderleague_score_not_submitted, MembershipHelper.getFullName(getContext(), match.challengedAppendedMembership)));
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setView(dialogView);
		builder.setTitle(R.string.ladderleague_final_result);

		// The button lives in the custom view rather than being a dialog button, so the dialog
		// stays open on invalid input. It is dismissed only after the request is sent.
		dialogView.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText etScore1 = dialogView.findViewById(R.id.etScore1);
				String score1 = etScore1.getText().toString();
				EditText etScore2 = dialogView.findViewById(R.id.etScore2);
				String score2 = etScore2.getText().toString();
				// Only non-emptiness is checked. For example, "6" and "" gives the invalid-result
				// toast, while any two non-empty strings are sent.
				if (score1.length() > 0 && score2.length() > 0) {
					swipeRefreshLayout.setRefreshing(true);
					VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(FragmentTennisLadderLeagueStandings.this, getContext());
					volleyFeedLoader.registerLadderLeagueScore(coursecode, match.matchId, score1, score2);
					dialog.dismiss();
				} else {
					Toast.makeText(getContext(), R.string.ladderleague_invalid_result, Toast.LENGTH_SHORT).show();
				}
			}
		});
		if (getActivity() != null && !getActivity().isFinishing()) {
			// The dialog field is assigned only when the dialog is actually shown.
			dialog = builder.show();
		}
	}

	/**
	 * Fetches the standing again so the list reflects the confirmed result. The toast appears only
	 * while the fragment is attached.
	 */
	public void onScoreSuccess() {
		VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, getContext());
		volleyFeedLoader.getLadderLeagueStanding(module.get_id(), coursecode);
		if (isFragmentUIActive()) {
			Toast.makeText(getContext(), R.string.ladderleague_result_confirmed, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Loader failure callback. It stops the spinner even when detached, and the toast is shown
	 * only while the fragment's UI is active.
	 */
	public void requestFailed() {
		swipeRefreshLayout.setRefreshing(false);
		if (isFragmentUIActive()) {
			Toast.makeText(getContext(), R.string.common_request_failed, Toast.LENGTH_LONG).show();
		}
	}

	/***********************************************************************************************
	 * Other
	 **********************************************************************************************/
	public boolean isFragmentUIActive() {
		return isAdded() && !isDetached() && !isRemoving();
	}
}
