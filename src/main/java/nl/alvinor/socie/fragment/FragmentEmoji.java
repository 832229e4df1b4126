/*
 * Lists the emoji reactions (likes) on one item, given by module_id, idKey and idValue, and lets
 * the user follow new reactions or remove their own. newInstance stores the ids as arguments,
 * which onCreateView reads back. onResume and swipe refresh call getEmoji, which sends
 * VolleyFeedLoader requests whose results come back through onLikesResult, onRequestFailed and
 * onDeleteLikeResult. A long press on the user's own like offers removal, which reloads the list
 * and marks the module for an update. Without idKey or idValue the view stays empty and nothing is
 * loaded.
 */
package nl.alvinor.socie.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterEmoji;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.FollowViewHelper;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.BottomSheetOption;
import nl.alvinor.socie.model.Like;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.util.UtilAnalytics;

public class FragmentEmoji extends Fragment
{
    private ListView listView;
    private AdapterEmoji adapterEmoji;
    private LoadingViewHelper loadingViewHelper;
    private SwipeRefreshLayout swipeRefreshLayout;
    
    /**
     * Set only by onLikesResult; the click handlers index into it by list position, matching the
     * adapter built from the same list.
     */
    private List<Like> likes;
    private String module_id;
    private String idKey;
    private String idValue;

    /**
     * The ids travel as fragment arguments, so they are still there after the fragment is
     * recreated.
     */
    public static FragmentEmoji newInstance(String module_id, String idKey, String idValue)
    {
        FragmentEmoji fragmentEmoji = new FragmentEmoji();
        Bundle bundle = new Bundle();
        bundle.putString("module_id", module_id);
        bundle.putString("idKey", idKey);
        bundle.putString("idValue", idValue);

        fragmentEmoji.setArguments(bundle);

        return fragmentEmoji;
    }

