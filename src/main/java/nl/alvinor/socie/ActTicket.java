/*
 * Lets the user report a piece of content: it reads the target from the launching intent, offers
 * four reasons in a spinner, and on submit shows a loading overlay and sends the ticket through
 * VolleyFeedLoader. The public onAddTicketResult and requestFailed methods close the flow: one
 * confirms and closes the screen, the other hides the overlay and leaves the form open for another
 * try.
 */
package nl.alvinor.socie;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.util.UtilAnalytics;

public class ActTicket extends ParentCommunityActivity {
    private String module_id;
    private String page_id;
    private String idKey;
    private String idValue;
    private Spinner spReportReasons;
    private EditText etBody;
    private TextView btnSubmit;
    private LoadingViewHelper loadingViewHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket);

        ToolbarHelper.init(this, getString(R.string.ticket_report));

        // Get parameters
        Intent intent = getIntent();

        // All four extras are passed unchanged to addTicket on submit and none is checked here, so
        // a missing extra travels on as null.
        module_id = intent.getStringExtra("module_id");
        page_id = intent.getStringExtra("page_id");
        idKey = intent.getStringExtra("idKey");
        idValue = intent.getStringExtra("idValue");

        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(this, null);

        spReportReasons = (Spinner) findViewById(R.id.spOnBehalf);
        // Order matters: submitReport maps the selected position back to a report type, so index 0
        // is incorrect content, 1 offensive, 2 spam and 3 other.
        List<String> categories = new ArrayList<String>();
        categories.add(getString(R.string.ticket_incorrect_content));
        categories.add(getString(R.string.ticket_offensive_content));
        categories.add(getString(R.string.ticket_spam));
        categories.add(getString(R.string.common_other));

        // Creating ArrayAdapter containing reasons to report
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_dropdown_item, categories);
        spReportReasons.setAdapter(dataAdapter);

        etBody = (EditText) findViewById(R.id.etBody);

        btnSubmit = (TextView) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReport();
            }
        });

        // The reporter's name is shown only when the current member's membership is known;
        // otherwise tvName keeps its layout text.
        Membership membership = DataController.getInstance().getMeMembership();
        if (membership != null) {
            String fullName = MembershipHelper.getFullName(this, membership.appendedMembership);
            ((TextView) findViewById(R.id.tvName)).setText(fullName);
        }

        UtilAnalytics.logScreen(this, "Ticket", null, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows the loading overlay, turns the spinner position into a report type string and sends it
     * with the typed body and the intent extras.
     */
    private void submitReport() {
        loadingViewHelper.show();

        String report_type;
        // Position 0 and anything unmatched, such as -1 when nothing is selected, fall to
        // CONTENT_INCORRECT; for example, picking the third entry, spam, gives position 2 and
        // CONTENT_SPAM.
        if (spReportReasons.getSelectedItemPosition() == 1) {
            report_type = "CONTENT_OFFENSIVE";
        } else if (spReportReasons.getSelectedItemPosition() == 2) {
            report_type = "CONTENT_SPAM";
        } else if (spReportReasons.getSelectedItemPosition() == 3) {
            report_type = "CONTENT_OTHER";
        } else {
            report_type = "CONTENT_INCORRECT";
        }

        new VolleyFeedLoader(this, this).addTicket(module_id, page_id, report_type, etBody.getText().toString(), idKey, idValue);
    }

    /**
     * The overlay shown in submitReport is left up because finish() closes the screen right after
     * the toast.
     */
    public void onAddTicketResult() {
        Toast.makeText(this, R.string.ticket_report_sent, Toast.LENGTH_SHORT).show();
        UtilAnalytics.logEvent(this, "Ticket Added");
        finish();
    }

    public void requestFailed() {
        // Hiding the overlay puts the form back in reach so the user can edit and resubmit.
        loadingViewHelper.hide();
        Toast.makeText(this, R.string.common_status_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
