/*
 * Runs the pledge form for one fund module, in one of two states: a read-only view of an already
 * made pledge, or an editable form built from the fund's pledge settings. onResume starts a load
 * that first asks for the current pledge; if none with a year comes back, onChurchPledgeResult
 * asks for the previous-pledge settings instead, and onChurchPledgePreviousResult builds the form.
 * The two fields pledge and pledgeSettingsOld decide which state each init method renders.
 * Submitting validates the amount and IBAN and opens ActPledgeConfirmOld, and a successful result
 * clears both fields so the next resume reloads.
 */
package nl.alvinor.socie.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import nl.garvelink.iban.IBAN;
import nl.garvelink.iban.Modulo97;
import nl.alvinor.socie.ActPledgeConfirmOld;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.CurrencyHelper;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.PledgeOld;
import nl.alvinor.socie.model.PledgeSettingsOld;
import nl.alvinor.socie.model.nested.PledgePaymentType;
import nl.alvinor.socie.model.nested.PledgeTermType;
import nl.alvinor.socie.util.UtilAnalytics;

public class FragmentPledge extends Fragment {

    /**
     * Request code that ties the confirm screen's result back to onActivityResult.
     */
    private static final int PLEDGE_RESULT = 1000;
    private Module module;
    private LoadingViewHelper loadingViewHelper;
    /**
     * Set only when the server returns a pledge with a year; when non-null, every init method
     * shows read-only text instead of inputs.
     */
    private PledgeOld pledge;
    /**
     * Settings for a new pledge; null until loaded, and reset to null after a confirmed pledge,
     * which onResume treats as the signal to reload.
     */
    private PledgeSettingsOld pledgeSettingsOld;
    private SimpleDraweeView imgAvatar;
    private TextView tvAvatar;
    private TextView tvFundsName;
    private TextView tvName1;
    private TextView tvName2;
    private TextView tvContent;
    private TextView tvPreviousYear;
    private TextView tvPreviousAmount;
    private TextView tvYear;
    private TextView tvAmount;
    private EditText etAmountEuro;
    private EditText etAmountCent;
    private TextView tvTerms;
    private Spinner spTerms;
    private Spinner spPaymentType;
    private EditText etIban;
    private TextView tvPayment;
    private TextView tvIban;

    private TextView btnPledgeSubmit;
    private LinearLayout llPreviousPledge;
    private LinearLayout llAmount;