    private void readBundle(Bundle bundle)
    {
        if(bundle != null)
        {
            module_id = bundle.getString("module_id");
            idKey = bundle.getString("idKey");
            idValue = bundle.getString("idValue");
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState)
    {
        View view = layoutInflater.inflate(R.layout.fragment_emoji, viewGroup, false);

        readBundle(getArguments());

        // Returning here leaves the list, refresh layout and loading helper unset; onResume stops
        // on the same condition, so nothing touches them.
        if(idKey == null || idValue == null) return view;

        // View loading helper
        loadingViewHelper = new LoadingViewHelper();
        // Shows the loading state until the first result or failure arrives.
        loadingViewHelper.init(getContext(), view, null);
        loadingViewHelper.loading();

        // Swipe refresh
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                getEmoji();
            }
        });
        
        TextView tvNotificationToggleLabel = view.findViewById(R.id.tvNotificationToggleLabel);
        tvNotificationToggleLabel.setText(R.string.news_follow_emojis);
        
        // Birthdays and comments hide the follow header, and their follow switch is not set up
        // here.
        if(idKey.equalsIgnoreCase("birthdays") || idKey.equalsIgnoreCase("comments"))
        {
            view.findViewById(R.id.llHeader).setVisibility(View.GONE);
        }
        else
        {
            updateFollowing(view);
        }
    
        // Init listview
        listView = view.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                AppendedMembership appendedMembership = likes.get(i).appendedMembership;
                MembershipHelper.openMembership(getContext(), appendedMembership);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                showDialog(likes.get(i));
                return true;
            }
        });
        
        return view;
    }
    
    @Override
    public void onResume()
    {
        super.onResume();

        if(idKey == null || idValue == null) return;
     
        // Only load when the activity is not finishing
        if(getActivity() != null && !getActivity().isFinishing())
        {
            getEmoji();
        }

        // Rebinds the follow switch on every resume, whether or not getEmoji ran.
        updateFollowing(getView());
    }
    
    private void getEmoji()
    {
        if(isFragmentUIActive())
        {
            new VolleyFeedLoader(this, getContext()).getLikes(module_id, idKey, idValue);
            // Followers are requested as well, except for birthdays.
            if(!idKey.equalsIgnoreCase("birthdays"))
            {
                new VolleyFeedLoader(this, getContext()).getFollowers(idKey, idValue, "LIKE");
            }
        }
    }

    public void onLikesResult(List<Like> likes)
    {
        // Stops the refresh spinner whether the load came from a swipe or from onResume.
        swipeRefreshLayout.setRefreshing(false);
        this.likes = likes;
        updateListView();
    }

    public void onRequestFailed()
    {
        loadingViewHelper.noResults();
        loadingViewHelper.setText(R.string.common_status_failed);
    }
    
    private void updateListView()
    {
        if(isFragmentUIActive())
        {
            // An empty list shows the no-results view with its text and icon instead of the list.
            if(likes.size() == 0)
            {
                loadingViewHelper.noResults();
                loadingViewHelper.setText(R.string.common_emojis_empty_text);
                loadingViewHelper.setIcon("FAR_f118");
                loadingViewHelper.show();
            }
            else
            {
                loadingViewHelper.hide();
    
                // A new adapter is made on the first result or when the list holds another
                // adapter; otherwise the existing one gets the new data and is notified.
                if(adapterEmoji == null || listView.getAdapter() != adapterEmoji)
                {
                    adapterEmoji = new AdapterEmoji(getContext(), likes);
                    listView.setAdapter(adapterEmoji);
                }
                else
                {
                    adapterEmoji.updateData(likes);
                    adapterEmoji.notifyDataSetChanged();
                }
            }
        }
    }
    
    public void onDeleteLikeResult()
    {
        // Reloads the likes so the removed one disappears, instead of editing the list in place.
        getEmoji();
        UtilAnalytics.logEvent(getContext(), "Emoji Removed");
        if(isFragmentUIActive())
        {
            Toast.makeText(getContext(), R.string.common_removed, Toast.LENGTH_SHORT).show();
        }
        
        // Records the module and the OVERVIEW type in DataController so other screens know what to
        // refresh.
        DataController.getInstance().setObjectIdToUpdate(module_id);
        DataController.getInstance().setModuleTypeToUpdate("OVERVIEW");
    }
    
    private void showDialog(Like like)
    {
        if(getContext() == null) return;
        GenericBottomSheet sheet = new GenericBottomSheet(getContext());
        List<BottomSheetOption> options = new ArrayList<>();
        
        Membership meMembership = DataController.getInstance().getMeMembership();
        // Only a like whose membership_id matches the current user's membership gets the remove
        // option; for anyone else's like the sheet opens with no options.
        if(meMembership != null && meMembership.get_id().equalsIgnoreCase(like.membership_id))
        {
            BottomSheetOption option = new BottomSheetOption();
            option.setLabel(getString(R.string.common_remove));
            option.setLabelTextColor(getResources().getColor(R.color.txtRed));
            option.setIcon(getString(R.string.fa_trash_alt));
            option.setIconTextColor(getResources().getColor(R.color.txtRed));
            option.setIconBackgroundResource(R.drawable.bg_rounded_red_alpha);
            // Deletes the like by its id and closes the sheet; the loader then calls
            // onDeleteLikeResult.
            option.setOnClickListener(view -> {
                VolleyFeedLoader loader = new VolleyFeedLoader(this, getContext());
                loader.deleteLike(like.get_id());
                sheet.dismiss();
            });
            options.add(option);
        }

        sheet.setBottomSheetOptions(options);
        sheet.show();
    }

    private boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }

    private void updateFollowing(View view)
    {
        Switch switchFollow = view.findViewById(R.id.switchFollow);
        // Binds the switch to following this item's reactions, of type "LIKE".
        new FollowViewHelper().init(getContext(), switchFollow, module_id, idKey, idValue, "LIKE");
    }
}
