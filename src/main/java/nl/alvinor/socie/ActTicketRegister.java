/*
 * Shows a community's membership registration or unregistration page, chosen by the type extra,
 * with its info text, optional contact buttons and an optional ticket form. Both flows read their
 * settings from DataController's community, one through getRegister and the other through
 * getUnregister, and the matching branch in onCreate decides which submit button and which contact
 * buttons stay visible. Submitting sends the type, the message text and the membership id through
 * VolleyFeedLoader. onAddTicketRegisterResult then swaps the form for a confirmation in the
 * loading view, while requestFailed hides the loading view and shows a toast.
 */
package nl.alvinor.socie;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;

public class ActTicketRegister extends ParentCommunityActivity {
    /**
     * These are the values accepted in the type extra, and they are compared ignoring case, so a
     * lower-case value selects the same flow.
     */
    public static final String MEMBERSHIP_UNREGISTER = "MEMBERSHIP_UNREGISTER";
    public static final String MEMBERSHIP_REGISTER = "MEMBERSHIP_REGISTER";

    /**
     * Set once in onCreate and read again on submit and in the result callback to pick the
     * analytics event.
     */
    private String type;
    /**
     * May stay null when neither the extra nor the current membership supplies an id, and it is
     * then sent as null.
     */
    private String membership_id;
    private LoadingViewHelper loadingViewHelper;
    private TextView tvInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_register);

        // Get parameters
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        membership_id = intent.getStringExtra("membership_id");
        // An explicit membership_id extra wins; the current user's own membership id fills in only
        // when the extra is absent.
        if (membership_id == null && DataController.getInstance().getMeMembership() != null) {
            membership_id = DataController.getInstance().getMeMembership().get_id();
        }

        // Without a community or a type there is nothing to show, so the screen closes before any
        // view is set up; the return keeps the rest of onCreate from touching the null community
        // or type.
        if (DataController.getInstance().getCommunity() == null || type == null) {
            finish();
            return;
        }

        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(this, null);

        tvInfo = findViewById(R.id.tvInfo);
        TextView btnSubmitRegister = findViewById(R.id.btnSubmitRegister);
        TextView btnSubmitUnregister = findViewById(R.id.btnSubmitUnregister);

        // Both submit buttons start hidden and at most one is revealed below. If type matches
        // neither flow, or the matching settings object is null, both stay hidden, no toolbar
        // title is set and the info text keeps its layout value.
        btnSubmitRegister.setVisibility(View.GONE);
        btnSubmitUnregister.setVisibility(View.GONE);

        if (type.equalsIgnoreCase(MEMBERSHIP_REGISTER) && DataController.getInstance().getCommunity().getRegister() != null) {
            ToolbarHelper.init(this, getString(R.string.common_become_member));
            UtilAnalytics.logScreen(this, "Ticket Register", null, null);

            if (DataController.getInstance().getCommunity().getRegister().getInfo() != null) {
                tvInfo.setText(DataController.getInstance().getCommunity().getRegister().getInfo());
            }

            // With tickets disabled, the whole ticket section is hidden instead, leaving only the
            // info text and the contact buttons.
            if (DataController.getInstance().getCommunity().getRegister().isTicketEnabled()) {
                btnSubmitRegister.setVisibility(View.VISIBLE);
                btnSubmitRegister.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitReport();
                    }
                });
            } else {
                this.findViewById(R.id.llTicket).setVisibility(View.GONE);
            }

            // Each contact button is wired only for a non-null, non-empty value and is hidden
            // otherwise. The click handlers read the value again from DataController when tapped
            // rather than keeping the value checked here.
            if (DataController.getInstance().getCommunity().getRegister().getUrl() != null && DataController.getInstance().getCommunity().getRegister().getUrl().length() > 0) {
                this.findViewById(R.id.btnUrl).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        nl.alvinor.socie.helper.ActionHelper.openUrlExternal(ActTicketRegister.this, DataController.getInstance().getCommunity().getRegister().getUrl());
                    }
                });
            } else {
                this.findViewById(R.id.btnUrl).setVisibility(View.GONE);
            }

            if (DataController.getInstance().getCommunity().getRegister().getEmail() != null && DataController.getInstance().getCommunity().getRegister().getEmail().length() > 0) {
                this.findViewById(R.id.btnEmail).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActionHelper.openEmailApp(ActTicketRegister.this, DataController.getInstance().getCommunity().getRegister().getEmail());
                    }
                });
            } else {
                this.findViewById(R.id.btnEmail).setVisibility(View.GONE);
            }

            if (DataController.getInstance().getCommunity().getRegister().getPhone() != null && DataController.getInstance().getCommunity().getRegister().getPhone().length() > 0) {
                this.findViewById(R.id.btnPhone).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActionHelper.openPhoneDialer(ActTicketRegister.this, DataController.getInstance().getCommunity().getRegister().getPhone());
                    }
                });
            } else {
                this.findViewById(R.id.btnPhone).setVisibility(View.GONE);
            }
        } else if (type.equalsIgnoreCase(MEMBERSHIP_UNREGISTER) && DataController.getInstance().getCommunity().getUnregister() != null) {
            ToolbarHelper.init(this, getString(R.string.common_unsubscribe));
            UtilAnalytics.logScreen(this, "Ticket Unregister", null, null);

            // The unregister branch mirrors the register one, using the unregister settings and
            // the unsubscribe title. It sets up the submit button before the info text, which
            // makes no difference to the result.
            if (DataController.getInstance().getCommunity().getUnregister().isTicketEnabled()) {
                btnSubmitUnregister.setVisibility(View.VISIBLE);
                btnSubmitUnregister.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitReport();
                    }
                });
            } else {
                this.findViewById(R.id.llTicket).setVisibility(View.GONE);
            }

            if (DataController.getInstance().getCommunity().getUnregister().getInfo() != null) {
                tvInfo.setText(DataController.getInstance().getCommunity().getUnregister().getInfo());
            }

            if (DataController.getInstance().getCommunity().getUnregister().getUrl() != null && DataController.getInstance().getCommunity().getUnregister().getUrl().length() > 0) {
                this.findViewById(R.id.btnUrl).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        nl.alvinor.socie.helper.ActionHelper.openUrlExternal(ActTicketRegister.this, DataController.getInstance().getCommunity().getUnregister().getUrl());
                    }
                });
            } else {
                this.findViewById(R.id.btnUrl).setVisibility(View.GONE);
            }

            if (DataController.getInstance().getCommunity().getUnregister().getEmail() != null && DataController.getInstance().getCommunity().getUnregister().getEmail().length() > 0) {
                this.findViewById(R.id.btnEmail).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActionHelper.openEmailApp(ActTicketRegister.this, DataController.getInstance().getCommunity().getUnregister().getEmail());
                    }
                });
            } else {
                this.findViewById(R.id.btnEmail).setVisibility(View.GONE);
            }

            if (DataController.getInstance().getCommunity().getUnregister().getPhone() != null && DataController.getInstance().getCommunity().getUnregister().getPhone().length() > 0) {
                this.findViewById(R.id.btnPhone).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActionHelper.openPhoneDialer(ActTicketRegister.this, DataController.getInstance().getCommunity().getUnregister().getPhone());
                    }
                });
            } else {
                this.findViewById(R.id.btnPhone).setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Reads the message at submit time, so whatever is typed before the tap is sent, and an empty
     * field goes out as an empty string. The keyboard is hidden after the request is queued.
     */
    private void submitReport() {
        loadingViewHelper.show();

        EditText etBody = (EditText) findViewById(R.id.etBody);
        new VolleyFeedLoader(this, this).addTicketRegister(type, etBody.getText().toString(), membership_id);

        Util.hideKeyboard(this);
    }

    /**
     * Unlike the report screen, this one stays open: the loading view is switched to its
     * no-results state and reused as a confirmation panel showing the given icon and the sent
     * message. A type other than the two constants logs no event.
     */
    public void onAddTicketRegisterResult() {
        if (type.equalsIgnoreCase(MEMBERSHIP_REGISTER)) {
            UtilAnalytics.logEvent(this, "Ticket Membership Register");
        } else if (type.equalsIgnoreCase(MEMBERSHIP_UNREGISTER)) {
            UtilAnalytics.logEvent(this, "Ticket Membership Unregister");
        }

        loadingViewHelper.noResults();
        loadingViewHelper.setIcon("FAS_f00c");
        loadingViewHelper.setText(R.string.ticket_report_sent);
    }

    public void requestFailed() {
        // Hides the loading view so the form is usable again for another attempt.
        loadingViewHelper.hide();
        Toast.makeText(this, R.string.common_status_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar up arrow acts like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
