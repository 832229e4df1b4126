/*
 * Lets a member add credit to their membership, either through the IBAN-based Scipio option or
 * through the Mollie option, which opens ActCheckout. onViewCreated resolves the module from the
 * "module_id" argument, leaves if neither option is enabled, and picks which option the user may
 * choose. onResume fills in the account details and the saved amount, and starts a balance load
 * that is handled by onMembershipBalanceResult. The charge button runs confirmCharge, then
 * dialogConfirm, then createCharge, which sends the request through VolleyFeedLoader. The public
 * success and failure methods then close the progress dialog and, on success, report RESULT_OK as
 * a fragment result keyed by REQUEST_CODE. The checked state of rbScipio and rbOther is shared
 * state: it decides which limits, checks and request apply.
 */
package nl.alvinor.socie;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import nl.garvelink.iban.IBAN;
import nl.garvelink.iban.Modulo97;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.CurrencyHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.MembershipBalance;
import nl.alvinor.socie.model.Payment;
import nl.alvinor.socie.util.UtilAnalytics;

public class ChargeNewFragment extends Fragment {
    private Toolbar toolbar;
    private nl.alvinor.socie.model.Module module;
    private SharedPreferences prefs;

    private TextView tvBalance;

    private RadioButton rbScipio;
    private RadioButton rbOther;

    private LinearLayout llScipioAuthorisation;
    private LinearLayout llPaymentExternal;

    private TextView tvName;
    private TextView tvIban;
    private EditText etIban;
    private CheckBox cbIbanTerms;
    private LinearLayout llTerms;
    private EditText etAmount;

    private WebView webView;

    private TextView btnCharge;
    private ProgressDialog progressDialog;

    /**
     * Sent as the string key "6" with setFragmentResult on success. It is separate from the
     * request code 5 that is used for the checkout activity.
     */
    public static final int REQUEST_CODE = 6;

