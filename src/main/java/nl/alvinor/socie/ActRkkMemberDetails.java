/*
 * Shows a read-only summary of the member record that DataController holds, with one text view per
 * section. onCreate sets up the toolbar, fills the intro text and wires the edit link, then reads
 * the member. If there is no member, the screen closes before any section is filled. Each init
 * method reads the rkkMember field and joins its non-empty parts with spaces, brackets or
 * localized templates. It stacks those lines with StringHelper.addLineBreak and writes a dash when
 * nothing is left. Every init method therefore needs rkkMember to be set first.
 */
package nl.alvinor.socie;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.RkkMember;
import nl.alvinor.socie.util.UtilAnalytics;

public class ActRkkMemberDetails extends AppCompatActivity {

    /**
     * Member record read in onCreate; each init method dereferences it, so they may only run after
     * the null check there.
     */
    private RkkMember rkkMember;
    /**
     * Link that opens the edit screen; its click listener is attached in onCreate.
     */
    private TextView tvEdit;
    private LoadingViewHelper loadingViewHelper;

    /********************************************************
     * LIFE CYCLE
     ********************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rkk_member_details);
        ToolbarHelper.init(this, getString(R.string.rkk_member_details_title));

        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(this, null);

        // content
        TextView tvContent = (TextView) findViewById(R.id.tvContent);
        // The intro is a localized template filled with the community's name; this runs before the
        // member check and needs DataController to hold a community.
        tvContent.setText(getString(R.string.rkk_member_details_content, DataController.getInstance().getCommunity().getName()));

        // edit
        tvEdit = (TextView) findViewById(R.id.tvEdit);
        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the edit screen; the Bundle put on the intent is empty, so no values
                // travel as extras.
                Intent intent = new Intent(ActRkkMemberDetails.this, ActRkkMemberEdit.class);
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        rkkMember = DataController.getInstance().getRkkMember();

        // With no member there is nothing to show: finish closes the screen and return skips the
        // init calls below, each of which would dereference the null field.
        if (rkkMember == null) {
            finish();
            return;
        }

        // populate
        initName();
        initMarital();
        initReligiousConviction();
        initAddress();
        initAddressMail();
        initContact();
        initGeoParish();
        initPrefParish();
        initPrefParishSince();
        initBankAccounts();
        initSila();

        UtilAnalytics.logScreen(this, "RKK Member Details", null, null);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /********************************************************
     * INIT
     ********************************************************/

    private void initName() {
        // Builds two lines: the full name, then a born line from date, place and country, each
        // added only when non-empty. With all three set it reads as the born template with the
        // date, a space, the born-in template with the place, then the country in brackets. With
        // no date but a place, the line starts with a space.
        String name = rkkMember.getFullName();

        String born = "";
        if(rkkMember.getGEBOORTEDATUM() != null && rkkMember.getGEBOORTEDATUM().length() > 0) {
            born = getString(R.string.rkk_member_details_born, rkkMember.getGEBOORTEDATUM());
        }
        if(rkkMember.getGEBOORTEPLAATS() != null && rkkMember.getGEBOORTEPLAATS().length() > 0) {
            born += " " + getString(R.string.rkk_member_details_born_in, rkkMember.getGEBOORTEPLAATS());
        }
        if(rkkMember.getGEBOORTELAND() != null && rkkMember.getGEBOORTELAND().length() > 0) {
            born += " (" + rkkMember.getGEBOORTELAND() + ")";
        }

        String content = "";
        content = StringHelper.addLineBreak(content, name);
        content = StringHelper.addLineBreak(content, born);

        // A dash replaces text that is empty or only spaces; every init method below ends with the
        // same rule.
        if(content.trim().length() == 0) {
            content = "-";
        }

        TextView tv = (TextView) findViewById(R.id.tvName);
        tv.setText(content);
    }

    /**
     * The status gets one bracketed date for widowhood and another for the marriage date, both
     * appended when present, so a record with both reads "status (d1) (d2)". The dissolution date
     * and spouse name follow on their own lines through localized templates.
     */
    private void initMarital() {
        String maritalStatus = "";
        if(rkkMember.getBURGELIJKESTAAT() != null && rkkMember.getBURGELIJKESTAAT().length() > 0) {
            maritalStatus = rkkMember.getBURGELIJKESTAAT();
        }
        if (rkkMember.getWEDUWSTAAT_SINDS() != null && rkkMember.getWEDUWSTAAT_SINDS().length() > 0) {
            maritalStatus += " (" + rkkMember.getWEDUWSTAAT_SINDS() + ")";
        }
        if (rkkMember.getDATUM_HUWELIJK() != null && rkkMember.getDATUM_HUWELIJK().length() > 0) {
            maritalStatus += " (" + rkkMember.getDATUM_HUWELIJK() + ")";
        }

        String ontbind = "";
        if(rkkMember.getDATUM_ONTBIND_HUWE() != null && rkkMember.getDATUM_ONTBIND_HUWE().length() > 0) {
            ontbind = getString(R.string.rkk_member_details_marital_dissolution, rkkMember.getDATUM_ONTBIND_HUWE());
        }

        String ontbindingPartner = "";
        if(rkkMember.getVOLL_NAAM_ECHTG() != null && rkkMember.getVOLL_NAAM_ECHTG().length() > 0) {
            ontbindingPartner = getString(R.string.rkk_member_details_marital_spouse, rkkMember.getVOLL_NAAM_ECHTG());
        }

        String content = "";
        content = StringHelper.addLineBreak(content, maritalStatus);
        content = StringHelper.addLineBreak(content, ontbind);
        content = StringHelper.addLineBreak(content, ontbindingPartner);

        if(content.trim().length() == 0) {
            content = "-";
        }

        TextView tv = (TextView) findViewById(R.id.tvMaritalStatus);
        tv.setText(content);
    }

