/*
 * Shows a membership's payment history and balance for the module whose id arrives in the fragment
 * arguments. When the view is created, it resolves the module, builds a list header with an
 * optional charge button and starts loading both balance and payments through VolleyFeedLoader.
 * Those loads report back through onMembershipBalanceResult and onPaymentsResult, which fill the
 * balance card and the list. Pull-to-refresh repeats both loads, while resuming reloads only the
 * balance. A fragment result from the charge screen with RESULT_OK shows a success toast.
 */
package nl.alvinor.socie;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import nl.alvinor.socie.adapter.AdapterPaymentsNew;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.CurrencyHelper;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Donation;
import nl.alvinor.socie.model.MembershipBalance;
import nl.alvinor.socie.model.Payment;
import nl.alvinor.socie.util.UtilAnalytics;

public class PaymentsNewFragment extends Fragment {

    private LoadingViewHelper loadingViewHelper;

    private nl.alvinor.socie.model.Module module;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;

    public PaymentsNewFragment() {
        // The layout passed to the Fragment constructor is inflated automatically, so
        // onViewCreated can look up the toolbar, list and refresh views without its own
        // onCreateView.
        super(R.layout.activity_listview);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // An unknown or missing module id yields null, and the else branch then leaves the screen
        // instead of building the list.
        module = DataController.getInstance().getModule(requireArguments().getString("module_id"));

        if(module != null) {
            ToolbarHelper.init(requireView().findViewById(R.id.toolbar), getString(R.string.donations_transactions));

            loadingViewHelper = new LoadingViewHelper();
            loadingViewHelper.init(getContext(), requireView(), module);
            // The loading state stays until onPaymentsResult swaps it for the list or for the
            // empty-results text.
            loadingViewHelper.loading();

            swipeRefreshLayout = requireView().findViewById(R.id.swipeRefreshLayout);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    getBalanceAndPayments();
                }
            });

            // Inflated with no parent because ListView adds it as a header row itself.
            LinearLayout header = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_donations_header, null);

            // The charge button appears only for modules that use credit, and it navigates only if
            // at least one of the two payment providers is enabled; otherwise it explains with a
            // toast.
            if(module.getPayment().isUseCredit()) {
                header.findViewById(R.id.btnCharge).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if(module.getPayment().getScipio().isEnabled() || module.getPayment().getMollie().isEnabled()) {
                            Bundle b = new Bundle();
                            b.putString("module_id", module.get_id());
                            NavigationHelper.navigate(getContext(), R.id.charge_fragment, b);
                        }
                        else {
                            Toast.makeText(getContext(), R.string.donations_no_payment_method_available, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
            else {
                header.findViewById(R.id.btnCharge).setVisibility(View.GONE);
            }
            header.findViewById(R.id.cvPayments).setVisibility(View.GONE);

            listView = requireView().findViewById(R.id.listView);
            // The header takes list position 0, so payment rows start at position 1, and clicking
            // the header gives a null item, which the null check below ignores.
            listView.addHeaderView(header);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Payment payment = (Payment) parent.getItemAtPosition(position);
                    if(payment != null) {
                        // Only donation payments open a detail screen, and only if the donation is
                        // already known to DataController.
                        if(payment.getType().equalsIgnoreCase("DONATION")) {
                            Donation donation = DataController.getInstance().getDonation(payment.getDonation_id());
                            if(donation != null) {
                                Bundle b = new Bundle();
                                b.putString("module_id", module.get_id());
                                b.putString("donation_id", donation.get_id());
                                NavigationHelper.navigate(getContext(), R.id.detail_donation_fragment, b);
                            }
                        }
                    }
                }
            });
            listView.setDivider(null);
            listView.setSelector(android.R.color.transparent);

            getBalanceAndPayments();

            UtilAnalytics.logScreen(getContext(), "Payments", null, null);
        }
        else {
            NavigationHelper.navigateUp(getContext());
        }

        // Registered even when the module was missing, keyed by the charge screen's request code
        // and tied to this fragment's lifecycle, so results arrive only while it is at least
        // started.
        getParentFragmentManager().setFragmentResultListener(String.valueOf(ChargeNewFragment.REQUEST_CODE), this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle bundle) {
                if(bundle.getInt("result") == Activity.RESULT_OK) {
                    showDialogToast();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the balance is reloaded on resume, so a charge made on another screen shows up
        // without reloading the whole list.
        VolleyFeedLoader balanceLoader = new VolleyFeedLoader(this, getContext());
        balanceLoader.getMembershipBalance();
    }

    private void getBalanceAndPayments() {
        VolleyFeedLoader balanceLoader = new VolleyFeedLoader(this, getContext());
        balanceLoader.getMembershipBalance();

        VolleyFeedLoader paymentsLoader = new VolleyFeedLoader(this, getContext());
        paymentsLoader.getMembershipPayments();
    }

    public void onMembershipBalanceResult(MembershipBalance response) {
        // Results can arrive after the view is gone, and requireView below would then throw.
        if (getView() == null) {
            return;
        }

        // A positive balance always shows; a zero balance shows only for credit modules. For
        // example, balance 0 with credit off hides the whole balance card.
        if (response.getBalance() > 0 || module.getPayment().isUseCredit()) {
            TextView textView = requireView().findViewById(R.id.tvBalance);
            textView.setText(CurrencyHelper.getCurrency(response.getBalance()));
        }
        else {
            requireView().findViewById(R.id.cvBalance).setVisibility(View.GONE);
        }
    }

    public void onPaymentsResult(List<Payment> response) {
        // Stops the refresh spinner whether this load came from a swipe or from the first load.
        swipeRefreshLayout.setRefreshing(false);

        if(response.size() > 0) {
            loadingViewHelper.hide();

            // The fragment may have detached while loading, and the adapter needs a context.
            if(getContext() != null) {
                AdapterPaymentsNew listAdapter = new AdapterPaymentsNew(getContext(), response);
                listView.setAdapter(listAdapter);
            }
        }
        else {
            // An empty list keeps the list hidden and shows the module's no-results view with the
            // transactions-specific empty text.
            loadingViewHelper.noResults();
            loadingViewHelper.setText(R.string.donations_transactions_empty_text);
        }
    }

    private void showDialogToast() {
        Toast.makeText(getContext(), R.string.donations_successfully_charged, Toast.LENGTH_LONG).show();
    }
}
