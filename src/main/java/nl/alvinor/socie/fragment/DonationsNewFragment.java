/*
 * Shows one module's donations as a pull-to-refresh list, with a header for charging credit and
 * opening payments, and a sliding bottom panel that hosts a checkout child fragment. The module
 * comes from the "module_id" argument, and without one the inflated layout is returned with no
 * setup. Donations and the membership balance are requested through VolleyFeedLoader with this
 * fragment passed in. The public onDonationsResult and onMembershipBalanceResult apply the
 * results, the first by rebuilding the list from DataController's shared donation data. A
 * successful charge result, delivered through the parent fragment manager, shows a confirmation
 * dialog.
 */
package nl.alvinor.socie.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.alvinor.socie.ChargeNewFragment;
import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterDonationsNew;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.DialogToast;
import nl.alvinor.socie.helper.CurrencyHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Donation;
import nl.alvinor.socie.model.MembershipBalance;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.util.UtilAnalytics;

public class DonationsNewFragment extends Fragment {
    //================================================================================
    // Properties
    //================================================================================
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Panel holding the checkout bar; showCart gives it the checkout bar height and collapses it,
     * and closeCart sets the height to zero and hides it.
     */
    private SlidingUpPanelLayout slidingLayout;
    private ListView listView;
    private TextView donationsEmptyTextView;

    /**
     * Recreated on every onCreateView that finds a module, and left null otherwise, which
     * onPrimaryNavigationFragmentChanged checks before use.
     */
    private FragmentDonationsCheckout fragmentDonationsCheckout;

    /**
     * Stays null when there are no arguments or DataController finds no module for the id, and
     * most setup and the later loads are then skipped.
     */
    private Module module;

    //================================================================================
    // Bundle
    //================================================================================
    private void readBundle(Bundle bundle) {
        // Without arguments, module keeps its previous value, which is null on a fresh instance.
        if (bundle != null) {
            String moduleId = bundle.getString("module_id");
            module = DataController.getInstance().getModule(moduleId);
        }
    }

