/*
 * Shows the donation cart held by DataController with a total and goal count, and turns it into a
 * payment with the SCIPIO or MOLLIE provider. The confirm button picks a provider from the
 * module's payment flags and the user's role, and createPayment checks the total against that
 * provider's limits. dialogConfirm then either submits directly or asks for an IBAN, and a
 * VolleyFeedLoader request reports back through the success callbacks or requestFailed. Those
 * callbacks dismiss the shared progressDialog that showProgressDialog opens before each request.
 * setModule and one setListener must be called by the host, because the confirm button, footer
 * visibility and closeCart all read those fields.
 */
package nl.alvinor.socie.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Date;

import nl.garvelink.iban.IBAN;
import nl.alvinor.socie.ActCheckout;
import nl.alvinor.socie.DetailDonationNewFragment;
import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterCartItems;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.DialogIban;
import nl.alvinor.socie.dialog.DialogToast;
import nl.alvinor.socie.helper.CurrencyHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.CartItem;
import nl.alvinor.socie.model.Donation;
import nl.alvinor.socie.model.Payment;
import nl.alvinor.socie.model.post.PostBodyDonation;
import nl.alvinor.socie.util.UtilAnalytics;

public class FragmentDonationsCheckout extends Fragment
{
    private ListView listView;
    private RelativeLayout listViewFooter;
    private TextView tvTotalAmount;
    private TextView tvCartCount;
    private TextView tvItemsCount;
    /**
     * Created anew by showProgressDialog before every request; the success and failure callbacks
     * dismiss it, so each request sent from here goes through showProgressDialog first.
     */
    private ProgressDialog progressDialog;
    
    /**
     * Supplies the payment provider flags and charge limits; while it is null the confirm button
     * does nothing.
     */
    private nl.alvinor.socie.model.Module module;
    
