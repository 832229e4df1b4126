/*
 * Shows the current member's bar tab for one module. onCreateView looks up the module, reads a
 * debit number and a personal code from the member's membership extra fields, and requests the tab
 * from VolleyFeedLoader only when both are present. The loader calls back onBarTabResult, which
 * fills in the balance and the transaction list. When the module cannot be found, the bare layout
 * is returned without view lookups or a request.
 */
package nl.alvinor.socie.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.Map;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterTransactions;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.CurrencyHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.BarTab;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.util.UtilAnalytics;

public class FragmentBarTab extends Fragment {
    /**
     * Keys into the membership's extra-fields map; they are compared as strings and not
     * interpreted here.
     */
    public final static String EXTRA_FIELD_DEBIT_NUMBER = "536a0c5be4b0d0bd02440cc6"; // Debitnummer
    public final static String EXTRA_FIELD_GUID = "536a0c81e4b0d0bd02440cc7"; // GUID

    private nl.alvinor.socie.model.Module module;

    private ListView listView;
    private TextView tvAmount;

    private void readBundle(Bundle b) {
        if (b != null) {
            String module_id = b.getString("module_id");
            module = DataController.getInstance().getModule(module_id);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bar_tab, container, false);
        readBundle(getArguments());
        // This early return leaves tvAmount and listView null and sends no request; initToolbar
        // copes with a null module by using a toolbar without a title.
        if (module == null) {
            return v;
        }

        tvAmount = v.findViewById(R.id.tvAmount);
        listView = v.findViewById(R.id.listView);

        String debitNumber = "";
        String personalCode = "";
        Membership meMembership = DataController.getInstance().getMeMembership();
        if (meMembership != null) {
            Map membershipExtraFields = DataController.getInstance().getMeMembership().getExtraFields();
            if (membershipExtraFields != null) {
                if(membershipExtraFields.get(EXTRA_FIELD_DEBIT_NUMBER) != null) {
                    // The raw map value is turned into text by string concatenation, so a numeric
                    // value works as well as a string.
                    debitNumber = "" + membershipExtraFields.get(EXTRA_FIELD_DEBIT_NUMBER);
                    // Left-pads the debit number with zeros to six characters. For example, 1234
                    // becomes "001234"; values of six or more characters stay unchanged.
                    while (debitNumber.length() < 6) {
                        debitNumber = "0" + debitNumber;
                    }
                }
                if(membershipExtraFields.get(EXTRA_FIELD_GUID) != null) {
                    // The GUID value is cast to String, so this path expects it to be stored as
                    // text.
                    personalCode = (String)membershipExtraFields.get(EXTRA_FIELD_GUID);
                }
            }
        }

        // The request is sent only when both values are non-empty; otherwise the amount and list
        // stay as the layout defines them.
        if (!TextUtils.isEmpty(debitNumber) && !TextUtils.isEmpty(personalCode)) {
            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, getContext());
            volleyFeedLoader.getUSCBarTab(debitNumber, personalCode);
        }

        return v;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar();
        UtilAnalytics.logScreen(getContext(), "Bar Tab", null, null);
    }

    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        if(this.module == null) {
            ToolbarHelper.init(toolbar);
        } else {
            ToolbarHelper.init(toolbar, module.getName());
        }
    }

    /**
     * Loader callback. The balance is converted to a double and formatted by CurrencyHelper, and
     * the mutations feed the list adapter; the result is ignored if the fragment is no longer
     * active.
     */
    public void onBarTabResult(BarTab barTab) {
        if(isFragmentUIActive()) {
            tvAmount.setText(CurrencyHelper.getCurrency(barTab.getSaldo().doubleValue()));
            listView.setAdapter(new AdapterTransactions(getContext(), barTab.getMutations()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }
}
