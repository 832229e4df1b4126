/*
 * Shows a summary of a pledge chosen on an earlier screen and sends it to the server when the user
 * confirms. onCreate reads every value from intent extras; when a mandate is required, the confirm
 * button stays disabled until the mandate box is checked. submitPledge disables the button and
 * shows the loading view, then submit sends the request, which is answered through
 * onChurchPledgeSubmitResult, returning RESULT_OK and finishing, or through requestFailed, which
 * enables the button again. logScreen and submit are protected hooks, and the amount, term value
 * and IBAN fields are protected so that overrides can use them.
 */
package nl.alvinor.socie;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.CurrencyHelper;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.garvelink.iban.IBAN;

public class ActPledgeConfirm extends AppCompatActivity {

    private String pledgeId;
    private String year;
    /**
     * 0 when the extra is missing; it is shown formatted by CurrencyHelper and passed as it is to
     * the submit request.
     */
    protected int amount;
    private String paymentId;
    protected String termValue;
    protected String iban;

    private TextView btnConfirm;
    private LoadingViewHelper loadingViewHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pledge_confirm);

        Intent intent = getIntent();
        pledgeId = intent.getStringExtra("pledgeId");
        String fundName = intent.getStringExtra("fundName");
        year = intent.getStringExtra("year");
        amount = intent.getIntExtra("amount", 0);
        String paymentType = intent.getStringExtra("paymentType");
        paymentId = intent.getStringExtra("paymentId");
        String termName = intent.getStringExtra("termName");
        termValue = intent.getStringExtra("termValue");
        boolean requiresIban = intent.getBooleanExtra("requiresIban", false);
        iban = intent.getStringExtra("iban");
        boolean isDemo = intent.getBooleanExtra("isDemo", false);
        boolean requiresMandate = intent.getBooleanExtra("requiresMandate", false);

        ToolbarHelper.init(this, getString(R.string.pledge_confirm_title));

        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(this, null);

        findViewById(R.id.llDemoMode).setVisibility(isDemo ? View.VISIBLE : View.GONE);

        ((TextView) findViewById(R.id.tvFundName)).setText(fundName);
        ((TextView) findViewById(R.id.tvYear)).setText(getString(R.string.scipio_pledges_my_pledge_for, year));
        ((TextView) findViewById(R.id.tvAmount)).setText(CurrencyHelper.getCurrency(amount));
        ((TextView) findViewById(R.id.tvTerm)).setText(termName);
        ((TextView) findViewById(R.id.tvPaymentType)).setText(paymentType);

        TextView tvIban = findViewById(R.id.tvIban);
        // The IBAN row shows only when an IBAN is both required and present; tvIban gets the IBAN
        // library's printed form.
        if (requiresIban && !TextUtils.isEmpty(iban)) {
            tvIban.setText(IBAN.valueOf(iban).toString());
            findViewById(R.id.llIban).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.llIban).setVisibility(View.GONE);
        }

        btnConfirm = findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(v -> submitPledge());

        CheckBox cbMandate = findViewById(R.id.cbMandate);
        if (requiresMandate) {
            // Reads tvIban after it was filled above, so this must stay after the IBAN setup.
            cbMandate.setText(getString(R.string.pledge_confirm_mandate, fundName, tvIban.getText()));
            cbMandate.setVisibility(View.VISIBLE);
            // Unchecking the box disables the button again.
            cbMandate.setOnCheckedChangeListener((buttonView, isChecked) -> btnConfirm.setEnabled(isChecked));
            btnConfirm.setEnabled(false);
        } else {
            cbMandate.setVisibility(View.GONE);
        }

        logScreen(intent);
    }

    protected void logScreen(Intent intent) {
        UtilAnalytics.logScreen(this, "Pledge Confirm", "pledge_id", pledgeId);
    }

    private void submitPledge() {
        // Disabled so a second tap cannot send the pledge twice; requestFailed enables it again,
        // while success finishes the screen.
        btnConfirm.setEnabled(false);
        loadingViewHelper.loading();
        submit();
    }

    protected void submit() {
        // The membership reference is read from DataController at the moment of sending, not taken
        // from the intent.
        new VolleyFeedLoader(this, this).getPledgeSubmit(pledgeId, year, DataController.getInstance().getUserMembershipExternalReference(), amount, paymentId, termValue, iban);
    }

    public void onChurchPledgeSubmitResult() {
        loadingViewHelper.hide();
        UtilAnalytics.logEvent(this, "Pledge Confirmed");
        Toast.makeText(this, R.string.pledge_confirm_success, Toast.LENGTH_LONG).show();

        setResult(RESULT_OK);
        finish();
    }

    public void requestFailed() {
        loadingViewHelper.hide();
        // Enabled again so the user can retry.
        btnConfirm.setEnabled(true);
        Toast.makeText(this, R.string.common_request_failed, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
