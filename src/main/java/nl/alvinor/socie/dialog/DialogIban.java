/*
 * Collects an IBAN for a donation of a preset amount and forwards it to FragmentDonationsCheckout.
 * init must run before the dialog is created, because onCreateDialog reads amount for the button
 * label and confirmCharge calls the stored fragment. The dialog shows the current member's avatar
 * and full name. Its charge button runs confirmCharge, which validates the input and only then
 * submits the payment and closes.
 */
package nl.alvinor.socie.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import nl.garvelink.iban.Modulo97;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.fragment.FragmentDonationsCheckout;
import nl.alvinor.socie.helper.CurrencyHelper;
import nl.alvinor.socie.helper.MembershipHelper;

public class DialogIban extends DialogFragment {

    private EditText etIban;
    private CheckBox cbIbanTerms;
    private FragmentDonationsCheckout fragmentDonationsCheckout;
    /**
     * Donation amount as passed to init and given to CurrencyHelper for the button label; it is
     * not sent with the payment here.
     */
    private int amount;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_iban, null);

        etIban = view.findViewById(R.id.etIban);
        cbIbanTerms = view.findViewById(R.id.cbIbanTerms);

        TextView tvAvatar = view.findViewById(R.id.tvAvatar);
        tvAvatar.setText(MembershipHelper.getAvatarLetters(DataController.getInstance().getMeMembership().appendedMembership));

        SimpleDraweeView imgAvatar = view.findViewById(R.id.imgAvatar);
        String avatarUrl = MembershipHelper.getAvatarUrl(getActivity(), DataController.getInstance().getMeMembership().appendedMembership, true);
        // With no avatar URL the image view is hidden; tvAvatar has already been filled with the
        // member's letters either way.
        if (avatarUrl != null) {
            imgAvatar.setVisibility(View.VISIBLE);
            imgAvatar.setImageURI(avatarUrl);
        } else {
            imgAvatar.setVisibility(View.GONE);
        }

        TextView tvName = view.findViewById(R.id.tvName);
        tvName.setText(MembershipHelper.getFullName(getActivity(), DataController.getInstance().getMeMembership().appendedMembership));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SocieDialog);
        builder.setView(view);

        TextView btnCharge = view.findViewById(R.id.btnCharge);
        btnCharge.setText(getResources().getString(R.string.donations_give, CurrencyHelper.getCurrency(amount)));
        btnCharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmCharge();
            }
        });

        // The builder gets no dialog buttons, so charging goes only through btnCharge in the
        // layout.
        return builder.create();
    }

    public void confirmCharge() {
        try {
            // The IBAN check-digit test runs on the raw field text; any exception it throws is
            // handled like a failed check, shown with the same toast and also recorded in
            // Crashlytics.
            if (!Modulo97.verifyCheckDigits(etIban.getText().toString())) {
                Toast.makeText(getActivity(), R.string.common_invalid_iban, Toast.LENGTH_LONG).show();
                return;
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), R.string.common_invalid_iban, Toast.LENGTH_LONG).show();
            FirebaseCrashlytics.getInstance().recordException(ex);
            return;
        }

        // Checks run in order and stop at the first failure, so a user with an invalid IBAN sees
        // that message before the terms reminder.
        if (cbIbanTerms.isChecked() == false) {
            Toast.makeText(getActivity(), R.string.donations_agree_to_terms, Toast.LENGTH_LONG).show();
            return;
        }
        if (etIban.getText().toString().length() == 0) {
            Toast.makeText(getActivity(), R.string.donations_no_bank_account, Toast.LENGTH_LONG).show();
            return;
        }

        // Only reached when every check has passed; the dialog closes right after submitting.
        fragmentDonationsCheckout.submitScipioPayment(etIban.getText().toString());
        dismiss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
    }

    public void init(FragmentDonationsCheckout fragmentDonationsCheckout, int amount) {
        this.fragmentDonationsCheckout = fragmentDonationsCheckout;
        this.amount = amount;
    }

}
