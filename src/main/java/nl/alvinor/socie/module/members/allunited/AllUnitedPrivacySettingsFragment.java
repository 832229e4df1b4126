/*
 * Shows a full-screen bottom sheet where a member edits privacy settings. It fetches a form
 * description and the current values in two parallel requests, builds one view per form row once
 * both have arrived, and posts the edited values on save. The server's reply either carries
 * validation errors, which are shown on the matching field views or in a toast, or a message that
 * appears in a done panel after the member's own membership is fetched again. The fields form,
 * data and fieldViews carry state from loading through rendering to saving and error display.
 */
package nl.alvinor.socie.module.members.allunited;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.AllUnitedField;
import nl.alvinor.socie.model.AllUnitedMemberResponse;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.nested.AllUnitedFieldRow;
import nl.alvinor.socie.module.members.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.BottomSheetToolbar;

public class AllUnitedPrivacySettingsFragment extends AbstractBottomSheetFullScreen {

    private BottomSheetToolbar toolbar;
    private ViewGroup fieldsViewGroup;
    private View loadingAnimationViewGroup;
    /**
     * Form blocks from the form request; null until that response arrives.
     */
    private AllUnitedField[] form;
    /**
     * Current values by field name from the data request; null until that response arrives, and
     * also the base of the map posted on save.
     */
    private Map<Object, Object> data;
    /**
     * Each rendered row paired with its view, filled in updateView and read on save to collect
     * values and after a failed save to find where to show an error.
     */
    private final Map<AllUnitedFieldRow, View> fieldViews = new HashMap<>();

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static AllUnitedPrivacySettingsFragment newInstance() {
        Bundle args = new Bundle();
        AllUnitedPrivacySettingsFragment fragment = new AllUnitedPrivacySettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.allunited_privacy_settings_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        madeChanges();

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitleText(R.string.members_edit_privacy);
        toolbar.setLeftOnClickListener(v -> cancel());
        toolbar.setRightOnClickListener(new OnSaveClickListener());

        fieldsViewGroup = view.findViewById(R.id.fields_view_group);
        loadingAnimationViewGroup = view.findViewById(R.id.loading_animation_view_group);

        // Both requests run at once and may answer in either order; each listener renders only
        // when the other result is already present.
        loadForm();
        loadData();

        UtilAnalytics.logScreen(getContext(), "MEMBER_PRIVACY_UPDATE");
    }

    private void loadForm() {
        VolleyFeedLoader.SocieVolleyFeedListener<AllUnitedField[]> listener = new OnFormLoadedListener(getContext());
        new VolleyFeedLoader(listener, getContext()).getAllUnitedPrivacyForm();
    }

    private void loadData() {
        VolleyFeedLoader.SocieVolleyFeedListener<Map<Object, Object>> listener = new OnDataLoadedListener(getContext());
        new VolleyFeedLoader(listener, getContext()).getAllUnitedPrivacyData();
    }

