package nl.alvinor.socie;

import android.content.Intent;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * Shows the pledge chosen in FragmentPledge (the pledge form of the old API) and submits it when the user
 * confirms. Answers RESULT_OK once the pledge has been submitted.
 */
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

    public void onChurchPledgeSubmitResultOld() {
        onChurchPledgeSubmitResult();
    }
}
