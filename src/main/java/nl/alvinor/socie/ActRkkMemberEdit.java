/*
 * Lets a member review their stored address, contact and bank details and mail the community the
 * fields they changed. onCreate fills the edit fields from the RkkMember in DataController and
 * finishes at once when the member or the community is missing; the send button is enabled only
 * when the community has an e-mail address. sendChanges runs each field through addChange against
 * its stored value, joins the differing ones and the remarks into a mail body, and opens the
 * e-mail app with a mailto URI. The stored member values are not changed here.
 */
package nl.alvinor.socie;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.RkkMember;
import nl.alvinor.socie.util.UtilAnalytics;

public class ActRkkMemberEdit extends AppCompatActivity {

    private RkkMember rkkMember;
    /**
     * Stays null when the community has no info, and then sending is disabled.
     */
    private String communityEmail;

    private EditText etStreet;
    private EditText etHouseNumber;
    private EditText etPostalCode;
    private EditText etPlace;
    private EditText etPhone;
    private EditText etMobile;
    private EditText etEmail;
    private EditText etIban;
    private EditText etRemarks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rkk_member_edit);
        ToolbarHelper.init(this, getString(R.string.rkk_member_edit_title));

        rkkMember = DataController.getInstance().getRkkMember();
        Community community = DataController.getInstance().getCommunity();

        // Returning after finish keeps the rest of onCreate from running, so later code can rely
        // on both objects existing.
        if (rkkMember == null || community == null) {
            finish();
            return;
        }

        if (community.getInfo() != null) {
            communityEmail = community.getInfo().getEmail();
        }

        ((TextView) findViewById(R.id.tvContent)).setText(getString(R.string.rkk_member_edit_content, community.getName()));

        etStreet = findViewById(R.id.etStreet);
        etHouseNumber = findViewById(R.id.etHouseNumber);
        etPostalCode = findViewById(R.id.etPostalCode);
        etPlace = findViewById(R.id.etPlace);
        etPhone = findViewById(R.id.etPhone);
        etMobile = findViewById(R.id.etMobile);
        etEmail = findViewById(R.id.etEmail);
        etIban = findViewById(R.id.etIban);
        etRemarks = findViewById(R.id.etRemarks);

        etStreet.setText(rkkMember.getSTRAATNAAM());
        etHouseNumber.setText(getHouseNumber());
        etPostalCode.setText(rkkMember.getPOSTCODE());
        etPlace.setText(rkkMember.getPLAATSNAAM());
        etPhone.setText(rkkMember.getTELEFOON());
        etMobile.setText(rkkMember.getTELEFOON_MOBIEL());
        etEmail.setText(rkkMember.getEMAILADRES());
        etIban.setText(rkkMember.getBANKREKNR_PRI());

        TextView btnSend = findViewById(R.id.btnSend);
        btnSend.setEnabled(!TextUtils.isEmpty(communityEmail));
        btnSend.setOnClickListener(v -> sendChanges());

        UtilAnalytics.logScreen(this, "RKK Member Edit", null, null);
    }

    /**
     * Joins number, letter and addition with spaces, skipping null or empty parts: 12, A and bis
     * give "12 A bis"; only a letter B gives " B", which is trimmed to "B".
     */
    private String getHouseNumber() {
        String houseNumber = "";
        if (rkkMember.getHUISNUMMER() != null) {
            houseNumber = rkkMember.getHUISNUMMER();
        }
        if (rkkMember.getHNR_LETTER() != null && rkkMember.getHNR_LETTER().length() > 0) {
            houseNumber += " " + rkkMember.getHNR_LETTER();
        }
        if (rkkMember.getTOEVOEGING() != null && rkkMember.getTOEVOEGING().length() > 0) {
            houseNumber += " " + rkkMember.getTOEVOEGING();
        }
        return houseNumber.trim();
    }

    /**
     * Opens the e-mail app with the changed details, addressed to the community.
     */
    private void sendChanges() {
        String changes = "";
        changes = addChange(changes, R.string.rkk_member_edit_street, rkkMember.getSTRAATNAAM(), etStreet);
        // Compared with the same joined form shown in the field, so an untouched house number is
        // not reported as a change.
        changes = addChange(changes, R.string.rkk_member_edit_house_number, getHouseNumber(), etHouseNumber);
        changes = addChange(changes, R.string.rkk_member_edit_postal_code, rkkMember.getPOSTCODE(), etPostalCode);
        changes = addChange(changes, R.string.rkk_member_edit_place, rkkMember.getPLAATSNAAM(), etPlace);
        changes = addChange(changes, R.string.rkk_member_edit_phone, rkkMember.getTELEFOON(), etPhone);
        changes = addChange(changes, R.string.rkk_member_edit_mobile, rkkMember.getTELEFOON_MOBIEL(), etMobile);
        changes = addChange(changes, R.string.rkk_member_edit_email, rkkMember.getEMAILADRES(), etEmail);
        changes = addChange(changes, R.string.rkk_member_edit_iban, rkkMember.getBANKREKNR_PRI(), etIban);

        String remarks = etRemarks.getText().toString().trim();
        // With no changed field and no remark, no mail is opened and the user gets a toast
        // instead.
        if (changes.isEmpty() && remarks.isEmpty()) {
            Toast.makeText(this, R.string.rkk_member_edit_no_changes, Toast.LENGTH_LONG).show();
            return;
        }

        // The intro names the member and their REL_ID so the community knows whose details these
        // are.
        String body = getString(R.string.rkk_member_edit_mail_intro, rkkMember.getFullName(), rkkMember.getREL_ID());
        if (!changes.isEmpty()) {
            body += "\n\n" + changes;
        }
        if (!remarks.isEmpty()) {
            body += "\n\n" + remarks;
        }

        String subject = getString(R.string.rkk_member_edit_mail_subject, rkkMember.getFullName());
        // Subject and body are URI-encoded so that spaces, line breaks and & do not break the
        // mailto query; the address is inserted as it is.
        ActionHelper.openEmailApp(this, "mailto:" + communityEmail + "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(body));
        UtilAnalytics.logEvent(this, "RKK Member Edit Sent");
    }

    /**
     * Appends "Label: new value" through StringHelper.addLineBreak when the trimmed field differs
     * from the trimmed stored value, with null counting as empty; for example, stored null and an
     * empty field is no change, while stored "1234AB" and the field "1234 AB" is one. A cleared
     * field is reported with an empty value.
     */
    private String addChange(String changes, int labelRes, String oldValue, EditText editText) {
        String newValue = editText.getText().toString().trim();
        String currentValue = oldValue != null ? oldValue.trim() : "";
        if (newValue.equals(currentValue)) {
            return changes;
        }
        return StringHelper.addLineBreak(changes, getString(labelRes) + ": " + newValue);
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
