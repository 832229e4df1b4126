/*
 * Shows the players found by a tennis search in a list and opens a tapped player's membership. The
 * list comes from the fragment arguments under "tennisSearchResult", the key TennisSearchFragment
 * writes. The same list backs both the adapter and the click handler, so a row position indexes
 * straight into it.
 */
package nl.alvinor.socie.act_tennis;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterTennisSearchResult;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.tennis.TennisSearchResponse;
import nl.alvinor.socie.util.UtilAnalytics;

public class TennisSearchResultFragment extends Fragment {
    private List<TennisSearchResponse> tennisSearchResponse;

    public TennisSearchResultFragment() {
        super(R.layout.activity_tennis_search_result);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar, getString(R.string.tennis_search_result_results));

        // Without arguments the list stays null and the adapter receives null.
        if (getArguments() != null) {
            tennisSearchResponse = (List<TennisSearchResponse>) requireArguments().getSerializable("tennisSearchResult");
        }

        ListView listView = view.findViewById(R.id.listView);
        listView.setAdapter(new AdapterTennisSearchResult(getContext(), tennisSearchResponse));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the list the adapter was given.
                AppendedMembership appendedMembership = tennisSearchResponse.get(position).appendedMembership;
                MembershipHelper.openMembership(getContext(), appendedMembership);
            }
        });

        UtilAnalytics.logScreen(getContext(), "Tennis Search Result", null, null);
    }
}