    /**
     * Single field, shown as is or as a dash.
     */
    private void initReligiousConviction() {
        String content = "";
        if(rkkMember.getGELOOFSOVERTUIGING() != null && rkkMember.getGELOOFSOVERTUIGING().length() > 0) {
            content = rkkMember.getGELOOFSOVERTUIGING();
        }

        if(content.trim().length() == 0) {
            content = "-";
        }

        TextView tv = (TextView) findViewById(R.id.tvReligiousConviction);
        tv.setText(content);
    }

    /**
     * The street line joins street name, house number, letter, number designation and addition
     * with single spaces in that fixed order, so "Main", "12" and "a" give "Main 12 a". The place
     * line is postcode, a space and the place name, then the country in brackets.
     */
    private void initAddress() {
        String street = "";

        if(rkkMember.getSTRAATNAAM() != null && rkkMember.getSTRAATNAAM().length() > 0) {
            street = rkkMember.getSTRAATNAAM();
        }
        if(rkkMember.getHUISNUMMER() != null && rkkMember.getHUISNUMMER().length() > 0) {
            street += " " + rkkMember.getHUISNUMMER();
        }
        if(rkkMember.getHNR_LETTER() != null && rkkMember.getHNR_LETTER().length() > 0) {
            street += " " + rkkMember.getHNR_LETTER();
        }
        if(rkkMember.getHNR_AANDUIDING() != null && rkkMember.getHNR_AANDUIDING().length() > 0) {
            street += " " + rkkMember.getHNR_AANDUIDING();
        }
        if(rkkMember.getTOEVOEGING() != null && rkkMember.getTOEVOEGING().length() > 0) {
            street += " " + rkkMember.getTOEVOEGING();
        }

        String place = "";
        if(rkkMember.getPOSTCODE() != null && rkkMember.getPOSTCODE().length() > 0) {
            place = rkkMember.getPOSTCODE();
        }
        if(rkkMember.getPLAATSNAAM() != null && rkkMember.getPLAATSNAAM().length() > 0) {
            place += " " + rkkMember.getPLAATSNAAM();
        }
        if (rkkMember.getLAND() != null && rkkMember.getLAND().length() > 0) {
            place += " (" + rkkMember.getLAND() + ")";
        }

        String content = "";
        content = StringHelper.addLineBreak(content, street);
        content = StringHelper.addLineBreak(content, place);

        if(content.trim().length() == 0) {
            content = "-";
        }

        TextView tv = (TextView) findViewById(R.id.tvAddress);
        tv.setText(content);
    }

    /**
     * Same layout as initAddress but built from the POST_ fields and shown in tvMail; when all of
     * them are empty the view shows a dash.
     */
    private void initAddressMail() {
        String street = "";

        if(rkkMember.getPOST_STRAATNAAM() != null && rkkMember.getPOST_STRAATNAAM().length() > 0) {
            street = rkkMember.getPOST_STRAATNAAM();
        }
        if(rkkMember.getPOST_NUMMER() != null && rkkMember.getPOST_NUMMER().length() > 0) {
            street += " " + rkkMember.getPOST_NUMMER();
        }
        if(rkkMember.getPOST_HNR_LETTER() != null && rkkMember.getPOST_HNR_LETTER().length() > 0) {
            street += " " + rkkMember.getPOST_HNR_LETTER();
        }
        if(rkkMember.getPOST_HNR_AANDUID() != null && rkkMember.getPOST_HNR_AANDUID().length() > 0) {
            street += " " + rkkMember.getPOST_HNR_AANDUID();
        }
        if(rkkMember.getPOST_TOEVOEGING() != null && rkkMember.getPOST_TOEVOEGING().length() > 0) {
            street += " " + rkkMember.getPOST_TOEVOEGING();
        }

        String place = "";
        if(rkkMember.getPOST_POSTCODE() != null && rkkMember.getPOST_POSTCODE().length() > 0) {
            place += rkkMember.getPOST_POSTCODE();
        }
        if(rkkMember.getPOST_PLAATSNAAM() != null && rkkMember.getPOST_PLAATSNAAM().length() > 0) {
            place += " " + rkkMember.getPOST_PLAATSNAAM();
        }
        if(rkkMember.getPOST_LAND() != null && rkkMember.getPOST_LAND().length() > 0) {
            place += " (" + rkkMember.getPOST_LAND() + ")";
        }

        String content = "";
        content = StringHelper.addLineBreak(content, street);
        content = StringHelper.addLineBreak(content, place);

        if(content.trim().length() == 0) {
            content = "-";
        }

        TextView tv = (TextView) findViewById(R.id.tvMail);
        tv.setText(content);
    }

