/*
 * Shows a page's surveys in a pull-to-refresh list. onCreateView seeds the list from the
 * DataController cache and asks VolleyFeedLoader for fresh surveys. The loader calls back
 * onSurveysResult, which reorders and caches them and then starts one answers request per survey.
 * onSurveyAnswersResult gathers the answers in a map keyed by survey id and builds or refreshes
 * the adapter once the map has one entry per survey. onResume asks for the answers again for
 * surveys that are already loaded.
 */
package nl.alvinor.socie.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterSurveys;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.model.Page;
import nl.alvinor.socie.model.Survey;
import nl.alvinor.socie.model.SurveyAnswer;

public class FragmentSurveys extends Fragment {

	private nl.alvinor.socie.model.Module module;
	private Page page;

	private SwipeRefreshLayout swipeRefreshLayout;
	private ListView listView;

	private LoadingViewHelper loadingViewHelper;

	private List<Survey> surveys;
	private HashMap<String, List<SurveyAnswer>> surveyAnswers;

	public static FragmentSurveys newInstance(String moduleId, String pageId) {
		Bundle surveysBundle = new Bundle();
		surveysBundle.putString("module_id", moduleId);
		surveysBundle.putString("page_id", pageId);
		FragmentSurveys surveysFragment = new FragmentSurveys();
		surveysFragment.setArguments(surveysBundle);
		return surveysFragment;
	}

	private void readBundle(Bundle bundle) {
		if (bundle != null) {
			String moduleId = bundle.getString("module_id");
			module = DataController.getInstance().getModule(moduleId);
			String pageId = bundle.getString("page_id");
			page = DataController.getInstance().getPage(pageId);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_list_refreshable, container, false);

		readBundle(getArguments());

		// If the module id does not resolve, the bare layout is returned: no views are wired, no
		// helper is created and no request is made.
		if (module == null) {
			return root;
		}

		loadingViewHelper = new LoadingViewHelper();
		loadingViewHelper.init(getContext(), root, module);
		loadingViewHelper.loading();

		swipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getSurveys();
			}
		});

		listView = root.findViewById(R.id.listView);
		listView.setDivider(null);
		listView.setSelector(android.R.color.transparent);
		listView.setBackgroundResource(R.color.bgPrimary);

		// Seeds the field from the cache. It may be null, in which case onResume skips the answers
		// request until onSurveysResult has filled it.
		surveys = DataController.getInstance().getPageSurveys(page.get_id());

		getSurveys();

		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isFragmentUIActive()) {
			if (surveys != null && surveys.size() > 0) {
				getSurveyAnswers();
			}
		}
	}

	/***********************************************************************************************
	 * Http requests
	 **********************************************************************************************/
	private void getSurveys() {
		swipeRefreshLayout.setRefreshing(true);
		VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, getContext());
		volleyFeedLoader.getSurveys(module.get_id(), page.get_id());
	}

	/**
	 * Callback from VolleyFeedLoader with the page's surveys.
	 */
	public void onSurveysResult(List<Survey> surveys) {
		swipeRefreshLayout.setRefreshing(false);

		List<Survey> activeSurveys = new ArrayList<>();
		List<Survey> endedSurveys = new ArrayList<>();
		for (Survey survey : surveys) {
			// A survey whose end date lies strictly before now counts as ended, so one ending
			// exactly now is still active.
			if (survey.getEndDate().before(new Date())) {
				endedSurveys.add(survey);
			} else {
				activeSurveys.add(survey);
			}
		}

		// Active surveys keep their received order and ended ones follow in reverse. For example,
		// A(active), B(ended), C(active), D(ended) become A, C, D, B.
		Collections.reverse(endedSurveys);

		// The existing list is cleared in place rather than replaced, so the adapter built from
		// this same reference sees the new contents.
		if (this.surveys == null) {
			this.surveys = new ArrayList<>();
		} else {
			this.surveys.clear();
		}
		this.surveys.addAll(activeSurveys);
		this.surveys.addAll(endedSurveys);

		DataController.getInstance().setPageSurveys(page.get_id(), this.surveys);

		if (this.surveyAnswers != null) {
			List<String> surveyIds = new ArrayList<>();
			for (Survey survey : this.surveys) {
				surveyIds.add(survey.get_id());
			}
			// Drops answers for surveys no longer in the list, so the size comparison in
			// onSurveyAnswersResult compares like with like.
			this.surveyAnswers.keySet().retainAll(surveyIds);
		}

		getSurveyAnswers();
	}

	/**
	 * Sends one request per survey. With no surveys it goes straight to updateListView so the
	 * empty state is shown.
	 */
	private void getSurveyAnswers() {
		if (surveys != null && surveys.size() > 0) {
			for (Survey survey : surveys) {
				VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, getContext());
				volleyFeedLoader.getSurveyAnswers(module.get_id(), page.get_id(), survey.get_id());
			}
		} else {
			updateListView();
		}
	}

	/**
	 * Callback for a single survey's answers. Callbacks may arrive in any order.
	 */
	public void onSurveyAnswersResult(String surveyId, List<SurveyAnswer> surveyAnswers) {
		if (this.surveyAnswers == null) {
			this.surveyAnswers = new HashMap<>();
		}
		this.surveyAnswers.put(surveyId, surveyAnswers);

		// The list is built or refreshed only once the map holds as many entries as there are
		// surveys. For example, three surveys need three distinct survey ids to have reported.
		if (surveys.size() == this.surveyAnswers.size()) {
			if (listView.getAdapter() != null) {
				((AdapterSurveys) listView.getAdapter()).notifyDataSetChanged();
			} else {
				updateListView();
			}
		}
	}

	/***********************************************************************************************
	 * UI helper methods
	 **********************************************************************************************/
	private void updateListView() {
		if (!isFragmentUIActive()) {
			return;
		}

		// The empty state is decided from the DataController cache for this page, not from the
		// field.
		if (DataController.getInstance().getPageSurveys(page.get_id()) == null || DataController.getInstance().getPageSurveys(page.get_id()).size() == 0) {
			loadingViewHelper.noResults();
			loadingViewHelper.setText(R.string.surveys_empty_text);
			return;
		}

		loadingViewHelper.hide();
		listView.setAdapter(new AdapterSurveys(getContext(), module.get_id(), surveys, surveyAnswers));
	}

	/***********************************************************************************************
	 * Other
	 **********************************************************************************************/
	public boolean isFragmentUIActive() {
		return isAdded() && !isDetached() && !isRemoving();
	}
}
