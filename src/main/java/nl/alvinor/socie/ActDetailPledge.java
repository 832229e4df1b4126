/*
 * Shows the signed-in member's pledge for one pledge fund and lets them create or change it.
 * onCreate loads the module and fund settings and starts a request for the current pledge. A
 * pledge with a year is shown read-only. Otherwise, or after Edit is tapped, the previous pledge
 * is fetched and the form opens in edit mode. Every redraw goes through initView, which uses the
 * shared pledge, pledgePrevious, inEditMode and month-selection fields. Continue validates the
 * input and hands it to ActPledgeConfirm, and a successful result reloads the current pledge.
 */
package nl.alvinor.socie;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import nl.garvelink.iban.IBAN;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.CurrencyHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.Pledge;
import nl.alvinor.socie.model.PledgeSettings;
import nl.alvinor.socie.model.nested.PledgePaymentType;
import nl.alvinor.socie.model.nested.PledgeTermType;
import nl.alvinor.socie.util.UtilAnalytics;

public class ActDetailPledge extends ParentCommunityActivity {

    /**
     * Request code for ActPledgeConfirm; onActivityResult reloads only when a result carries this
     * code together with RESULT_OK.
     */
    private static final int PLEDGE_RESULT = 1000;

    private LoadingViewHelper loadingViewHelper;

    private nl.alvinor.socie.model.Module module;
    private PledgeSettings pledgeSettings;
    /**
     * The current pledge, or null when none was returned. It stays set after Edit is tapped, so
     * the edit form is prefilled from it.
     */
    private Pledge pledge;
    /**
     * The pledge from the earlier period. It supplies the proposed amount, the previous-amount
     * row, the IBAN prefill and the mandate check on submit.
     */
    private Pledge pledgePrevious;

    private LinearLayout llDemoMode;

    private SimpleDraweeView imgAvatar;
    private TextView tvAvatar;
    private TextView tvFundsName;
    private TextView tvName1;
    private TextView tvName2;
    private TextView tvContent;

    private LinearLayout llPreviousPledge;
    private TextView tvPreviousYear;
    private TextView tvPreviousAmount;

    private TextView tvAmountPerTerm;
    private TextView tvYear;
    private TextView tvAmount;
    private LinearLayout llAmount;
    private EditText etAmountEuro;
    private EditText etAmountCent;

    private TextView tvTerms;
    private TextView tvTermsDetail;
    private TextView tvTermsEdit;
    private Spinner spTerms;
    private Spinner spTermsDetail;
    private LinearLayout llTermsDetail;

    private TextView tvPayment;
    private TextView tvIban;
    private Spinner spPaymentType;
    private EditText etIban;

    private TextView btnPledgeSubmit;

    /**
     * Parallel arrays with one entry per X in the selected user-selection term's value. Both are
     * null when that term is not a user selection.
     */
    private String[] monthNames ;
    private boolean[] monthsChecked ;

    /**
     * Starts true, so the form is editable until a current pledge arrives; onPledgeResult and
     * onPledgePreviousResult switch it.
     */
    private boolean inEditMode = true;

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both ids come from intent extras. If either lookup gives null, the activity closes
        // before any layout is set, so the rest of the code may assume module and pledgeSettings
        // are non-null.
        module = DataController.getInstance().getModule(getIntent().getStringExtra("module_id"));
        pledgeSettings = DataController.getInstance().getPledgeSettings(getIntent().getStringExtra("id"));

        if (module == null || pledgeSettings == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_detail_pledge);

        ToolbarHelper.init(this, pledgeSettings.getName());

        // Loading view
        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(this, module);

        // Header
        llDemoMode = findViewById(R.id.llDemoMode);
        imgAvatar = findViewById(R.id.imgAvatar);
        tvAvatar = findViewById(R.id.tvAvatar);
        tvFundsName = findViewById(R.id.tvFundsName);
        tvName1 = findViewById(R.id.tvName1);
        tvName2 = findViewById(R.id.tvName2);
        tvContent = findViewById(R.id.tvContent);

        llPreviousPledge = findViewById(R.id.llPreviousPledge);
        tvPreviousYear = findViewById(R.id.tvPreviousYear);
        tvPreviousAmount = findViewById(R.id.tvPreviousAmount);