    public ChargeNewFragment() {
        super(R.layout.activity_charge_new);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Get module
        String moduleId = requireArguments().getString("module_id");
        module = DataController.getInstance().getModule(moduleId);
        // This branch binds no views, so tvName stays null and onResume returns early.
        if (module == null || (!module.getPayment().getScipio().isEnabled() && !module.getPayment().getMollie().isEnabled()))  {
            NavigationHelper.navigateUp(getContext());
        } else {
            // Init toolbar
            toolbar = view.findViewById(R.id.toolbar);
            ToolbarHelper.init(toolbar, getString(R.string.common_charge));

            prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

            webView = (WebView) view.findViewById(R.id.webView);

            LinearLayout llPaymentTypeScipio = view.findViewById(R.id.llPaymentTypeScipio);
            llPaymentTypeScipio.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPaymentTypeSelected(true);
                }
            });
            LinearLayout llPaymentTypeOther = view.findViewById(R.id.llPaymentTypeOther);
            llPaymentTypeOther.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPaymentTypeSelected(false);
                }
            });

            tvBalance = view.findViewById(R.id.tvBalance);

            rbScipio = view.findViewById(R.id.rbScipio);
            rbOther = view.findViewById(R.id.rbOther);

            llScipioAuthorisation = view.findViewById(R.id.llScipioAuthorisation);
            llPaymentExternal = view.findViewById(R.id.llPaymentExternal);

            tvName = view.findViewById(R.id.tvName);
            tvIban = view.findViewById(R.id.tvIban);
            etIban = view.findViewById(R.id.etIban);
            cbIbanTerms = view.findViewById(R.id.cbIbanTerms);
            llTerms = view.findViewById(R.id.llTerms);
            etAmount = view.findViewById(R.id.etAmount);

            btnCharge = view.findViewById(R.id.btnCharge);
            btnCharge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmCharge();
                }
            });

            // The IBAN input and the terms checkbox are hidden by default. onResume shows them
            // only when the member has no IBAN and the module allows adding one.
            etIban.setVisibility(View.GONE);
            llTerms.setVisibility(View.GONE);
            // Scipio is offered only to users with the "user" role whose membership has an
            // external reference. Everyone else can use only Mollie.
            if (SocieAuthHandler.getInstance().hasRole("user") && DataController.getInstance().getUserMembershipExternalReference() != null) {
                if (module.getPayment().getScipio().isEnabled() && module.getPayment().getMollie().isEnabled()) {
                    // Both payment types enabled -> set Scipio as default
                    setPaymentTypeSelected(true);
                }
                else {
                    // Only one payment type enabled -> set default and hide view
                    llPaymentTypeScipio.setVisibility(View.GONE);
                    llPaymentTypeOther.setVisibility(View.GONE);
                    // The module check at the start of this method guarantees that one of these
                    // two types is enabled, so one branch always selects a type.
                    if (module.getPayment().getScipio().isEnabled())
                        setPaymentTypeSelected(true);
                    else if (module.getPayment().getMollie().isEnabled())
                        setPaymentTypeSelected(false);
                }
            } else {
                if (module.getPayment().getMollie().isEnabled()) {
                    // User has no external reference set by club -> auto set mollie as pay method
                    llPaymentTypeScipio.setVisibility(View.GONE);
                    llPaymentTypeOther.setVisibility(View.GONE);
                    setPaymentTypeSelected(false);
                }
                else {
                    // The views are already bound here, so onResume still runs briefly while the
                    // fragment navigates up.
                    Toast.makeText(getContext(), R.string.donations_no_payment_method_available, Toast.LENGTH_LONG).show();
                    NavigationHelper.navigateUp(getContext());
                }
            }
            
            UtilAnalytics.logScreen(getContext(), "Charge", null, null);

            // Must run after webView is bound, because the navigation listener reads its
            // visibility.
            initToolbar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (tvName == null) {
            // the view was not set up, the screen is going back
            return;
        }

        // Load membership balance
        VolleyFeedLoader feedLoader = new VolleyFeedLoader(this, getContext());
        feedLoader.getMembershipBalance();

        // Set account details
        Membership meMembership = DataController.getInstance().getMeMembership();
        if (meMembership != null) {
            tvName.setText(MembershipHelper.getFullName(getContext(), meMembership.appendedMembership));

            String iban = meMembership.getPerson().getIban();
            // With no stored IBAN, the member either gets an editable field (tvIban is hidden) or
            // sees the "no bank account" text. In the second case etIban stays empty, so
            // confirmCharge rejects a Scipio charge.
            if (TextUtils.isEmpty(iban)) {
                if (module != null && module.getPreferences() != null && module.getPreferences().canAddIban()) {
                    // User can add an iban
                    tvIban.setVisibility(View.GONE);
                    etIban.setVisibility(View.VISIBLE);
                    llTerms.setVisibility(View.VISIBLE);
                } else {
                    iban = getText(R.string.donations_no_bank_account).toString();
                }
            } else {
                // The IBAN is upper-cased before the mod-97 check. A valid IBAN is reformatted by
                // IBAN.toString and copied into etIban with the terms ticked, so confirmCharge's
                // checks pass for an existing account. An IBAN that fails the check is shown raw,
                // and etIban is left unfilled.
                iban = iban.toUpperCase();
                if (Modulo97.verifyCheckDigits(iban)) {
                    // Format iban
                    try {
                        IBAN ibanObject = IBAN.valueOf(iban);
                        iban = ibanObject.toString();
                        etIban.setText(iban);
                        cbIbanTerms.setChecked(true);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }
            tvIban.setText(iban);

            // Set avatar
            TextView tvInitials = requireView().findViewById(R.id.tvAvatar);
            tvInitials.setText(MembershipHelper.getAvatarLetters(meMembership.appendedMembership));
            SimpleDraweeView imgAvatar = requireView().findViewById(R.id.imgAvatar);
            String url = MembershipHelper.getAvatarUrl(getContext(), meMembership.appendedMembership, true);
            if (url != null) {
                imgAvatar.setVisibility(View.VISIBLE);
                imgAvatar.setImageURI(url);
            } else {
                imgAvatar.setVisibility(View.GONE);
            }

            // Set saved charge amount (or default amount when nothing is saved yet)
            int chargeAmount = prefs.getInt("donationChargeAmount", getDefaultChargeAmount());
            etAmount.setText(String.valueOf(chargeAmount / 100));
        }
    }

    private void initToolbar() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While webView is visible, the back arrow first asks the user to confirm
                // cancelling the payment.
                if (webView.getVisibility() == View.VISIBLE) {
                    dialogCancelPayment();
                } else {
                    NavigationHelper.navigateUp(getContext());
                }
            }
        });
    }

    public void onMembershipBalanceResult(MembershipBalance balance) {
        if (getContext() == null)
            return;

        // The balance is shown when it is positive or when the module uses credit. A balance of
        // zero or less, with credit off, hides the view.
        if (balance.getBalance() > 0 || module.getPayment().isUseCredit()) {
            tvBalance.setText(getString(R.string.donations_your_credit, CurrencyHelper.getCurrency(balance.getBalance())));
        } else {
            tvBalance.setVisibility(View.GONE);
        }
    }

    /**
     * Besides the radio pair and the two panels, this choice also decides the min and max limits
     * and which request createCharge sends.
     */
    private void setPaymentTypeSelected(boolean isScipio) {
        if (isScipio) {
            // Select Scipio and disselect external payment method
            rbScipio.setChecked(true);
            rbOther.setChecked(false);

            llScipioAuthorisation.setVisibility(View.VISIBLE);
            llPaymentExternal.setVisibility(View.GONE);
        } else {
            // Select external payment method and disselect Scipio
            rbScipio.setChecked(false);
            rbOther.setChecked(true);

            llScipioAuthorisation.setVisibility(View.GONE);
            llPaymentExternal.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both bounds are inclusive and in cents. With the Scipio defaults, 100 and 5000 pass but 5100
     * fails.
     */
    private boolean isAmountInRange(int amountCents) {
        if (amountCents >= getMinChargeAmount() && amountCents <= getMaxChargeAmount())
            return true;
        else
            return false;
    }

    /**
     * The result is in cents. Each option uses its own module minimum if one is set, and otherwise
     * 100.
     */
    private int getMinChargeAmount() {
        if (rbOther.isChecked()) {
            if (module.getPreferences().chargeMinimalMollie != null)
                return module.getPreferences().chargeMinimalMollie;
        }
        else {
            if (module != null && module.getPreferences() != null && module.getPreferences().getChargeMinimal() != null) {
                return module.getPreferences().getChargeMinimal();
            }
        }
        return 100;
    }

    private int getMaxChargeAmount() {
        int chargeAmount;

        // The default maximum is 1000000 cents for Mollie and 5000 cents for Scipio.
        if (rbOther.isChecked()) {
            if (module.getPreferences().chargeMaximumMollie != null)
                chargeAmount = module.getPreferences().chargeMaximumMollie;
            else
                chargeAmount = 1000000;
        }
        else {
            if (module != null && module.getPreferences() != null && module.getPreferences().getChargeMaximum() != null) {
                chargeAmount = module.getPreferences().getChargeMaximum();
            } else {
                // Set default value
                chargeAmount = 5000;
            }
        }

        return chargeAmount;
    }

    /**
     * Used only when no amount has been saved under "donationChargeAmount". The fallback is 2500
     * cents.
     */
    private int getDefaultChargeAmount() {
        int chargeAmount = 2500;
        if (module != null && module.getPreferences() != null && module.getPreferences().getChargeDefault() != null) {
            chargeAmount = module.getPreferences().getChargeDefault();
        }
        return chargeAmount;
    }

    public void confirmCharge() {
        // The IBAN is checked only for Scipio. Mollie goes straight to the amount check.
        if (rbScipio.isChecked()) {
            // Check iban
            if (module != null && module.getPreferences() != null && module.getPreferences().canAddIban()) {
                if (etIban.getText().toString().length() <= 5) {
                    Toast.makeText(getContext(), R.string.common_invalid_iban, Toast.LENGTH_LONG).show();
                    return;
                }
                if (!Modulo97.verifyCheckDigits(etIban.getText().toString())) {
                    Toast.makeText(getContext(), R.string.common_invalid_iban, Toast.LENGTH_LONG).show();
                    return;
                }
                if (!cbIbanTerms.isChecked()) {
                    Toast.makeText(getContext(), R.string.donations_agree_to_terms, Toast.LENGTH_LONG).show();
                    return;
                }
            }

            // This applies even when adding an IBAN is not allowed. An account whose stored IBAN
            // was missing or failed the check leaves etIban empty and is rejected here.
            if (etIban.getText().toString().length() == 0) {
                Toast.makeText(getContext(), R.string.donations_no_bank_account, Toast.LENGTH_LONG).show();
                return;
            }
        }

        // Check amount
        try {
            // Removing every non-digit turns "25,50" into "2550", which becomes 255000 cents.
            // Empty input stays 0 and fails the range check. Because only digits remain, parseInt
            // throws only when the number is too large for an int.
            String value = etAmount.getText().toString().replaceAll("[^0-9]+", "");
            int amount = 0;

            if (value.length() > 0)
                amount = Integer.parseInt(value);

            // Amount to cents
            amount = amount * 100;

            // Check if amount is in right range
            if (isAmountInRange(amount)) {
                dialogConfirm(amount);
            } else {
                // The toast shows the limits of the option that is currently checked.
                String minAmount = CurrencyHelper.getCurrency(getMinChargeAmount());
                String maxAmount = CurrencyHelper.getCurrency(getMaxChargeAmount());
                ToastHelper.showSocieToast(getContext(), getString(R.string.donations_amount_between, minAmount, maxAmount));
            }
        }
        catch (NumberFormatException e) {
            Log.d(getClass().getSimpleName(), "Unable to format input");
            Toast.makeText(getContext(), R.string.donations_invalid_amount, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Show a dialog to confirm the amount
     */
    private void dialogConfirm(final int amount) {
        // Only the Yes button calls createCharge. No just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.SocieDialog);
        builder.setTitle(R.string.common_charge);
        builder.setMessage(getString(R.string.donations_add_to_credit, CurrencyHelper.getCurrency(amount)));
        builder.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                createCharge(amount);

            }
        });
        builder.setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();
    }

    /**
     * Create a creditcharge for the logged in user
     */
    private void createCharge(int amount) {
        // Returns if the fragment is detached by the time Yes is tapped.
        if (getContext() == null)
            return;

        progressDialog = new ProgressDialog(getContext());
        // Input is locked until a callback responds. The failure and Mollie callbacks re-enable
        // it, while Scipio success leaves the screen.
        etAmount.setEnabled(false);
        btnCharge.setEnabled(false);

        if (rbScipio.isChecked()) {
            // Create Scipio charge
            progressDialog.setTitle(R.string.donations_processing);
            // Removes the spaces added by the IBAN formatting in onResume.
            String iban = etIban.getText().toString().replaceAll("\\s","");
            VolleyFeedLoader feedLoader = new VolleyFeedLoader(this, getContext());
            // The amount is sent in cents, with the type "CHARGE".
            feedLoader.addMembershipPaymentScipio(DataController.getInstance().getMeMembership().get_id(), "CHARGE", amount, iban);
        } else {
            // Create External charge
            progressDialog.setTitle(R.string.donations_checkout_page);
            VolleyFeedLoader feedLoader = new VolleyFeedLoader(this, getContext());
            feedLoader.addMembershipPaymentMollie(DataController.getInstance().getMeMembership().get_id(), "CHARGE", amount);
        }

        progressDialog.setMessage(getString(R.string.common_status_loading));
        // The user cannot dismiss the progress dialog. Only the success and failure callbacks
        // close it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Save latest charged amount
        @SuppressLint("CommitPrefEdits") SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("donationChargeAmount", amount);
        editor.apply();

        UtilAnalytics.logEvent(getContext(), "Donation Charge");
    }

    public void membershipPaymentScipioSuccess() {
        if (progressDialog != null)
            progressDialog.dismiss();

        Bundle bundle = new Bundle();
        bundle.putInt("result", Activity.RESULT_OK);
        // getParentFragmentManager throws IllegalStateException when the fragment is not attached
        // to a manager. In that case the result is skipped and navigation still happens.
        try { getParentFragmentManager().setFragmentResult(String.valueOf(REQUEST_CODE), bundle); } catch (IllegalStateException ignored) { }

        NavigationHelper.navigateUp(getContext());
    }

    public void membershipPaymentMollieSuccess(Payment payment) {
        Intent intent = new Intent(getContext(), ActCheckout.class);
        intent.putExtra("payment_id", payment.getPayment_id());
        intent.putExtra("checkoutUrl", payment.getCheckoutUrl());
        // Request code 5 is matched in onActivityResult. The controls are re-enabled so the user
        // can retry after returning from checkout.
        startActivityForResult(intent, 5);

        etAmount.setEnabled(true);
        btnCharge.setEnabled(true);
        progressDialog.dismiss();
    }

    public void paymentFailed(int errorCode) {
        if (progressDialog != null)
            progressDialog.dismiss();
        etAmount.setEnabled(true);
        btnCharge.setEnabled(true);

        // A 401 response gets its own API-key message. Every other error code shows the generic
        // failure toast.
        if (errorCode == 401) {
            // Invalid api-key
            ToastHelper.showSocieToast(getContext(), R.string.donations_invalid_api_key);
        }
        else {
            ToastHelper.showSocieToast(getContext(), R.string.common_request_failed);
        }

    }

    private void dialogCancelPayment() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.SocieDialog);
        builder.setTitle(R.string.donations_cancel_payment);
        builder.setMessage(R.string.donations_cancel_payment_confirm);

        builder.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Confirming leaves the screen without waiting for the payment.
                NavigationHelper.navigateUp(getContext());
            }
        });
        builder.setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 5) {
            // Only RESULT_OK reports success and leaves. Any other checkout result keeps the form
            // open so the user can try again.
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = new Bundle();
                bundle.putInt("result", Activity.RESULT_OK);
                getParentFragmentManager().setFragmentResult(String.valueOf(REQUEST_CODE), bundle);

                NavigationHelper.navigateUp(getContext());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