    /**
     * Phone, mobile phone and e-mail are passed straight from the getters, without the empty
     * checks used in the other sections, one per line in that order.
     */
    private void initContact() {

        String content = "";
        content = StringHelper.addLineBreak(content, rkkMember.getTELEFOON());
        content = StringHelper.addLineBreak(content, rkkMember.getTELEFOON_MOBIEL());
        content = StringHelper.addLineBreak(content, rkkMember.getEMAILADRES());

        if(content.trim().length() == 0) {
            content = "-";
        }

        TextView tv = (TextView) findViewById(R.id.tvContact);
        tv.setText(content);
    }

    /**
     * The parish name is followed by the localized in-place template; if only the place is set,
     * the text starts with a space.
     */
    private void initGeoParish() {
        String content = "";

        if(rkkMember.getGEO_PAROCHIENAAM() != null && rkkMember.getGEO_PAROCHIENAAM().length() > 0) {
            content = rkkMember.getGEO_PAROCHIENAAM();
        }
        if(rkkMember.getGEO_PAROCHIEPLAATS() != null && rkkMember.getGEO_PAROCHIEPLAATS().length() > 0) {
            content += " " + getString(R.string.rkk_member_details_parish_in, rkkMember.getGEO_PAROCHIEPLAATS());
        }

        if(content.trim().length() == 0) {
            content = "-";
        }

        TextView tv = (TextView) findViewById(R.id.tvGeographicalParish);
        tv.setText(content);
    }

    /**
     * Like initGeoParish, but with the location name added in brackets, e.g. "name in-place
     * (location)".
     */
    private void initPrefParish() {
        String content = "";

        if(rkkMember.getVOORK_PAROCHIENAAM() != null && rkkMember.getVOORK_PAROCHIENAAM().length() > 0) {
            content = rkkMember.getVOORK_PAROCHIENAAM();
        }
        if(rkkMember.getVOORK_PAROCHIEPLTS() != null && rkkMember.getVOORK_PAROCHIEPLTS().length() > 0) {
            content += " " + getString(R.string.rkk_member_details_parish_in, rkkMember.getVOORK_PAROCHIEPLTS());
        }
        if(rkkMember.getVOORK_LOCATIENAAM() != null && rkkMember.getVOORK_LOCATIENAAM().length() > 0) {
            content += " (" + rkkMember.getVOORK_LOCATIENAAM() + ")";
        }

        if(content.trim().length() == 0) {
            content = "-";
        }

        TextView tv = (TextView) findViewById(R.id.tvPreferredParish);
        tv.setText(content);
    }

    /**
     * The preferred-parish date, or a dash when missing.
     */
    private void initPrefParishSince() {
        String content = "";

        if(rkkMember.getVOORK_PAR_SINDS() != null && rkkMember.getVOORK_PAR_SINDS().length() > 0) {
            content = rkkMember.getVOORK_PAR_SINDS();
        }

        if(content.trim().length() == 0) {
            content = "-";
        }

        TextView tv = (TextView) findViewById(R.id.tvPreferredParishSince);
        tv.setText(content);
    }

    /**
     * The primary account comes first, then the two secondary ones, one per line.
     */
    private void initBankAccounts() {
        String content = "";
        content = StringHelper.addLineBreak(content, rkkMember.getBANKREKNR_PRI());
        content = StringHelper.addLineBreak(content, rkkMember.getBANKREKNR_SEC1());
        content = StringHelper.addLineBreak(content, rkkMember.getBANKREKNR_SEC2());

        if(content.trim().length() == 0) {
            content = "-";
        }

        TextView tv = (TextView) findViewById(R.id.tvIban);
        tv.setText(content);
    }

    /**
     * Single field, shown as is or as a dash.
     */
    private void initSila() {
        String content = "";
        if(rkkMember.getSILA_STIP() != null && rkkMember.getSILA_STIP().length() > 0) {
            content = rkkMember.getSILA_STIP();
        }

        if(content.trim().length() == 0) {
            content = "-";
        }

        TextView tv = (TextView) findViewById(R.id.tvSila);
        tv.setText(content);
    }

    /********************************************************
     * BUTTON HANDLER
     ********************************************************/

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's Up/Home arrow behaves like the back button and returns true to mark the
        // event as handled; any other item gets the default handling.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
