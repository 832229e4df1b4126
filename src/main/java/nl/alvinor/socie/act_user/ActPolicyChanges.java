/*
 * Shows a policy notice carried in an ErrorMessage intent extra and sends the user's choice back
 * to the caller through the activity result. onCreate fills the title, start date, an optional
 * HTML description, an optional link row and the two buttons, and hides parts whose fields are
 * null. Accept finishes with RESULT_OK and the message type. Decline is shown only when it has a
 * label and finishes with RESULT_CANCELED. The back key is ignored, so one of these buttons is how
 * the screen closes.
 */
package nl.alvinor.socie.act_user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.model.ErrorMessage;

public class ActPolicyChanges extends AppCompatActivity {

    public static final int USER_POLICY_REQUEST = 1347;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy_changes);

        // get error message
        final ErrorMessage errorMessage = (ErrorMessage) getIntent().getSerializableExtra("errorMessage");
        // Without the extra nothing is bound: the layout keeps its default texts and no button
        // listeners are set.
        if (errorMessage == null) {
            return;
        }

        ((TextView) findViewById(R.id.tvTitle)).setText(errorMessage.getTitle());

        ((TextView) findViewById(R.id.tvFromDate)).setText(DateHelper.getDateNoTime(this, errorMessage.getFromDate(), true));

        TextView tvDescription = findViewById(R.id.tvDescription);
        // A null description hides the view; otherwise the text is parsed as HTML so its tags
        // render as formatting.
        if (errorMessage.getDescription() == null) {
            tvDescription.setVisibility(View.GONE);
        } else {
            tvDescription.setText(Html.fromHtml(errorMessage.getDescription()));
        }

        // The whole link row is either hidden or made tappable, and a tap passes the message URL
        // to ActionHelper.openUrlExternal.
        if (errorMessage.getUrl() == null) {
            findViewById(R.id.llUrl).setVisibility(View.GONE);
        } else {
            TextView tvUrlText = findViewById(R.id.tvUrlText);
            // A null or empty link label keeps the layout's default text, and the row still opens
            // the URL.
            if (errorMessage.getUrlText() != null && errorMessage.getUrlText().length() > 0) {
                tvUrlText.setText(errorMessage.getUrlText());
            }

            findViewById(R.id.llUrl).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActionHelper.openUrlExternal(ActPolicyChanges.this, errorMessage.getUrl());
                }
            });
        }

        TextView btnAccept = findViewById(R.id.btnAccept);
        // As with the link label, an empty accept label leaves the layout's default button text.
        if (errorMessage.getAcceptButton() != null && errorMessage.getAcceptButton().length() > 0) {
            btnAccept.setText(errorMessage.getAcceptButton());
        }
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent result = new Intent();
                // Only the accept path returns the message type; decline returns an intent with no
                // extras.
                result.putExtra("type", errorMessage.getType());
                setResult(Activity.RESULT_OK, result);

                finish();
            }
        });

        TextView btnDecline = findViewById(R.id.btnDecline);
        // Only a null label hides decline; an empty string still shows the button, with blank
        // text.
        if (errorMessage.getDeclineButton() == null) {
            btnDecline.setVisibility(View.GONE);
        } else {
            btnDecline.setText(errorMessage.getDeclineButton());
            btnDecline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent result = new Intent();
                    setResult(Activity.RESULT_CANCELED, result);

                    finish();
                }
            });
        }
    }

    /**
     * The body is empty and super is not called, so the back key neither finishes the screen nor
     * sets a result.
     */
    public void onBackPressed() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