    //================================================================================
    // Override functions
    //================================================================================
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_refreshable_slideview, container, false);

        readBundle(getArguments());

        // Returning early leaves swipeRefreshLayout, listView and slidingLayout null, so later
        // code that touches them must first check module.
        if (module == null) {
            return view;
        }

        //================================================================================
        // swipeRefreshLayout
        //================================================================================
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh reloads both the donations and the balance, not just the list.
                getDonations();
                new VolleyFeedLoader(DonationsNewFragment.this, getContext()).getMembershipBalance();
            }
        });

        //================================================================================
        // listView
        //================================================================================
        LinearLayout linearLayoutHeader = (LinearLayout) inflater.inflate(R.layout.view_donations_header, null);
        // The charge button appears only for modules that use credit; otherwise it is hidden and
        // gets no click handler.
        if (module.getPayment().isUseCredit()) {
            linearLayoutHeader.findViewById(R.id.btnCharge).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Navigating to the charge screen needs at least one enabled payment provider
                    // (Scipio or Mollie); with neither, the user gets a toast instead.
                    if(module.getPayment().getScipio().isEnabled() || module.getPayment().getMollie().isEnabled()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("module_id", module.get_id());
                        NavigationHelper.navigate(getContext(), R.id.charge_fragment, bundle);
                    }else{
                        Toast.makeText(getContext(), R.string.donations_no_payment_method_available, Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            linearLayoutHeader.findViewById(R.id.btnCharge).setVisibility(View.GONE);
        }

        linearLayoutHeader.findViewById(R.id.cvPayments).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("module_id", module.get_id());
                NavigationHelper.navigate(getContext(), R.id.payments_fragment, bundle);
            }
        });

        listView = view.findViewById(R.id.listView);
        // The header sits at position 0 of the ListView, so adapter rows are shifted by one in
        // list positions. It is added before any adapter is set, which older Android versions
        // require.
        listView.addHeaderView(linearLayoutHeader);
        listView.setDivider(null);
        listView.setSelector(android.R.color.transparent);

        donationsEmptyTextView = view.findViewById(R.id.donations_empty_text_view);

        // Starts the spinner and the request. The list has no adapter until the donations result
        // is applied.
        getDonations();

        //================================================================================
        // Bottom navigation
        //================================================================================
        slidingLayout = view.findViewById(R.id.slidingLayout);

        fragmentDonationsCheckout = new FragmentDonationsCheckout();
        // Listener and module are set before the transaction, so the child has both once it is
        // attached.
        fragmentDonationsCheckout.setListener(this);
        fragmentDonationsCheckout.setModule(module);

        // The commit is skipped while the host activity is finishing, so the bottom bar then stays
        // empty.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.fragmentBottomBar, fragmentDonationsCheckout, "fragmentBottomBar")
                    .commit();
        }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar();
        UtilAnalytics.logScreen(getContext(), "Donation", null, null);

        // The key is the string form of ChargeNewFragment.REQUEST_CODE. Passing this as lifecycle
        // owner delivers results only while the fragment is at least started. getInt returns 0
        // (RESULT_CANCELED) when "result" is missing, so only an explicit RESULT_OK shows the
        // dialog.
        getParentFragmentManager().setFragmentResultListener(String.valueOf(ChargeNewFragment.REQUEST_CODE), this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                    if (result.getInt("result") == Activity.RESULT_OK) {
                        showDialogToast();
                    }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads the balance and opens the cart panel if DataController holds cart
        // items. An empty cart does not close the panel here.
        if (isFragmentUIActive() && module != null) {
            new VolleyFeedLoader(this, getContext()).getMembershipBalance();

            if (DataController.getInstance().getCartItems().size() > 0) {
                showCart();
            }
        }
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        super.onPrimaryNavigationFragmentChanged(isPrimaryNavigationFragment);
        if(isPrimaryNavigationFragment && fragmentDonationsCheckout != null) {
            // onResume is called directly to rerun the balance and cart checks whenever this
            // becomes the primary navigation fragment, then the checkout child reloads its items.
            onResume();
            fragmentDonationsCheckout.reloadCartItems();
        }
    }

    //================================================================================
    // Toolbar
    //================================================================================
    private void initToolbar() {
        // requireView throws without a view, so this must only run from onViewCreated or later. A
        // null module falls back to the toolbar's default title.
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);

        if(module != null) {
            ToolbarHelper.init(toolbar, module.getName());
        } else {
            ToolbarHelper.init(toolbar);
        }
    }

    //================================================================================
    // Membership Balance
    //================================================================================
    public void onMembershipBalanceResult(MembershipBalance membershipBalance) {
        if (isFragmentUIActive() && getView() != null) {
          // The balance shows when it is positive or the module uses credit. For example, a
          // balance of 0 with credit off hides the whole balance card.
          if (membershipBalance.getBalance() > 0 || module.getPayment().isUseCredit()) {
            TextView textView = getView().findViewById(R.id.tvBalance);
            textView.setText(CurrencyHelper.getCurrency(membershipBalance.getBalance()));
          } else {
            getView().findViewById(R.id.cvBalance).setVisibility(View.GONE);
          }
        }
    }

    //================================================================================
    // Donations
    //================================================================================
    private void getDonations() {
        // The spinner turned on here is turned off in onDonationsResult.
        swipeRefreshLayout.setRefreshing(true);
        new VolleyFeedLoader(this, getContext()).getDonations(module.get_id());
    }

    @SuppressWarnings("unused")
    public void onDonationsResult() {
        // The spinner stops even when the fragment is no longer active, but the list is rebuilt
        // only while isFragmentUIActive holds.
        swipeRefreshLayout.setRefreshing(false);
        updateListView();
    }

    private void updateListView() {
        if (isFragmentUIActive()) {
            List<Donation> activeDonations = new ArrayList<>();
            List<Donation> inactiveDonations = new ArrayList<>();

            for (Donation donation : DataController.getInstance().getDonations()) {
                // A missing end date or one already past counts as inactive. With now on a given
                // day, an end date of the day before goes to inactive and the day after goes to
                // active.
                if (donation.getEndDate() == null || donation.getEndDate().before(new Date())) {
                    inactiveDonations.add(donation);
                } else {
                    activeDonations.add(donation);
                }
            }

            // Active donations come first, then inactive ones, each group keeping DataController's
            // order.
            activeDonations.addAll(inactiveDonations);

            // A new adapter is built on every result, replacing the old one instead of updating
            // it.
            AdapterDonationsNew adapterDonations = new AdapterDonationsNew(getContext(), module.get_id(), activeDonations);
            listView.setAdapter(adapterDonations);
            // The empty text shows only when DataController has no donations at all, because
            // inactive ones are merged into this list too.
            if (activeDonations.isEmpty()) {
                donationsEmptyTextView.setVisibility(View.VISIBLE);
            } else {
                donationsEmptyTextView.setVisibility(View.GONE);
            }
        }
    }

    //================================================================================
    // Bottom navigation
    //================================================================================
    private void showCart() {
        // COLLAPSED leaves only the bar of the configured checkout height visible, and the user
        // can slide it up.
        slidingLayout.setPanelHeight(getResources().getDimensionPixelSize(R.dimen.bottom_bar_height_checkout));
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    public void closeCart() {
        // A height of zero together with HIDDEN removes the bar completely, so showCart must set
        // the height again to bring it back.
        slidingLayout.setPanelHeight(0);
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
    }

    //================================================================================
    // DialogToast
    //================================================================================
    private void showDialogToast() {
        DialogToast dialogToast = new DialogToast();
        dialogToast.init("WALLET", true, getString(R.string.donations_successfully_charged));

        // The dialog is only shown while the host activity is alive and not finishing, and
        // otherwise it is dropped.
        if (getActivity() != null && !getActivity().isFinishing()) {
            dialogToast.show(getChildFragmentManager(), "");
        }
    }

    //================================================================================
    // Helper functions
    //================================================================================
    public boolean isFragmentUIActive() {
        // Gates updates that may arrive after the user has left: true only while the fragment is
        // added, not detached and not being removed.
        return isAdded() && !isDetached() && !isRemoving();
    }
}
