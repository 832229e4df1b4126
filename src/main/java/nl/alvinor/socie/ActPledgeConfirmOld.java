/*
 * Variant of the pledge confirmation that logs the fund id and sends the older pledge request,
 * taking incassantId and paymentValue straight from the intent.
 */
package nl.alvinor.socie;

import android.content.Intent;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.util.UtilAnalytics;

public class ActPledgeConfirmOld extends ActPledgeConfirm {

    @Override
    protected void logScreen(Intent intent) {
        UtilAnalytics.logScreen(this, "Pledge Confirm", "fund_id", intent.getStringExtra("fundId"));
    }

    @Override
    protected void submit() {
        Intent intent = getIntent();
        new VolleyFeedLoader(this, this).getPledgeSubmitOld(intent.getStringExtra("incassantId"), DataController.getInstance().getUserMembershipExternalReference(), amount, intent.getStringExtra("paymentValue"), termValue, iban);
    }

    /**
     * Callback name used by the older request; the result is handled the same way as for the newer
     * one.
     */
    public void onChurchPledgeSubmitResultOld() {
        onChurchPledgeSubmitResult();
    }
}