        // Amount
        tvAmountPerTerm = findViewById(R.id.tvAmountPerTerm);
        tvYear = findViewById(R.id.tvYear);
        tvAmount = findViewById(R.id.tvAmount);
        llAmount = findViewById(R.id.llAmount);
        etAmountEuro = findViewById(R.id.etAmountEuro);
        etAmountCent = findViewById(R.id.etAmountCent);

        // Each change to the whole-unit or cent field recomputes the per-term amount from the
        // fields themselves (both arguments null).
        TextWatcher amountWatcher = new TextWatcher() {
            public void afterTextChanged(final Editable s) {
                showAmountPerTerm(null, null);
            }
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {}
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {}
        };

        etAmountEuro.addTextChangedListener(amountWatcher);
        etAmountCent.addTextChangedListener(amountWatcher);

        // Terms
        tvTerms = findViewById(R.id.tvTerms);
        tvTermsDetail = findViewById(R.id.tvTermsDetail);
        tvTermsEdit = findViewById(R.id.tvTermsEdit);
        spTerms = findViewById(R.id.spTerms);
        spTermsDetail = findViewById(R.id.spTermsDetail);
        llTermsDetail = findViewById(R.id.llTermsDetail);

        // The row is clickable only for a user-selection term, where it opens the month picker;
        // for other terms the tap does nothing.
        llTermsDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pledgeSettings.getPaymentTerms().get(spTerms.getSelectedItemPosition()).isUserSelection()) {
                    openTermDetailDialog();
                }
            }
        });


        // Payment
        tvPayment = findViewById(R.id.tvPayment);
        tvIban = findViewById(R.id.tvIban);
        spPaymentType = findViewById(R.id.spPaymentType);
        etIban = findViewById(R.id.etIban);

        btnPledgeSubmit = findViewById(R.id.btnPledgeSubmit);
        // The button means Edit outside edit mode: it fetches the previous pledge, and that
        // handler switches to edit mode. In edit mode it validates and submits.
        btnPledgeSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!inEditMode) {
                    getPreviousPledge();
                } else {
                    continuePledgeSubmit();
                }
            }
        });

        loadCurrentPledge();

        UtilAnalytics.logScreen(this, "Pledge",null, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Only shows the loading view and starts the request. Nothing here hides it again;
     * onPledgeResult, onPledgePreviousResult and requestFailed do that.
     */
    private void loadCurrentPledge() {
        loadingViewHelper.loading();

        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, this);
        volleyFeedLoader.getPledgeCurrent(pledgeSettings.getId());
    }

    /**
     * A result without a year counts as no pledge, so the flow falls through to fetching the
     * previous pledge and an empty form. The month arrays must be built before initView, because
     * initTerms and initTermsDetail read them.
     */
    public void onPledgeResult(Pledge pledge) {
        if (isFinishing()) return;

        if (pledge == null || pledge.getYear() == null) {
            getPreviousPledge();

        } else {
            this.pledge = pledge;
            inEditMode = false;
            setMonthsForUserSelection();
            initView();
            loadingViewHelper.hide();
        }
    }

    private void getPreviousPledge() {
        loadingViewHelper.loading();

        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, this);
        volleyFeedLoader.getPledgePrevious(pledgeSettings.getId());
    }

    /**
     * Always enters edit mode. this.pledge is left untouched, so after Edit the form shows the
     * existing pledge, while pledgePrevious drives the proposal and the IBAN.
     */
    public void onPledgePreviousResult(Pledge previousPledge) {
        if (isFinishing()) return;

        this.pledgePrevious = previousPledge;

        inEditMode = true;
        initView();
        loadingViewHelper.hide();
    }



    /**
     * Button label: Continue when there is no pledge or the form is in edit mode, Edit for a
     * read-only pledge whose settings allow edits, hidden otherwise. The init steps then run in
     * order: initTerms must set up spTerms before initTermsDetail reads its selection.
     */
    private void initView() {
        if (pledge == null) {
            btnPledgeSubmit.setText(R.string.common_continue);

        } else if (pledgeSettings.isAllowEdits() && !inEditMode) {
            btnPledgeSubmit.setText(R.string.common_edit);

        } else if (inEditMode) {
            btnPledgeSubmit.setText(R.string.common_continue);

        } else {
            btnPledgeSubmit.setVisibility(View.GONE);
        }

        initPerson();
        initAmount();
        initTerms();
        initTermsDetail();
        initPayment();
    }

    /**
     * The demo banner is hidden first and shown again only for demo settings, because initView
     * runs more than once.
     */
    private void initPerson() {
        llDemoMode.setVisibility(View.GONE);
        if (pledgeSettings.isDemo()) {
            llDemoMode.setVisibility(View.VISIBLE);
        }

        tvFundsName.setText(pledgeSettings.getName());

        if (inEditMode) {
            tvContent.setVisibility(View.GONE);
        } else {
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(pledgeSettings.getContent());
        }

        Membership meMembership = DataController.getInstance().getMeMembership();

        // If this extra field is missing, tvName1 keeps whatever text it already had, whereas the
        // second name line is hidden.
        if (meMembership.getExtraFields().containsKey("scipioContactName1")) {
            tvName1.setText(String.valueOf(meMembership.getExtraFields().get("scipioContactName1")));
        }

        if (meMembership.getExtraFields().containsKey("scipioContactName2")) {
            tvName2.setText(String.valueOf(meMembership.getExtraFields().get("scipioContactName2")));
        } else {
            tvName2.setVisibility(View.GONE);
        }

        // Avatar
        tvAvatar.setText(MembershipHelper.getAvatarLetters(DataController.getInstance().getMeMembership().appendedMembership));
        String imageUrl = MembershipHelper.getAvatarUrl(this, DataController.getInstance().getMeMembership().appendedMembership, true);
        if (imageUrl != null) {
            imgAvatar.setVisibility(View.VISIBLE);
            imgAvatar.setImageURI(imageUrl);
        } else {
            imgAvatar.setVisibility(View.GONE);
        }
    }

    /**
     * Every view is first reset to the editable layout, then switched to the read-only layout if
     * needed, so a redraw after a mode change starts from a known state.
     */
    private void initAmount() {
        tvYear.setText(getString(R.string.scipio_pledges_my_pledge_for, pledgeSettings.getYear()));

        tvAmount.setVisibility(View.GONE);
        tvAmountPerTerm.setVisibility(View.GONE);
        llAmount.setVisibility(View.VISIBLE);
        llPreviousPledge.setVisibility(View.GONE);

        if (inEditMode) {
            // Set the amount of the current pledge or the offered default amount
            if (pledge == null) {
                // A default below one whole unit leaves the whole-unit field empty rather than
                // showing 0; the cent field is set either way.
                int defaultEuros = CurrencyHelper.getEuros(pledgeSettings.getDefaultAmount());
                if (defaultEuros > 0) {
                    etAmountEuro.setText(String.valueOf(defaultEuros));
                }
                etAmountCent.setText(CurrencyHelper.getCents(pledgeSettings.getDefaultAmount()));

                // Propose an amount based on the previous pledge if demanded by the settings
                if (pledgeSettings.isShowProposal()) {
                    // Amounts are strings with a comma separator, and a previous amount of exactly
                    // 0,00 is not proposed. Example: "100,00" gives "100" and "00", joined to
                    // 10000 cents. With an increase factor of 1.05 this becomes 10500, which is
                    // then split back into the two fields.
                    if (pledgePrevious != null && pledgePrevious.getAmount() != null && pledgePrevious.getAmount().contains(",") && !pledgePrevious.getAmount().equalsIgnoreCase("0,00")) {
                        String euros = pledgePrevious.getAmount().substring(0, pledgePrevious.getAmount().indexOf(","));
                        String cents = pledgePrevious.getAmount().substring(pledgePrevious.getAmount().indexOf(",") + 1);

                        try {
                            int pledgeAmount = Integer.valueOf(euros + cents);

                            if (pledgeSettings.getAmountIncrease() != null) {
                                pledgeAmount = (int) Math.round(pledgeAmount * pledgeSettings.getAmountIncrease());
                            }

                            etAmountEuro.setText(String.valueOf(CurrencyHelper.getEuros(pledgeAmount)));
                            etAmountCent.setText(String.valueOf(CurrencyHelper.getCents(pledgeAmount)));
                        } catch (NumberFormatException ex) {
                            Log.e("ActDetailPledge", "Failed to parse string");
                        }
                    } else if (pledgeSettings.getDefaultAmount() > 0) {
                        etAmountEuro.setText(String.valueOf(CurrencyHelper.getEuros(pledgeSettings.getDefaultAmount())));
                        etAmountCent.setText(String.valueOf(CurrencyHelper.getCents(pledgeSettings.getDefaultAmount())));
                    }
                }
            } else {
                // An existing pledge amount without a comma leaves both fields unchanged and shows
                // no per-term amount.
                if (pledge.getAmount().contains(",")) {
                    String euros = pledge.getAmount().substring(0, pledge.getAmount().indexOf(","));
                    String cents = pledge.getAmount().substring(pledge.getAmount().indexOf(",") + 1);

                    etAmountEuro.setText(euros);
                    etAmountCent.setText(cents);

                    showAmountPerTerm(euros, cents);
                }
            }
        } else {
            llAmount.setVisibility(View.GONE);
            tvAmount.setVisibility(View.VISIBLE);
            tvAmount.setText("\u20ac " + pledge.getAmount());

            if (pledgeSettings.isShowTermAmount()) {
                // The read-only path splits on the comma without checking for it;
                // showAmountPerTerm joins the two parts back into cents, so "120,00" becomes
                // 12000.
                showAmountPerTerm(pledge.getAmount().substring(0, pledge.getAmount().indexOf(",")), pledge.getAmount().substring(pledge.getAmount().indexOf(",") + 1));
            }
        }

        // Show the amount of the previous pledge if demanded, and if this is not a first pledge, and if the previous pledge is higher than 0.00
        if (inEditMode && pledgeSettings.isShowPrevious() && pledgePrevious != null && pledgePrevious.getAmount() != null && !pledgePrevious.getAmount().equalsIgnoreCase("0,00")) {
            llPreviousPledge.setVisibility(View.VISIBLE);
            tvPreviousYear.setText(getString(R.string.scipio_pledges_my_pledge_in, pledgePrevious.getYear()));
            tvPreviousAmount.setText("\u20ac " + pledgePrevious.getAmount());
        }
    }

    private void initTerms() {
        spTerms.setVisibility(View.VISIBLE);
        tvTerms.setVisibility(View.GONE);

        // Selection order: the term flagged as default, unless the pledge's terms match a term's
        // own value or one of its sub-option values. A match wins, and when several terms match,
        // the last one wins.
        if (inEditMode) {
            // Check which Spinner value is selected
            int termSelected = 0;
            int termFound = -1;

            List<String> spinnerArray = new ArrayList<>();

            for (int i = 0; i < pledgeSettings.getPaymentTerms().size(); i++) {
                spinnerArray.add(pledgeSettings.getPaymentTerms().get(i).getName());
                if (pledge != null && pledge.getTerms() != null) {
                    if (pledgeSettings.getPaymentTerms().get(i).getValue() != null) {
                        if (pledgeSettings.getPaymentTerms().get(i).getValue().equalsIgnoreCase(pledge.getTerms())) {
                            termFound = i;
                        }
                    } else {
                        for (PledgeTermType valueType : pledgeSettings.getPaymentTerms().get(i).getValueTypes()) {
                            if (valueType.getValue().equalsIgnoreCase(pledge.getTerms())) {
                                termFound = i;
                            }
                        }
                    }
                }

                if (pledgeSettings.getPaymentTerms().get(i).isDefault()) {
                    termSelected = i;
                }
            }

            if (termFound != -1) {
                termSelected = termFound;
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinnerArray);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spTerms.setAdapter(adapter);
            spTerms.setSelection(termSelected);
            // A new term choice rebuilds the month arrays for that term, so any months ticked for
            // another term are lost. It then redraws the detail row and the per-term amount.
            spTerms.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                    setMonthsForUserSelection();
                    initTermsDetail();
                    showAmountPerTerm(null, null);
                }

                @Override public void onNothingSelected(final AdapterView<?> parent) {}
            });
        } else {
            spTerms.setVisibility(View.GONE);
            tvTerms.setVisibility(View.VISIBLE);

            // getTermTypeForValue falls back to the first user-selection term, so a custom month
            // pattern that matches no preset still gets a name, followed by the ticked months in
            // brackets.
            PledgeTermType pledgeTermType = getTermTypeForValue(pledge.getTerms());
            if (pledgeTermType != null) {
                String name = pledgeTermType.getName();

                if (pledgeTermType.isUserSelection() && getSelectedMonthNames().length() > 0) {
                    name += " (" + getSelectedMonthNames() + ")";
                }
                tvTerms.setText(name);
            }
        }
    }

    /**
     * All four detail views are hidden first and only the ones that apply are shown again, so
     * switching terms leaves no stale widgets visible.
     */
    private void initTermsDetail() {
        llTermsDetail.setVisibility(View.GONE);
        tvTermsDetail.setVisibility(View.GONE);
        spTermsDetail.setVisibility(View.GONE);
        tvTermsEdit.setVisibility(View.GONE);

        if (inEditMode) {
            // If there is a default selection without changeable options
            if (pledgeSettings.getPaymentTerms().get(spTerms.getSelectedItemPosition()).getValueTypes() == null) {
                tvTermsDetail.setVisibility(View.VISIBLE);

                if (pledgeSettings.getPaymentTerms().get(spTerms.getSelectedItemPosition()).isUserSelection()) {
                    llTermsDetail.setVisibility(View.VISIBLE);
                    tvTermsEdit.setVisibility(View.VISIBLE);

                    if (monthsChecked == null || monthsChecked.length == 0) {
                        tvTermsDetail.setText(pledgeSettings.getPaymentTerms().get(spTerms.getSelectedItemPosition()).getName());
                    } else {
                        tvTermsDetail.setText(getSelectedMonthNames());
                    }
                }

            } else {
                List<PledgeTermType> termTypeList = pledgeSettings.getPaymentTerms().get(spTerms.getSelectedItemPosition()).getValueTypes();
                List<String> spinnerArray = new ArrayList<>();

                int termSelected = 0;

                for (int i = 0; i < termTypeList.size(); i++) {
                    spinnerArray.add(termTypeList.get(i).getName());
                    // Preselects the sub-option whose value equals the pledge's terms
                    // (case-insensitive), and the first option otherwise.
                    if (pledge != null && termTypeList.get(i).getValue().equalsIgnoreCase(pledge.getTerms())) {
                        termSelected = i;
                    }
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinnerArray);

                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spTermsDetail.setAdapter(adapter);
                spTermsDetail.setSelection(termSelected);
                spTermsDetail.setVisibility(View.VISIBLE);
                spTermsDetail.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                        showAmountPerTerm(null, null);
                    }

                    @Override public void onNothingSelected(final AdapterView<?> parent) {}
                });

                llTermsDetail.setVisibility(View.VISIBLE);
            }



        } else {
            // Read-only: searches the sub-options of every term for the pledge's terms value and
            // shows that sub-option's name. For terms without sub-options the detail row stays
            // hidden.
            List<PledgeTermType> paymentTerms = pledgeSettings.getPaymentTerms();

            for (PledgeTermType paymentTerm : paymentTerms) {
                if (paymentTerm.getValueTypes() != null) {
                    List<PledgeTermType> valueTypes = paymentTerm.getValueTypes();
                    for (PledgeTermType pledgeTermType : valueTypes) {
                        if (pledgeTermType.getValue() != null && pledgeTermType.getValue().equalsIgnoreCase(pledge.getTerms())) {
                            tvTermsDetail.setText(pledgeTermType.getName());
                            tvTermsDetail.setVisibility(View.VISIBLE);
                            llTermsDetail.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

        }
    }

    private void initPayment() {
        int paymentTypeSelected = 0;
        int paymentTypeFound = -1;

        tvPayment.setVisibility(View.GONE);
        tvIban.setVisibility(View.GONE);
        spPaymentType.setVisibility(View.VISIBLE);
        etIban.setVisibility(View.GONE);

        if (inEditMode) {
            List<String> spinnerArray = new ArrayList<>();

            // Same selection rule as the terms spinner: the default entry, overridden by the
            // payment type whose id matches the pledge's paymentId.
            for (int i = 0; i < pledgeSettings.getPaymentTypes().size(); i++) {
                spinnerArray.add(pledgeSettings.getPaymentTypes().get(i).getName());
                if (pledge != null && pledge.getPaymentId() != null && pledgeSettings.getPaymentTypes().get(i).getId().equalsIgnoreCase(pledge.getPaymentId())) {
                    paymentTypeFound = i;
                }

                if (pledgeSettings.getPaymentTypes().get(i).isDefault()) {
                    paymentTypeSelected = i;
                }
            }

            if (paymentTypeFound != -1) {
                paymentTypeSelected = paymentTypeFound;
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(this,  android.R.layout.simple_spinner_item, spinnerArray);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spPaymentType.setAdapter(adapter);
            spPaymentType.setSelection(paymentTypeSelected);
            spPaymentType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                    // The IBAN field is shown only for payment types that need one. It is hidden
                    // above and only made visible here, when the spinner reports a selection.
                    if (pledgeSettings.getPaymentTypes().get(position).isRequiresIban()) {
                        etIban.setVisibility(View.VISIBLE);
                    } else {
                        etIban.setVisibility(View.GONE);
                    }
                }

                @Override public void onNothingSelected(final AdapterView<?> parent) {}
            });

            // The IBAN from the previous pledge takes precedence over the member's stored IBAN; if
            // both are empty, the field keeps its current text.
            if (pledgePrevious != null && !TextUtils.isEmpty(pledgePrevious.getIban())) {
                etIban.setText(pledgePrevious.getIban());
            } else if (!TextUtils.isEmpty(DataController.getInstance().getMeMembership().getPerson().getIban())) {
                etIban.setText(DataController.getInstance().getMeMembership().getPerson().getIban());
            }

        } else {
            spPaymentType.setVisibility(View.GONE);
            tvPayment.setVisibility(View.VISIBLE);
            for (PledgePaymentType paymentType : pledgeSettings.getPaymentTypes()) {
                if (paymentType.getId().equalsIgnoreCase(pledge.getPaymentId())) {
                    tvPayment.setText(paymentType.getName());
                }
            }

            // Only an IBAN longer than 10 characters is shown, formatted through the IBAN library.
            if (pledge.getIban() != null && pledge.getIban().length() > 10) {
                tvIban.setVisibility(View.VISIBLE);

                tvIban.setText(IBAN.valueOf(pledge.getIban()).toString());
            }
        }
    }



    /**
     * Checks run in order: amount, then term, then IBAN, and the first failure shows its own
     * toast. Any exception from these steps, for example a null term when spTerms has no
     * selection, is caught, shown as a failed request and reported to Crashlytics.
     */
    private void continuePledgeSubmit() {
        try {
            int amount = getAmountFromInput();

            PledgeTermType term = getTermTypeOfInput();

            PledgePaymentType paymentType = pledgeSettings.getPaymentTypes().get(spPaymentType.getSelectedItemPosition());

            // The amount is in cents, so the accepted range is more than zero and below 30000
            // whole units (3,000,000 cents).
            if (amount > 0 && amount < 30000 * 100) {
                // Check if term type is selected
                if (term.getValue().equalsIgnoreCase("------------")) {
                    Toast.makeText(this, R.string.scipio_pledges_no_term_selected, Toast.LENGTH_LONG).show();

                    // Check if IBAN is valid
                } else if (!paymentType.isRequiresIban() || CurrencyHelper.isValidIban(etIban.getText().toString())) {
                    String iban = "";
                    if (pledgeSettings.getPaymentTypes().get(spPaymentType.getSelectedItemPosition()).isRequiresIban()) {
                        // The IBAN is sent upper-cased and in plain form; it stays empty when the
                        // payment type needs no IBAN.
                        iban = IBAN.valueOf(etIban.getText().toString().toUpperCase()).toPlainString();
                    }

                    Intent intent = new Intent(this, ActPledgeConfirm.class);
                    intent.putExtra("pledgeId", pledgeSettings.getId());
                    intent.putExtra("fundName", pledgeSettings.getName());
                    intent.putExtra("year", pledgeSettings.getYear());
                    intent.putExtra("amount", amount);
                    intent.putExtra("paymentType", paymentType.getName());
                    intent.putExtra("paymentId", paymentType.getId());
                    intent.putExtra("termName", term.getName());
                    intent.putExtra("termValue", term.getValue());
                    intent.putExtra("requiresIban", pledgeSettings.getPaymentTypes().get(spPaymentType.getSelectedItemPosition()).isRequiresIban());
                    intent.putExtra("iban", iban);
                    intent.putExtra("isDemo", pledgeSettings.isDemo());

                    // A mandate is requested when the payment type needs one and either the
                    // previous pledge has no mandate or the entered IBAN differs from the previous
                    // pledge's IBAN (case-insensitive). If the mandate can be reused, no
                    // requiresMandate extra is added.
                    if (pledgeSettings.getPaymentTypes().get(spPaymentType.getSelectedItemPosition()).isRequiresMandate()) {
                        if (pledgePrevious == null || pledgePrevious.getMandateId() == null) {
                            intent.putExtra("requiresMandate", true);
                        } else {
                            if (iban != null && !iban.equalsIgnoreCase(pledgePrevious.getIban())) {
                                intent.putExtra("requiresMandate", true);
                            }
                        }
                    }

                    startActivityForResult(intent, PLEDGE_RESULT);
                    UtilAnalytics.logEvent(this, "Pledge Submit");

                } else {
                    Toast.makeText(this, R.string.common_invalid_iban, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.donations_invalid_amount, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, R.string.common_request_failed, Toast.LENGTH_LONG).show();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both pledges are cleared before reloading, so the redraw reflects only what the
        // current-pledge request returns, normally in read-only mode.
        if (requestCode == PLEDGE_RESULT && resultCode == RESULT_OK) {
            pledge = null;
            pledgePrevious = null;
            loadCurrentPledge();
        }
    }

    /**
     * Any failed request ends the screen, including a failed previous-pledge fetch after Edit.
     */
    public void requestFailed() {
        loadingViewHelper.hide();


        Toast.makeText(this, R.string.common_request_failed, Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * The month-picker dialog works directly on monthNames and monthsChecked, which must be built
     * first. Ticks are recorded in monthsChecked, so the click listener can stay empty. The dialog
     * cannot be cancelled, so Done is the only way out; it refreshes the detail text and the
     * per-term amount.
     */
    private void openTermDetailDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SocieDialog);

        builder.setTitle(R.string.scipio_pledges_select_period);

        builder.setMultiChoiceItems(monthNames, monthsChecked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int i, final boolean b) {

            }
        });

        builder.setPositiveButton(R.string.common_done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                initTermsDetail();
                showAmountPerTerm(null, null);
            }
        });

        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Non-digits are stripped and empty fields count as 0. A single raw character in the cent
     * field is read as tenths: euros "12" with cents "5" gives 1250. Digits too many for an int
     * make parseInt throw, and the result is then 0, which the caller rejects as an invalid
     * amount.
     */
    private int getAmountFromInput() {
        int euros;
        int cents;
        try {
            euros = etAmountEuro.getText().toString().replaceAll("[^0-9]+", "").length() > 0 ? Integer.parseInt(etAmountEuro.getText().toString().replaceAll("[^0-9]+", "")) : 0;
            cents = etAmountCent.getText().toString().replaceAll("[^0-9]+", "").length() > 0 ? Integer.parseInt(etAmountCent.getText().toString().replaceAll("[^0-9]+", "")) : 0;

            if (cents < 10 && etAmountCent.getText().toString().length() == 1) {
                cents *= 10;
            }

        } catch (NumberFormatException ex) {
            return 0;
        }

        return (euros * 100) + cents;
    }

    /**
     * With two null arguments the amount comes from the input fields. Otherwise the strings are
     * concatenated: "120" and "00" give 12000.
     */
    private void showAmountPerTerm(String euros, String cents) {
        int amount;

        if (euros == null && cents == null) {
            amount = getAmountFromInput();
        } else {
            try {
                amount = Integer.parseInt(euros + cents);
            } catch (NumberFormatException ex) {
                amount = 0;
                Log.e("ActDetailPledge", "Failed to parse string");
            }
        }

        if (pledgeSettings.isShowTermAmount()) {
            if (amount > 0) {
                // Payments are counted as the non-dash characters of the term value. The current
                // input's term overrides the stored pledge terms.
                String term = "";
                if (pledge != null) {
                    term = pledge.getTerms();
                }

                if (getTermTypeOfInput() != null) {
                    term = getTermTypeOfInput().getValue();
                }

                term = term.replaceAll("-", "");

                if (term.length() > 0) {
                    // Integer division drops any remainder: 12000 cents over "X--X--X--X--" is
                    // 12000 / 4 = 3000 per term.
                    String divided = CurrencyHelper.getCurrency(amount / term.length());
                    tvAmountPerTerm.setVisibility(View.VISIBLE);
                    tvAmountPerTerm.setText(getString(R.string.scipio_pledges_amount_per_term, divided));
                }
            } else {
                // A zero or unreadable amount hides the line but keeps its space; a term with no
                // payments leaves the previous text as it was.
                tvAmountPerTerm.setVisibility(View.INVISIBLE);
            }
        }
    }

        /**
         * Builds a new PledgeTermType from the widgets rather than returning a settings entry. Its
         * name adds the detail in brackets, and its value is what is submitted and used for the
         * per-term split.
         */
        private PledgeTermType getTermTypeOfInput() {
            if (spTerms.getSelectedItemPosition() == -1) {
                return null;
            }

            PledgeTermType pledgeTermType = pledgeSettings.getPaymentTerms().get(spTerms.getSelectedItemPosition());
            String name = pledgeTermType.getName();
            String value;

            if (pledgeTermType.getValueTypes() == null) {
                if (pledgeTermType.isUserSelection()) {
                    name += " (" + tvTermsDetail.getText().toString() + ")";

                    int e = 0;
                    value = "";

                    // Walks the term's template: the e-th X takes the e-th tick, and non-X
                    // positions stay '-'. Example: template "XXX---XXX---" with ticks T,F,T,F,F,T
                    // gives "X-X-----X---". monthsChecked must have one entry per X.
                    for (int i = 0; i < pledgeTermType.getValue().length(); i++) {
                        if (pledgeTermType.getValue().substring(i, i + 1).equalsIgnoreCase("X")) {
                            if (monthsChecked[e]) {
                                value += "X";
                            } else {
                                value += "-";
                            }
                            e++;
                        } else {
                            value += "-";
                        }
                    }

                } else {
                    value = pledgeTermType.getValue();
                }


            } else {
                // For a term with sub-options, the sub-spinner's choice supplies both the value
                // and the bracketed name.
                value = pledgeTermType.getValueTypes().get(spTermsDetail.getSelectedItemPosition()).getValue();
                name += " (" + pledgeTermType.getValueTypes().get(spTermsDetail.getSelectedItemPosition()).getName() + ")";
            }

            PledgeTermType termType = new PledgeTermType();
            termType.setName(name);
            termType.setValue(value);
            return termType;
        }

    /**
     * Matches the value against each term's own value, and otherwise against its sub-options
     * (compared with pledge.getTerms(), which every caller passes in). If nothing matches, the
     * first user-selection term is returned, since a custom month pattern will not equal any
     * preset value.
     */
    private PledgeTermType getTermTypeForValue(String value) {
        for (PledgeTermType paymentTerm : pledgeSettings.getPaymentTerms()) {
            if (paymentTerm.getValue() != null) {
                if (paymentTerm.getValue().equalsIgnoreCase(value)) {
                    return paymentTerm;
                }
            } else {
                for (PledgeTermType valueType : paymentTerm.getValueTypes()) {
                    if (valueType.getValue() != null && valueType.getValue().equalsIgnoreCase(pledge.getTerms())) {
                        return paymentTerm;
                    }
                }
            }
        }

        for (PledgeTermType paymentTerm : pledgeSettings.getPaymentTerms()) {
            if (paymentTerm.isUserSelection()) {
                return paymentTerm;
            }
        }

        return null;
    }

    /**
     * Set the list of months for the possible user selection over months.
     */
    private void setMonthsForUserSelection() {
        // Before the terms spinner has a selection, the term comes from the pledge. Once the
        // spinner has a selection, its choice takes precedence.
        PledgeTermType pledgeTermType = null;

        if (pledge != null) {
            pledgeTermType = getTermTypeForValue(pledge.getTerms());
        }

        if (spTerms.getSelectedItemPosition() >= 0) {
            pledgeTermType = pledgeSettings.getPaymentTerms().get(spTerms.getSelectedItemPosition());
        }

        if (pledgeTermType != null && pledgeTermType.isUserSelection()) {
            int e = 0;

            // The arrays are sized by the non-dash count. Month names use the template position,
            // so the e-th entry belongs to the e-th X. Ticks are copied from the same positions of
            // the pledge's terms, and stay false when there is no pledge.
            String monthCount = pledgeTermType.getValue().replaceAll("-", "");

            monthNames = new String[monthCount.length()];
            monthsChecked = new boolean[monthCount.length()];

            for (int i = 0; i < pledgeTermType.getValue().length(); i++) {
                if (pledgeTermType.getValue().substring(i, i + 1).equalsIgnoreCase("X")) {
                    monthNames[e] = DateHelper.getMonthName(i);

                    if (pledge != null) {
                        monthsChecked[e] = pledge.getTerms().substring(i, i + 1).equalsIgnoreCase("X");
                    }

                    e++;
                }
            }
        } else {
            monthNames = null;
            monthsChecked = null;
        }
    }

    /**
     * Joins the ticked month names with ", " and trims the trailing separator: ticks on A and C
     * give "A, C". Returns an empty string when nothing is ticked or no month list exists.
     */
    private String getSelectedMonthNames() {
        String selectedNames = "";

        if (monthNames != null) {
            for (int i = 0; i < monthNames.length; i++) {
                if (monthsChecked[i]) {
                    selectedNames += monthNames[i] + ", ";
                }
            }
        }

        if (selectedNames.length() > 2) {
            return selectedNames.substring(0, selectedNames.length() - 2);
        } else {
            return selectedNames;
        }
    }

}