    /**
     * Needs both form and data non-null; it is only called from the two load listeners, and the
     * getContext check skips rendering once the fragment is detached. Each block gets a padded
     * vertical layout with a medium-weight label, and each of its rows becomes a horizontal layout
     * holding that row's field views.
     */
    private void updateView() {
        if (getContext() != null) {
            loadingAnimationViewGroup.setVisibility(View.GONE);

            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getContext(), R.style.Redesign2020);
            int spacing = getResources().getDimensionPixelSize(R.dimen.spacing);
            Typeface mediumTypeFace = Typeface.create("sans-serif-medium", Typeface.NORMAL);

            // One map shared by every helper call in this render, so buttons made for earlier rows
            // stay visible to later ones.
            Map<String, List<RadioButton>> allRadioButtons = new HashMap<>();

            for (AllUnitedField allUnitedField : form) {
                TextView labelTextView = new TextView(contextThemeWrapper);
                labelTextView.setText(allUnitedField.getBlockLabel());
                labelTextView.setTypeface(mediumTypeFace);

                LinearLayout blockLayout = new LinearLayout(contextThemeWrapper);
                blockLayout.setOrientation(LinearLayout.VERTICAL);
                blockLayout.setPadding(spacing, spacing, spacing, spacing);

                blockLayout.addView(labelTextView);
                fieldsViewGroup.addView(blockLayout);

                for (AllUnitedFieldRow[] blockRow : allUnitedField.getBlockRows()) {
                    LinearLayout linearLayout = new LinearLayout(contextThemeWrapper);
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    blockLayout.addView(linearLayout);

                    for (AllUnitedFieldRow fieldRow : blockRow) {
                        String name = fieldRow.getName();

                        // The current value is looked up by the row's name; a null view means the
                        // helper made nothing for this row, and it is then neither shown nor
                        // saved.
                        View fieldView = AllUnitedFieldViewHelper.getView(contextThemeWrapper, fieldRow, data.get(name), allRadioButtons);
                        if (fieldView != null) {
                            fieldViews.put(fieldRow, fieldView);
                            // The view stored in fieldViews is the one read on save, while the
                            // layout receives whatever the second helper call returns for it.
                            linearLayout.addView(AllUnitedFieldViewHelper.getView(fieldView, fieldRow));
                        }
                    }

                }
            }
        }
    }

    /**
     * Disables both toolbar buttons and shows the loading view so the save can't be cancelled or
     * sent twice while the request runs; the error path of the save listener turns them back on.
     */
    private class OnSaveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            toolbar.setLeftEnabled(false);
            toolbar.setRightEnabled(false);
            loadingAnimationViewGroup.setVisibility(View.VISIBLE);

            Map<Object, Object> map = new HashMap<>();

            // Starting from a copy of the loaded values keeps keys that have no field view: with
            // data {a=1, b=2} and only a shown with text "3", the posted map is {a="3", b=2}.
            if (data != null) {
                map.putAll(data);
            }

            for (Map.Entry<AllUnitedFieldRow, View> entry : fieldViews.entrySet()) {
                AllUnitedFieldRow fieldRow = entry.getKey();
                String value = AllUnitedFieldViewHelper.getValue(fieldRow, entry.getValue());

                // A radio row only contributes its own value when it is the selected one
                if ("radio".equals(fieldRow.getType())) {
                    // Rows sharing a name write the same key, so only a non-empty result may
                    // write, otherwise an unselected row reached later could overwrite the
                    // selected one; rows named x with values "on" and "off", where "off" is
                    // chosen, post x="off".
                    if (!"".equals(value)) {
                        map.put(fieldRow.getName(), fieldRow.value);
                    }
                } else {
                    // Other types post the helper's string as is, replacing the loaded value under
                    // that name.
                    map.put(fieldRow.getName(), value);
                }
            }

            VolleyFeedLoader.SocieVolleyFeedListener<AllUnitedMemberResponse> listener = new OnAllUnitedPrivacyDataSavedListener(getContext());
            new VolleyFeedLoader(listener, getContext()).postAllUnitedPrivacyData(map);
        }
    }

    private final class OnFormLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<AllUnitedField[]> {
        private OnFormLoadedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(AllUnitedField... response) {
            form = response.clone();
            // Rendering waits until the data listener has also stored its result.
            if (form != null && data != null) {
                updateView();
            }
        }
    }

    private final class OnDataLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Map<Object, Object>> {
        private OnDataLoadedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(Map<Object, Object> response) {
            data = response;
            // Same gate as the form listener, so whichever response comes second renders.
            if (form != null && data != null) {
                updateView();
            }
        }
    }

    private final class OnAllUnitedPrivacyDataSavedListener extends VolleyFeedLoader.SocieVolleyFeedListener<AllUnitedMemberResponse> {
        private OnAllUnitedPrivacyDataSavedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(AllUnitedMemberResponse allUnitedMemberResponse) {
            // A null response or a destroyed view ends here, leaving the controls disabled as the
            // save click left them.
            if (allUnitedMemberResponse != null && getView() != null) {
                Map<String, Object> errors = allUnitedMemberResponse.getValidationErrors();
                // On validation errors the controls are enabled again so the member can correct
                // the input and retry.
                if (errors != null) {
                    toolbar.setLeftEnabled(true);
                    toolbar.setRightEnabled(true);
                    loadingAnimationViewGroup.setVisibility(View.GONE);

                    String notificationMessage = getString(R.string.common_invalid_input);
                    // The toast always begins with the generic invalid-input text; messages that
                    // can't be shown on a field are appended below it.
                    StringBuilder allMessages = new StringBuilder(notificationMessage);
                    for (Map.Entry<String, Object> entry : errors.entrySet()) {
                        String key = entry.getKey();

                        View view = null;

                        // Finds the first stored row whose name equals the error key; for radio
                        // rows sharing a name this is whichever one the map yields first.
                        for (Map.Entry<AllUnitedFieldRow, View> e : fieldViews.entrySet()) {
                            AllUnitedFieldRow fieldRow = e.getKey();
                            if (fieldRow.getName().equals(key)) {
                                view = e.getValue();
                                break;
                            }
                        }

                        if (view != null) {
                            Object errorMessages = entry.getValue();
                            // Only Iterable error values are shown, their strings joined by
                            // newlines, so ["too short", "required"] becomes "too
                            // short\nrequired"; keys without a matching view or with other value
                            // types are not shown anywhere.
                            if (errorMessages instanceof Iterable) {
                                StringBuilder errorStringBuilder = new StringBuilder(0);
                                for (String m : ((Iterable<String>) errorMessages)) {
                                    if (errorStringBuilder.length() > 0) {
                                        errorStringBuilder.append("\n");
                                    }
                                    errorStringBuilder.append(m);
                                }

                                if (view instanceof TextView) {
                                    TextView textView = (TextView) view;
                                    textView.setError(errorStringBuilder);
                                    // A text view is made focusable so requestFocus can move to it
                                    // and bring up its error.
                                    textView.setFocusable(true);
                                    textView.setFocusableInTouchMode(true);
                                    textView.requestFocus();
                                } else if (view instanceof TextInputLayout) {
                                    TextInputLayout textInputLayout = (TextInputLayout) view;
                                    textInputLayout.setErrorEnabled(true);
                                    textInputLayout.setError(errorStringBuilder);
                                } else {
                                    // Views of any other type can't show an error themselves, so
                                    // their messages go into the toast.
                                    allMessages.append("\n");
                                    allMessages.append(errorStringBuilder);
                                }
                            }
                        }
                    }

                    ToastHelper.showSocieToast(getContext(), allMessages);
                } else {
                    // No errors means success: the member's own membership is fetched again before
                    // the done panel shows the server's message.
                    reloadMeMembership(allUnitedMemberResponse.getMessage());
                }

                // Logged after any non-null response while the view exists, with or without
                // errors.
                UtilAnalytics.logEvent(getContext(), "USER_PRIVACY_SAVED");
            }
        }

        private void reloadMeMembership(String message) {
            VolleyFeedLoader.SocieVolleyFeedListener<Membership> listener = new OnMeMembershipLoadedListener(getContext(), message);
            new VolleyFeedLoader(listener, getContext()).getMeMembership();
        }
    }

    /**
     * Ends the save flow: when the membership reload answers, it hides the loading view and shows
     * the done panel with the text from the save response, whose button dismisses the sheet.
     */
    private final class OnMeMembershipLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Membership> {
        private final String doneText;

        private OnMeMembershipLoadedListener(Context context, String doneText) {
            super(context);
            this.doneText = doneText;
        }

        @Override
        public void onResponse(Membership meMembership) {
            // The view may be gone if the sheet was closed while the requests ran.
            if (getView() == null) {
                return;
            }
            loadingAnimationViewGroup.setVisibility(View.GONE);
            requireView().findViewById(R.id.done_view_group).setVisibility(View.VISIBLE);
            ((TextView) requireView().findViewById(R.id.done_text_view)).setText(doneText);
            requireView().findViewById(R.id.done_button).setOnClickListener(new OnDoneClickListener());
        }
    }

    private class OnDoneClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    }
}
