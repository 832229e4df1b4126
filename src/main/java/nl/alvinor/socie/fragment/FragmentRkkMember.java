/*
 * Collects a name, postal code, house number and birth date, sends them as a PostBodyRKK through
 * VolleyFeedLoader, and opens ActRkkMemberDetails when a member is found. onCreateView reads the
 * module from the arguments and wires the views; onViewCreated then uses that module for the
 * toolbar title, so those two callbacks must run in that order. submit checks the input, locks the
 * form with setLoading(true) and hands this fragment to the loader. Each of the three public
 * result methods unlocks the form again, then either navigates or shows a toast.
 */
package nl.alvinor.socie.fragment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import org.joda.time.LocalDate;

import nl.alvinor.socie.ActRkkMemberDetails;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.post.PostBodyRKK;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;

public class FragmentRkkMember extends Fragment {

    /**
     * One pattern serves both the text shown after picking and the value sent in the request, so
     * what the user sees is exactly what is submitted: two-digit day and month, four-digit year,
     * dashes between them.
     */
    private static final String BIRTH_DATE_PATTERN = "dd-MM-yyyy";

    private Module module;

    private EditText etName;
    private EditText etPostalCode;
    private EditText etHouseNumber;
    private TextView tvBirthDate;
    private TextView btnSubmit;
    private ProgressBar progressBar;

    /**
     * Stays null until a date is picked in the dialog; submit rejects the form while it is null.
     */
    private LocalDate birthDate;

    public FragmentRkkMember() {
        // Required empty public constructor
    }

    /**
     * Without arguments module stays null, and the toolbar keeps the title ToolbarHelper gives it.
     */
    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            String moduleId = bundle.getString("module_id");
            module = DataController.getInstance().getModule(moduleId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rkk_member, container, false);

        readBundle(getArguments());

        // Without a community the content text keeps whatever the layout defines.
        if (DataController.getInstance().getCommunity() != null) {
            TextView tvContent = view.findViewById(R.id.tvContent);
            tvContent.setText(getString(R.string.rkk_member_content, DataController.getInstance().getCommunity().getName()));
        }

        etName = view.findViewById(R.id.etName);
        etPostalCode = view.findViewById(R.id.etPostalCode);
        etHouseNumber = view.findViewById(R.id.etHouseNumber);

        tvBirthDate = view.findViewById(R.id.tvBirthDate);
        tvBirthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        btnSubmit = view.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initToolbar();

        UtilAnalytics.logScreen(getContext(), "RKK Member");
    }

    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar);
        if (module != null) {
            toolbar.setTitle(module.getName());
        }
    }

    private void showDatePicker() {
        if (getContext() == null) {
            return;
        }

        // Opens on the previously picked date, or on today minus 30 years when none has been
        // picked yet.
        LocalDate date = birthDate != null ? birthDate : new LocalDate().minusYears(30);

        DatePickerDialog dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months run 0 to 11 and LocalDate months 1 to 12, so picking March
                // gives monthOfYear 2, stored as month 3; the dialog's start month below subtracts
                // 1 for the opposite direction.
                birthDate = new LocalDate(year, monthOfYear + 1, dayOfMonth);
                tvBirthDate.setText(birthDate.toString(BIRTH_DATE_PATTERN));
            }
        }, date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        dialog.show();
    }

    private void submit() {
        // Trimmed so that input of only spaces counts as empty in the check below.
        String name = etName.getText().toString().trim();
        String postalCode = etPostalCode.getText().toString().trim();
        String houseNumber = etHouseNumber.getText().toString().trim();

        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(postalCode) || TextUtils.isEmpty(houseNumber) || birthDate == null) {
            Toast.makeText(getContext(), R.string.common_invalid_input, Toast.LENGTH_SHORT).show();
            return;
        }

        Util.hideKeyboard(getView());

        PostBodyRKK rkkBody = new PostBodyRKK();
        rkkBody.name = name;
        rkkBody.postalCode = postalCode;
        rkkBody.houseNumber = houseNumber;
        rkkBody.birthDate = birthDate.toString(BIRTH_DATE_PATTERN);
        rkkBody.externalReference = DataController.getInstance().getUserMembershipExternalReference();

        // Disables the submit button while the request runs, so a second tap cannot send a
        // duplicate request.
        setLoading(true);

        new VolleyFeedLoader(this, getContext()).getRkkMemberForInput(rkkBody);
    }

    private void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        btnSubmit.setEnabled(!loading);
    }

    /***********************************************************************************************
     * Http requests
     **********************************************************************************************/

    public void onRkkMemberForInput() {
        // The response can arrive after the fragment is removed or detached; touching views or
        // starting an activity is then skipped.
        if (!isFragmentUIActive()) {
            return;
        }

        setLoading(false);

        // the member found is kept by the DataController, where the details screen reads it
        startActivity(new Intent(getContext(), ActRkkMemberDetails.class));
    }

    public void onRkkMemberForInputEmpty() {
        if (!isFragmentUIActive()) {
            return;
        }

        setLoading(false);
        Toast.makeText(getContext(), R.string.rkk_member_not_found, Toast.LENGTH_LONG).show();
    }

    /**
     * A 404 is reported with the same not-found message as an empty result; every other status
     * gets the generic failure message.
     */
    public void failedRkkMemberForInput(int statusCode) {
        if (!isFragmentUIActive()) {
            return;
        }

        setLoading(false);

        if (statusCode == 404) {
            Toast.makeText(getContext(), R.string.rkk_member_not_found, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getContext(), R.string.common_request_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True only while the fragment is attached and not being removed; all three result methods use
     * it as their guard.
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }
}