    /**
     * Resolves the module from the "module_id" argument; with no bundle or an unknown id, module
     * stays null.
     */
    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            String id = bundle.getString("module_id");
            this.module = DataController.getInstance().getModule(id);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_church_pledges, parent, false);

        readBundle(getArguments());

        // Without a module nothing is bound, so the view fields and loadingViewHelper stay null;
        // onResume also checks module before loading.
        if (module == null) {
            return view;
        }

        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(getContext(), view, module);

        imgAvatar = view.findViewById(R.id.imgAvatar);
        tvAvatar = view.findViewById(R.id.tvAvatar);
        tvFundsName = view.findViewById(R.id.tvFundsName);
        tvName1 = view.findViewById(R.id.tvName1);
        tvName2 = view.findViewById(R.id.tvName2);
        tvContent = view.findViewById(R.id.tvContent);
        llPreviousPledge = view.findViewById(R.id.llPreviousPledge);
        tvPreviousYear = view.findViewById(R.id.tvPreviousYear);
        tvPreviousAmount = view.findViewById(R.id.tvPreviousAmount);
        tvYear = view.findViewById(R.id.tvYear);
        tvAmount = view.findViewById(R.id.tvAmount);
        llAmount = view.findViewById(R.id.llAmount);
        etAmountEuro = view.findViewById(R.id.etAmountEuro);
        etAmountCent = view.findViewById(R.id.etAmountCent);
        tvTerms = view.findViewById(R.id.tvTerms);
        spTerms = view.findViewById(R.id.spTerms);
        tvPayment = view.findViewById(R.id.tvPayment);
        tvIban = view.findViewById(R.id.tvIban);
        spPaymentType = view.findViewById(R.id.spPaymentType);
        etIban = view.findViewById(R.id.etIban);
        btnPledgeSubmit = view.findViewById(R.id.btnPledgeSubmit);

        // Kept hidden until the settings form is built, so submit can't run while
        // pledgeSettingsOld is still null.
        btnPledgeSubmit.setVisibility(View.INVISIBLE);
        btnPledgeSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                continuePledgeSubmit();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initToolbar();

        UtilAnalytics.logScreen(getContext(), "Pledge", null, null);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null && !getActivity().isFinishing()) {
            // In the read-only state pledgeSettingsOld stays null, so every resume loads again;
            // after a confirmed pledge both fields are null and the flow restarts from getPledge.
            if (pledgeSettingsOld == null && module != null) {
                loadingViewHelper.loading();

                VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, getContext());
                volleyFeedLoader.getPledge();
            }
        }
    }

    private void initToolbar() {
        View rootView = requireView();
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        if (module != null) {
            ToolbarHelper.init(toolbar, module.getName());
        } else {
            ToolbarHelper.init(toolbar);
        }
    }

    /**
     * First step of the load: a pledge with a year shows the read-only view with the submit button
     * removed, and anything else falls through to fetching the settings.
     */
    public void onChurchPledgeResult(PledgeOld pledge) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (pledge != null && pledge.getYear() != null) {
                this.pledge = pledge;

                initView();
                btnPledgeSubmit.setVisibility(View.GONE);

                loadingViewHelper.hide();
            } else {
                // The loader stays visible here; it is hidden only once
                // onChurchPledgePreviousResult builds the form, or by requestFailed.
                VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, getContext());
                volleyFeedLoader.getPledgePrev();
            }
        }
    }

    /**
     * Stores the settings before checking the UI, so a result that arrives while the fragment is
     * detached is kept and not fetched again on the next resume.
     */
    public void onChurchPledgePreviousResult(PledgeSettingsOld pledgeSettingsOld) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            this.pledgeSettingsOld = pledgeSettingsOld;

            if (isFragmentUIActive()) {
                initView();
                btnPledgeSubmit.setVisibility(View.VISIBLE);

                loadingViewHelper.hide();
            }
        }
    }

    /**
     * Order matters only in that each part reads the same pledge/pledgeSettingsOld pair; the
     * method needs one of the two to be non-null.
     */
    private void initView() {
        initPerson();
        initAmount();
        initTerms();
        initPayment();
    }

    /**
     * Fills the fund name and the signed-in member's names and avatar; the name lines come from
     * the membership's extra fields and the second line is hidden when its key is absent.
     */
    private void initPerson() {
        if(pledge == null) {
            tvFundsName.setText(pledgeSettingsOld.getName());
        }else{
            tvFundsName.setText(pledge.getName());
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(pledge.getContent());
        }

        Membership meMembership = DataController.getInstance().getMeMembership();

        if (meMembership.getExtraFields().containsKey("scipioContactName1")) {
            tvName1.setText(String.valueOf(meMembership.getExtraFields().get("scipioContactName1")));
        }
        if (meMembership.getExtraFields().containsKey("scipioContactName2")) {
            tvName2.setText(String.valueOf(meMembership.getExtraFields().get("scipioContactName2")));
        } else {
            tvName2.setVisibility(View.GONE);
        }

        tvAvatar.setText(MembershipHelper.getAvatarLetters(DataController.getInstance().getMeMembership().appendedMembership));

        String avatarUrl = MembershipHelper.getAvatarUrl(getContext(), DataController.getInstance().getMeMembership().appendedMembership, true);
        if (avatarUrl != null) {
            imgAvatar.setVisibility(View.VISIBLE);
            imgAvatar.setImageURI(avatarUrl);
        } else {
            imgAvatar.setVisibility(View.GONE);
        }
    }

    /**
     * The year text prefers the settings year, so while a form is being built it shows the year
     * being pledged for.
     */
    private void initAmount() {
        if(pledgeSettingsOld != null) {
            tvYear.setText(getString(R.string.scipio_pledges_my_pledge_for, pledgeSettingsOld.getYear()));
        }else if(pledge != null){
            tvYear.setText(getString(R.string.scipio_pledges_my_pledge_for, pledge.getYear()));
        }

        if (pledge == null) {
            // Prefills the default amount split into whole euros and cents; a zero euro part
            // leaves the euro field empty so its hint stays visible.
            if (pledgeSettingsOld.isShowProposal()) {
                int euro = CurrencyHelper.getEuros(pledgeSettingsOld.getDefaultAmount());
                if (euro > 0) {
                    etAmountEuro.setText(String.valueOf(euro));
                }
                etAmountCent.setText(CurrencyHelper.getCents(pledgeSettingsOld.getDefaultAmount()));
            }

            // The previous-pledge row is hidden when settings turn it off, when it has no amount,
            // or when that amount reads "0,00" in any case.
            if (!pledgeSettingsOld.isShowPrevious() || pledgeSettingsOld.getPreviousPledge().getBedrag() == null || pledgeSettingsOld.getPreviousPledge().getBedrag().equalsIgnoreCase("0,00")) {
                llPreviousPledge.setVisibility(View.GONE);
            } else {
                tvPreviousYear.setText(getString(R.string.scipio_pledges_my_pledge_in, pledgeSettingsOld.getPreviousPledge().getJaar()));
                tvPreviousAmount.setText("€ " + pledgeSettingsOld.getPreviousPledge().getBedrag());
            }
        } else {
            llAmount.setVisibility(View.GONE);
            llPreviousPledge.setVisibility(View.GONE);
            tvAmount.setVisibility(View.VISIBLE);
            tvAmount.setText("€ " + pledge.getAmount());
        }
    }

    /**
     * Lists the term names; defaultPos ends on the last entry marked default, or 0 if none is, so
     * spinner positions match getPaymentTerms indices.
     */
    private void initTerms() {
        if (pledge == null) {
            List<String> spinnerArray = new ArrayList<String>();
            int defaultPos = 0;
            for (int i = 0; i < pledgeSettingsOld.getPaymentTerms().size(); i++) {
                spinnerArray.add(pledgeSettingsOld.getPaymentTerms().get(i).getName());

                if (pledgeSettingsOld.getPaymentTerms().get(i).isDefault()) {
                    defaultPos = i;
                }
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, spinnerArray);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spTerms.setAdapter(adapter);
            spTerms.setSelection(defaultPos);
        } else {
            spTerms.setVisibility(View.GONE);
            tvTerms.setVisibility(View.VISIBLE);
            tvTerms.setText(pledge.getTerms());
        }
    }

    /**
     * Builds the payment-type spinner like initTerms, shows the IBAN field only for types that
     * need one, and prefills it from the previous pledge's getMachtigingsbanknr, else from the
     * member's own IBAN.
     */
    private void initPayment() {
        if (pledge == null) {
            List<String> spinnerArray = new ArrayList<String>();
            int defaultPos = 0;
            for (int i = 0; i < pledgeSettingsOld.getPaymentTypes().size(); i++) {
                spinnerArray.add(pledgeSettingsOld.getPaymentTypes().get(i).getName());

                if (pledgeSettingsOld.getPaymentTypes().get(i).isDefault()) {
                    defaultPos = i;
                }
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, spinnerArray);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spPaymentType.setAdapter(adapter);
            spPaymentType.setSelection(defaultPos);
            // The listener also fires for the initial selection, so the IBAN field's visibility
            // matches the default type without extra code.
            spPaymentType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (pledgeSettingsOld.getPaymentTypes().get(position).isRequiresIban()) {
                        etIban.setVisibility(View.VISIBLE);
                    } else {
                        etIban.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });

            if (!TextUtils.isEmpty(pledgeSettingsOld.getPreviousPledge().getMachtigingsbanknr())) {
                etIban.setText(pledgeSettingsOld.getPreviousPledge().getMachtigingsbanknr());
            } else if (!TextUtils.isEmpty(DataController.getInstance().getMeMembership().getPerson().getIban())) {
                etIban.setText(DataController.getInstance().getMeMembership().getPerson().getIban());
            }
        } else {
            spPaymentType.setVisibility(View.GONE);
            etIban.setVisibility(View.GONE);
            tvPayment.setVisibility(View.VISIBLE);
            tvPayment.setText(pledge.getPayment());

            // Only values longer than 10 characters are parsed and shown in IBAN's formatted
            // toString form; shorter or null ones leave tvIban as it is.
            if (pledge.getIban() != null && pledge.getIban().length() > 10) {
                tvIban.setVisibility(View.VISIBLE);
                tvIban.setText(IBAN.valueOf(pledge.getIban()).toString());
            }
        }
    }

    /**
     * Turns the inputs into a whole-cent amount, checks it and the IBAN, and passes the choices to
     * ActPledgeConfirmOld; spinner positions index straight into the settings lists.
     */
    public void continuePledgeSubmit() {
        try {
            int amountEuro = 0;
            // Non-digit characters are removed before parsing; an empty result counts as 0, and a
            // digit string too long for int throws NumberFormatException.
            String s = etAmountEuro.getText().toString().replaceAll("[^0-9]+", "");
            if (s.length() > 0) {
                amountEuro = Integer.parseInt(s);
            }

            int amountCent = 0;
            s = etAmountCent.getText().toString().replaceAll("[^0-9]+", "");
            if (s.length() > 0) {
                amountCent = Integer.parseInt(s);
            }

            // A single typed cent digit counts as tenths
            if (amountCent < 10 && etAmountCent.getText().toString().length() == 1) {
                amountCent *= 10;
            }

            // Example: euro "12" and cent "5" give 12 * 100 + 50 = 1250 cents.
            int amount = amountEuro * 100 + amountCent;
            // Accepted range is 1 to 2999999 cents; zero or anything larger gets the
            // invalid-amount toast.
            if (amount > 0 && amount < 3000000) {
                // For types that need an IBAN the text must be at least 10 characters and pass the
                // mod-97 check-digit test, otherwise the toast appears and nothing is sent.
                if (pledgeSettingsOld.getPaymentTypes().get(spPaymentType.getSelectedItemPosition()).isRequiresIban() && (etIban.getText().toString().length() < 10 || !Modulo97.verifyCheckDigits(etIban.getText().toString()))) {
                    Toast.makeText(getContext(), R.string.common_invalid_iban, Toast.LENGTH_LONG).show();
                } else {
                    String fundId = pledgeSettingsOld.getId();
                    String fundName = pledgeSettingsOld.getName();
                    PledgePaymentType paymentType = pledgeSettingsOld.getPaymentTypes().get(spPaymentType.getSelectedItemPosition());
                    PledgeTermType term = pledgeSettingsOld.getPaymentTerms().get(spTerms.getSelectedItemPosition());

                    // Stays empty for payment types without an IBAN; otherwise it is upper-cased
                    // and normalised to the plain form without spaces.
                    String iban = "";
                    if (pledgeSettingsOld.getPaymentTypes().get(spPaymentType.getSelectedItemPosition()).isRequiresIban()) {
                        iban = IBAN.valueOf(etIban.getText().toString().toUpperCase()).toPlainString();
                    }

                    Intent intent = new Intent(getActivity(), ActPledgeConfirmOld.class);
                    intent.putExtra("fundId", fundId);
                    intent.putExtra("fundName", fundName);
                    intent.putExtra("year", pledgeSettingsOld.getYear());
                    intent.putExtra("amount", amount);
                    // The fund id is sent a second time under the "incassantId" key.
                    intent.putExtra("incassantId", fundId);
                    intent.putExtra("paymentType", paymentType.getName());
                    intent.putExtra("paymentValue", paymentType.getId());
                    intent.putExtra("termName", term.getName());
                    intent.putExtra("termValue", term.getValue());
                    intent.putExtra("requiresIban", pledgeSettingsOld.getPaymentTypes().get(spPaymentType.getSelectedItemPosition()).isRequiresIban());
                    intent.putExtra("iban", iban);

                    // "requiresMandate" is added only when the type needs a mandate and either no
                    // previous mandate id exists or the IBAN differs, ignoring case, from the
                    // previous pledge's account; otherwise the extra is left out.
                    if (pledgeSettingsOld.getPaymentTypes().get(spPaymentType.getSelectedItemPosition()).isRequiresMandate()) {
                        if (pledgeSettingsOld.getPreviousPledge().getMachtigingsid() == null) {
                            intent.putExtra("requiresMandate", true);
                        } else if (iban != null && !iban.equalsIgnoreCase(pledgeSettingsOld.getPreviousPledge().getMachtigingsbanknr())) {
                            intent.putExtra("requiresMandate", true);
                        }
                    }

                    startActivityForResult(intent, PLEDGE_RESULT);
                    UtilAnalytics.logEvent(getActivity(), "Pledge Submit");
                }
            } else {
                Toast.makeText(getContext(), R.string.donations_invalid_amount, Toast.LENGTH_LONG).show();
            }
        } catch (NumberFormatException e) {
            Toast.makeText(getContext(), R.string.donations_invalid_amount, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Toast.makeText(getContext(), R.string.common_request_failed, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PLEDGE_RESULT) {
            // Clearing both fields makes the next onResume fetch the pledge again and show what
            // was just confirmed.
            if (resultCode == Activity.RESULT_OK) {
                pledge = null;
                pledgeSettingsOld = null;
            }
        }
    }

    /**
     * Called by the loader on a failed request; the toast is shown only while the fragment is
     * still attached.
     */
    public void requestFailed() {
        loadingViewHelper.hide();

        if (isFragmentUIActive()) {
            Toast.makeText(getActivity(), R.string.common_request_failed, Toast.LENGTH_LONG).show();
        }
    }

    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }
}