    /**
     * Host that closeCart notifies first; when both hosts are set, only this one is told.
     */
    private DonationsNewFragment fragmentDonationsNew;
    /**
     * Host detail screen; besides closeCart, it decides whether the footer button can appear and
     * whether tapping its own donation just collapses the panel.
     */
    private DetailDonationNewFragment actDetailDonationNew;
    
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState)
    {
        View view = layoutInflater.inflate(R.layout.fragment_donations_checkout, viewGroup, false);
        
        // Header
        tvTotalAmount = view.findViewById(R.id.tvTotalAmount);
        tvCartCount = view.findViewById(R.id.tvCartCount);
        tvItemsCount = view.findViewById(R.id.tvItemsCount);
        
        // List View
        listView = view.findViewById(R.id.listView);
        // Inflated without a parent so it can be attached with addFooterView below.
        listViewFooter = (RelativeLayout) layoutInflater.inflate(R.layout.view_footer_button, null);
        TextView tvAction1 = listViewFooter.findViewById(R.id.btnAction1);
        tvAction1.setText(R.string.donations_add_another_donation);
        listViewFooter.findViewById(R.id.btnAction1).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The add-another-donation button simply navigates back up to the donation list.
                NavigationHelper.navigateUp(getContext());
            }
        });
        listView.addFooterView(listViewFooter);
        listView.setDivider(null);
        listView.setSelector(android.R.color.transparent);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // The footer also counts as a list position, at index size, so this check keeps
                // footer taps from reaching the cart list; with 2 items the footer is position 2
                // and 2 > 2 fails.
                if(DataController.getInstance().getCartItems().size() > i)
                {
                    if(DataController.getInstance().getCartItems().get(i) != null)
                    {
                        String donation_id = DataController.getInstance().getCartItems().get(i).getIdValue();
                        Bundle bundle = new Bundle();
                        bundle.putString("module_id", module.get_id());
                        bundle.putString("donation_id", donation_id);

                        // Tapping the donation already open in the detail host only collapses the
                        // cart panel instead of opening that donation again.
                        if(actDetailDonationNew != null && actDetailDonationNew.getDonation_id().equalsIgnoreCase(donation_id))
                        {
                            actDetailDonationNew.showCart(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        }
                        else if(getActivity() != null)
                        {
                            NavigationHelper.navigate(getContext(), R.id.detail_donation_fragment, bundle);

                            // When embedded in a detail fragment, the new detail screen is opened
                            // and then navigateUp is called with the pending transition set to
                            // none.
                            if(getParentFragment() instanceof DetailDonationNewFragment)
                            {
                                getActivity().overridePendingTransition(0, 0);
                                NavigationHelper.navigateUp(getContext());
                            }
                        }
                    }
                }
            }
        });
        
        // Confirm button
        TextView tvConfirm = view.findViewById(R.id.tvConfirm);
        tvConfirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Users with the "user" role and an external membership reference may use SCIPIO:
                // both flags on opens the chooser, and one flag on goes straight to that provider.
                // Everyone else can only use MOLLIE, and sees a toast when it is off.
                if(module != null && module.getPayment() != null)
                {
                    if(SocieAuthHandler.getInstance().hasRole("user") && DataController.getInstance().getUserMembershipExternalReference() != null)
                    {
                        if(module.getPayment().getScipio().isEnabled() && module.getPayment().getMollie().isEnabled())
                        {
                            choosePaymentMethod();
                        }
                        else if(module.getPayment().getScipio().isEnabled())
                        {
                            createPayment("SCIPIO");
                        }
                        else if(module.getPayment().getMollie().isEnabled())
                        {
                            createPayment("MOLLIE");
                        }
                        else
                        {
                            Toast.makeText(getContext(), R.string.donations_no_payment_method_available, Toast.LENGTH_LONG).show();
                        }
                    }
                    else if(module.getPayment().getMollie().isEnabled())
                    {
                        createPayment("MOLLIE");
                    }
                    else
                    {
                        Toast.makeText(getContext(), R.string.donations_no_payment_method_available, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        
        // Cancel button
        TextView tvCancel = view.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialogCancel();
            }
        });
        
        return view;
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Skips the reload once the fragment is detached or being removed.
        if(isFragmentUIActive())
        {
            reloadCartItems();
        }
    }
    
    /**
     * Rebuilds the adapter from the current cart on every call, then registers an observer so
     * later adapter changes also refresh the header and footer.
     */
    public void reloadCartItems()
    {
        // Cancel when the fragment is no longer attached
        if(getContext() == null) return;

        updateHeaderFields();
        updateFooter();
        // Refresh list view
        listView.setAdapter(new AdapterCartItems(getContext(), DataController.getInstance().getCartItems()));
        listView.getAdapter().registerDataSetObserver(new DataSetObserver()
        {
            @Override
            public void onChanged()
            {
                super.onChanged();
                updateHeaderFields();
                updateFooter();
            }
        });
    }
    
    private void updateHeaderFields()
    {
        // Sums the raw item amounts before formatting; items of 500 and 250 give 750, which is
        // passed to CurrencyHelper.getCurrency.
        int amount = 0;
        for(CartItem item : DataController.getInstance().getCartItems())
        {
            amount += item.getAmount();
        }
    
        tvTotalAmount.setText(getString(R.string.donations_total, CurrencyHelper.getCurrency(amount)));
        int cartCount = DataController.getInstance().getCartItems().size();
        tvItemsCount.setText(String.valueOf(cartCount));
        // Exactly one item uses the singular string, and any other count, zero included, uses the
        // plural string with that count.
        if(cartCount == 1)
        {
            tvCartCount.setText(R.string.common_goal_spread);
        }
        else
        {
            tvCartCount.setText(getString(R.string.common_goals_spread, String.valueOf(cartCount)));
        }
    
        // An emptied cart, for example after an item is removed through the adapter, closes the
        // host's cart panel.
        if(cartCount == 0) closeCart();
    }

    private void updateFooter()
    {
        // The footer stays as it is until donations are loaded.
        if(DataController.getInstance().getDonations() == null) return;

        int activeDonationCount = 0;
        for(Donation donation : DataController.getInstance().getDonations())
        {
            // Counts only donations whose end date is set and not yet passed; a donation with no
            // end date is not counted.
            if(donation.getEndDate() == null || donation.getEndDate().before(new Date())) continue;

            activeDonationCount++;
        }

        if (actDetailDonationNew != null)
        {
            // The add button appears only inside the detail host and only while some active
            // donation is not yet in the cart: with 3 active donations and 2 items it shows, and
            // with 2 and 2 it hides.
            if (activeDonationCount > DataController.getInstance().getCartItems().size())
            {
                listViewFooter.findViewById(R.id.btnAction1).setVisibility(View.VISIBLE);
            }
            else
            {
                listViewFooter.findViewById(R.id.btnAction1).setVisibility(View.GONE);
            }
        }
        else
        {
            listViewFooter.findViewById(R.id.btnAction1).setVisibility(View.GONE);
        }
    }
    
    private void choosePaymentMethod()
    {
        if(isFragmentUIActive())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.SocieDialog);
            builder.setTitle(R.string.donations_payment_method);
            // The order of these labels fixes the indices used below: 0 is SCIPIO and 1 is MOLLIE.
            builder.setItems(new String[]{getString(R.string.donations_payment_automatic), getString(R.string.donations_payment_ideal)}, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if(which == 0)
                    {
                        createPayment("SCIPIO");
                    }
                    else if(which == 1)
                    {
                        createPayment("MOLLIE");
                    }
                }
            });
            builder.setNegativeButton(R.string.common_close, null);
            builder.show();
        }
    }
    
    /**
     * Builds the request body and the total from the cart, checks the total against the limits of
     * the chosen provider, and only then opens the confirmation dialog. The body list is used only
     * on the MOLLIE path, since submitScipioPayment rebuilds its own.
     */
    private void createPayment(final String paymentProvider)
    {
        // Create payment
        final ArrayList<PostBodyDonation> donations;
        donations = new ArrayList<>();
        int totalAmount = 0;
        for(CartItem item : DataController.getInstance().getCartItems())
        {
            PostBodyDonation donation = new PostBodyDonation();
            donation.donation_id = item.getIdValue();
            donation.amount = item.getAmount();
            donations.add(donation);
            totalAmount += item.getAmount();
        }
        // Send payment
        if(paymentProvider.equalsIgnoreCase("SCIPIO"))
        {
            int minimamAmount = module.getPreferences().getChargeMinimal();
            int maximumAmount = module.getPreferences().getChargeMaximum();
    
            boolean hasBankAccount = (TextUtils.isEmpty(DataController.getInstance().getMeMembership().getPerson().getIban())) ? false : true;
            // A missing IBAN is acceptable only when the module allows one to be added;
            // dialogConfirm then asks for it through DialogIban.
            if(!hasBankAccount)
            {
                if(module == null || module.getPreferences() == null || !module.getPreferences().canAddIban())
                {
                    Toast.makeText(getContext(), R.string.donations_no_bank_account, Toast.LENGTH_LONG).show();
                    return;
                }
            }
            
            // Both limits are inclusive: with limits of 100 and 5000, a total of 100 passes and 99
            // shows the range toast.
            if(totalAmount < minimamAmount || totalAmount > maximumAmount)
            {
                String min = CurrencyHelper.getCurrency(minimamAmount);
                String max = CurrencyHelper.getCurrency(maximumAmount);
                
                ToastHelper.showSocieToast(getContext(), getString(R.string.donations_amount_between, min, max));
                return;
            }
            
            dialogConfirm(paymentProvider, totalAmount, donations);
        }
        else if(paymentProvider.equalsIgnoreCase("MOLLIE"))
        {
            // MOLLIE has its own pair of limits, read from separate preference fields.
            int minimamAmount = module.getPreferences().chargeMinimalMollie;
            int maximumAmount = module.getPreferences().chargeMaximumMollie;
            
            if(totalAmount < minimamAmount || totalAmount > maximumAmount)
            {
                String min = CurrencyHelper.getCurrency(minimamAmount);
                String max = CurrencyHelper.getCurrency(maximumAmount);
                
                ToastHelper.showSocieToast(getContext(), getString(R.string.donations_amount_between, min, max));
                return;
            }
    
            dialogConfirm(paymentProvider, totalAmount, donations);
        }
    }
    
    private void dialogConfirm(final String paymentProvider, final int amount, final ArrayList<PostBodyDonation> postBodyDonations)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.SocieDialog);
        builder.setTitle(R.string.donations_confirm_gift);
        // SCIPIO replaces this text with the debit text, and with the IBAN text when a valid IBAN
        // is on file; if formatting the IBAN throws, the error goes to Crashlytics and the debit
        // text stays.
        String message = getString(R.string.donations_dialog_confirm_text, CurrencyHelper.getCurrency(amount));
        if(paymentProvider.equalsIgnoreCase("SCIPIO"))
        {
            message = getString(R.string.donations_dialog_confirm_text_debit, CurrencyHelper.getCurrency(amount));
    
            String iban = DataController.getInstance().getMeMembership().getPerson().getIban();
            if(iban != null && iban.length() > 0 && CurrencyHelper.isValidIban(iban))
            {
                try
                {
                    message = getString(R.string.donations_dialog_confirm_text_iban, CurrencyHelper.getCurrency(amount), IBAN.valueOf(iban).toString());
                }
                catch(Exception e)
                {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
        builder.setMessage(message);
        builder.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if(paymentProvider.equalsIgnoreCase("SCIPIO"))
                {
                    String iban = DataController.getInstance().getMeMembership().getPerson().getIban();
                    // With an IBAN on file the payment goes out at once with no payment id.
                    // Otherwise DialogIban gets this fragment and the amount to collect the
                    // missing account.
                    if(iban != null && iban.length() > 0)
                    {
                        submitScipioPayment(null);
                    }
                    else
                    {
                        // A new bank account must be provided
                        DialogIban dialogIban = new DialogIban();
                        dialogIban.init(FragmentDonationsCheckout.this, amount);
                        if(getActivity() != null)
                        {
                            dialogIban.show(getActivity().getSupportFragmentManager(), "");
                        }
                    }
                }
                else if(paymentProvider.equalsIgnoreCase("MOLLIE"))
                {
                    // Show progress dialog
                    showProgressDialog(R.string.donations_checkout_page);
                    
                    // Payment via Mollie
                    VolleyFeedLoader loader;
                    loader = new VolleyFeedLoader(FragmentDonationsCheckout.this, getContext());
                    loader.addMembershipPaymentDonationsMollie(DataController.getInstance().getMeMembership().get_id(), postBodyDonations);
                }
                // Logged when the user confirms, for either provider, before the request outcome
                // is known.
                UtilAnalytics.logEvent(getContext(), "Donation Donate");
            }
        });
        builder.setNegativeButton(R.string.common_no, null);
    
        // The builder is created in any case but is shown only while the fragment is attached.
        if(isFragmentUIActive()) builder.show();
    }

    /**
     * Public so other code can submit the debit; it rebuilds the body from the cart as it is now.
     * scipioPaymentId may be null, as dialogConfirm passes it.
     */
    public void submitScipioPayment(String scipioPaymentId)
    {
        final ArrayList<PostBodyDonation> donations;
        donations = new ArrayList<>();
        for(CartItem item : DataController.getInstance().getCartItems())
        {
            PostBodyDonation donation = new PostBodyDonation();
            donation.donation_id = item.getIdValue();
            donation.amount = item.getAmount();
            donations.add(donation);
        }

        // Show progress dialog
        showProgressDialog(R.string.donations_processing);

        VolleyFeedLoader loader;
        loader = new VolleyFeedLoader(FragmentDonationsCheckout.this, getContext());
        loader.addMembershipPaymentDonationsScipio(DataController.getInstance().getMeMembership().get_id(), donations, scipioPaymentId);
    }

    private void dialogCancel()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.SocieDialog);
        builder.setTitle(R.string.donations_dialog_cancel_title);
        builder.setMessage(R.string.donations_dialog_cancel_text);
        builder.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                // Empties the cart through DataController before closing the panel, so no request
                // is made.
                DataController.getInstance().removeAllCartItems();
                closeCart(); 
            }
        });
        builder.setNegativeButton(R.string.common_no, null);
    
        if(isFragmentUIActive()) builder.show();
    }
    
    private void showProgressDialog(int title)
    {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle(title);
        progressDialog.setMessage(getString(R.string.common_status_loading));
        // Not cancelable, so it stays up until a request callback dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
    
    /**
     * Called by the loader once the SCIPIO request succeeds; the cart is cleared and closed before
     * the thank-you dialog.
     */
    public void membershipPaymentDonationsScipioSuccess()
    {
        // Remove all items from the cart
        DataController.getInstance().removeAllCartItems();
        closeCart();
        progressDialog.dismiss();
        showDialogToast();
    }
    
    /**
     * For MOLLIE the cart is not cleared here; the payment id and checkout URL go to ActCheckout,
     * and request code 5 is matched in onActivityResult.
     */
    public void membershipPaymentDonationsMollieSuccess(Payment payment)
    {
        progressDialog.dismiss();
        
        // Open checkout activity
        Intent intent = new Intent(getActivity(), ActCheckout.class);
        intent.putExtra("payment_id", payment.getPayment_id());
        intent.putExtra("checkoutUrl", payment.getCheckoutUrl());
        startActivityForResult(intent, 5);
    }
    
    private void showDialogToast()
    {
        DialogToast dialogToast = new DialogToast();
        dialogToast.init("HEART", true, getString(R.string.donations_dialog_thank_you));
        // Skipped when the activity is gone or finishing, since the dialog needs its fragment
        // manager.
        if(getActivity() != null && !getActivity().isFinishing())
        {
            dialogToast.show(getActivity().getSupportFragmentManager(), "");
        }
    }
    
    /**
     * Does nothing when neither host listener has been set.
     */
    private void closeCart()
    {
        if(fragmentDonationsNew != null)
        {
            fragmentDonationsNew.closeCart();
        }
        else if(actDetailDonationNew != null)
        {
            actDetailDonationNew.closeCart();
        }
    }
    
    public void setListener(DonationsNewFragment donationsNewFragmentListener)
    {
        this.fragmentDonationsNew = donationsNewFragmentListener;
    }
    
    public void setListener(DetailDonationNewFragment actDetailDonationNew)
    {
        this.actDetailDonationNew = actDetailDonationNew;
    }
    
    public void setModule(nl.alvinor.socie.model.Module module)
    {
        this.module = module;
    }
    
    /**
     * A 401 status gets its own message; every other status gets the generic failure toast.
     */
    public void requestFailed(int statusCode)
    {
        progressDialog.dismiss();
        if(statusCode == 401)
        {
            Toast.makeText(getContext(), R.string.donations_invalid_api_key, Toast.LENGTH_LONG).show();
        }
        else
        {
            Toast.makeText(getContext(), R.string.common_request_failed, Toast.LENGTH_LONG).show();
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Only a RESULT_OK return from the checkout started with code 5 shows the thank-you
        // dialog; the cart is left as it is here.
        if(requestCode == 5)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                showDialogToast();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }
    
    /**
     * True only while the fragment is added, not detached and not being removed; dialogs and
     * reloads check this first.
     */
    private boolean isFragmentUIActive()
    {
        return isAdded() && !isDetached() && !isRemoving();
    }
}
