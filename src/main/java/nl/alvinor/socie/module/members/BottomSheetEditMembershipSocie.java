/*
 * Shows a bottom sheet for editing a community membership. After the view is created it binds the
 * form inputs, wires the birth date picker and gender widget, then fetches the editable membership
 * and fills the personal, contact, address and extra-field sections from it. Only after that fill
 * are text watchers attached, so later edits call madeChanges. Saving checks mandatory editable
 * extra fields, builds a patch input from the form, uploads a newly chosen image Uri first if
 * there is one, then patches, reloads the current user's membership and dismisses the sheet. The
 * loaded membership, selectedBirthDate and the extra-field view map are shared across these steps.
 */
package nl.alvinor.socie.module.members;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.TextWatcherAdapter;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.CommunityEditableMembership;
import nl.alvinor.socie.model.CommunityEditableMembershipPatchInput;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.ExtraField;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.MembershipExtraField;
import nl.alvinor.socie.model.MembershipExtraFieldInput;
import nl.alvinor.socie.model.MembershipGender;
import nl.alvinor.socie.util.UtilAnalytics;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

/**
 * Builds on BottomSheetEditMembership, using its containers, toolbar, aboutEditText,
 * choosePhotoWidget and loadingAnimationContainer, and overrides its updateContents, getAvatarUrl,
 * updateAboutText and saveMembership hooks.
 */
public class BottomSheetEditMembershipSocie extends BottomSheetEditMembership {

    /**
     * Scrolled by scrollToRequiredExtraField to bring a blank required extra field into view.
     */
    private NestedScrollView scrollView;
    private EditText firstNameText;
    private EditText middleNameText;
    private EditText lastNameText;
    private EditText birthDateText;
    private WidgetChooseGender chooseGenderWidget;
    private EditText emailAddressText;
    private EditText phoneNumberText;
    private EditText mobileNumberText;
    private EditText streetText;
    private EditText houseNumberText;
    private EditText additionText;
    private EditText zipCodeText;
    private EditText cityText;
    private EditText countryText;

    /**
     * Null until the load request in loadEditableMembership answers. The click listener and
     * saveMembership check for null, while the update methods rely on it being set because they
     * run from that response.
     */
    private CommunityEditableMembership membership;
    /**
     * Holds the date picked in the dialog or the loaded birth date, or null when neither is known.
     * Saving prefers it over parsing the locale-formatted text in birthDateText.
     */
    private LocalDate selectedBirthDate;
    /**
     * Filled by updateExtraFields, one generated input per membership extra field. saveMembership
     * reads it both for the mandatory check and to collect the values it sends.
     */
    private final Map<MembershipExtraField, EditText> extraFieldsToViews = new HashMap<>();

    /**
     * Overload that stores no avatar letters.
     */
    @SuppressWarnings("unused")
    public static BottomSheetEditMembershipSocie newInstance(final String membershipId) {
        return newInstance(membershipId, null);
    }

    @SuppressWarnings("unused")
    public static BottomSheetEditMembershipSocie newInstance(final String membershipId, final String avatarLetters) {
        // The values go into the fragment arguments Bundle so they survive fragment recreation;
        // "membership_id" is read back in loadEditableMembership.
        final Bundle bundle = new Bundle();
        bundle.putString("membership_id", membershipId);
        bundle.putString("avatarLetters", avatarLetters);

        BottomSheetEditMembershipSocie fragment = new BottomSheetEditMembershipSocie();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        scrollView = view.findViewById(R.id.scroll_view);
        firstNameText = view.findViewById(R.id.first_name_edit_text);
        middleNameText = view.findViewById(R.id.middle_name_edit_text);
        lastNameText = view.findViewById(R.id.last_name_edit_text);
        birthDateText = view.findViewById(R.id.birth_date_edit_text);
        chooseGenderWidget = view.findViewById(R.id.choose_gender_widget);
        emailAddressText = view.findViewById(R.id.email_address_edit_text);
        phoneNumberText = view.findViewById(R.id.phone_nr_edit_text);
        mobileNumberText = view.findViewById(R.id.mobile_nr_edit_text);
        streetText = view.findViewById(R.id.street_edit_text);
        houseNumberText = view.findViewById(R.id.house_nr_edit_text);
        additionText = view.findViewById(R.id.addition_edit_text);
        zipCodeText = view.findViewById(R.id.zip_code_edit_text);
        cityText = view.findViewById(R.id.city_edit_text);
        countryText = view.findViewById(R.id.country_edit_text);

        // Only the picker and gender listeners are set here. The text watchers are added later in
        // setupDiscardOnDismiss, so filling fields from the response does not count as a user
        // change.
        setupBirthDatePicker();
        setupChooseGenderWidget();

        loadEditableMembership();
    }

    private void setupBirthDatePicker() {
        // TYPE_NULL stops keyboard input, so the date can only be set through the dialog and the
        // text stays in the short date format that saving can fall back to parsing.
        birthDateText.setInputType(InputType.TYPE_NULL);
        birthDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                        // DatePicker months are zero-based, so one is added: picking March gives
                        // selectedMonth 2, stored as month 3. The DateTime starts from the current
                        // instant and serves only to format the displayed text.
                        DateTime selectedDate = new DateTime()
                                .withYear(selectedYear)
                                .withMonthOfYear(selectedMonth + 1)
                                .withDayOfMonth(selectedDay);

                        selectedBirthDate = new LocalDate(selectedYear, selectedMonth + 1, selectedDay);
                        birthDateText.setText(selectedDate.toString(DateTimeFormat.shortDate()));
                    }
                };

                // The dialog opens on the member's loaded birth date, or today when there is none.
                // It reads the loaded person rather than selectedBirthDate, so reopening after a
                // pick still starts at the loaded date.
                final LocalDate birthDate;
                if (membership != null && membership.person != null) {
                    birthDate = membership.person.getBirthDate();
                } else {
                    birthDate = null;
                }

                final LocalDate defaultDate;
                if (birthDate != null) {
                    defaultDate = birthDate;
                } else {
                    defaultDate = LocalDate.now();
                }

                // The month is converted back to zero-based for the dialog, e.g. month 3 becomes
                // 2.
                final DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), R.style.Redesign2020_DatePickerDialogTheme, onDateSetListener, defaultDate.getYear(), defaultDate.getMonthOfYear() - 1, defaultDate.getDayOfMonth());
                // The maximum date is now, so the picker offers no future birth dates.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });
    }

    private void setupChooseGenderWidget() {
        chooseGenderWidget.setOnGenderClickListener(new WidgetChooseGender.OnGenderClickListener() {
            @Override
            public void onClick(MembershipGender gender) {
                // The gender choice has no text to watch, so it reports the change directly.
                madeChanges();
            }
        });
    }

    private void loadEditableMembership() {
        final Context context = getContext();

        // The response is stored in membership before updateContents runs, because every update
        // method reads that field.
        final VolleyFeedLoader.SocieVolleyFeedListener<CommunityEditableMembership> volleyFeedListener = new VolleyFeedLoader.SocieVolleyFeedListener<CommunityEditableMembership>(context) {

            @Override
            public void onResponse(CommunityEditableMembership editableMembership) {
                BottomSheetEditMembershipSocie.this.membership = editableMembership;
                updateContents();

                // The loader is hidden and the watchers attached only after the fields are filled;
                // attaching them earlier would make the initial fill look like an unsaved edit.
                loadingAnimationContainer.setVisibility(View.GONE);
                setupDiscardOnDismiss();
            }
        };

        // Without arguments no request is made and none of the sections are filled.
        if (getArguments() != null) {
            String membershipId = getArguments().getString("membership_id");

            final VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(volleyFeedListener, context);
            volleyFeedLoader.getEditableMembership(membershipId);
        }
    }

    @Override
    protected void updateContents() {
        // The base update runs first, then each section is filled from the loaded membership.
        super.updateContents();

        updatePersonalInformation();
        updateGender();
        updateContactInformation();
        updateAddress();
        updateExtraFields();

        // Logs the screen view with the membership id as a parameter.
        UtilAnalytics.logScreen(getContext(), "Member Update", "membership_id", membership._id);
    }

    @Override
    protected String getAvatarUrl() {
        return MembershipHelper.getAvatarUrl(getContext(), membership.person);
    }

    @Override
    protected void updateAboutText() {
        // A null or empty about text leaves the field as it is.
        final String about = membership.person.about;

        if (!TextUtils.isEmpty(about)) {
            aboutEditText.setText(about);
        }
    }

    private void updatePersonalInformation() {
        // isMembershipEditable decides whether the personal, contact, address and extra-field
        // sections are shown at all. About and photo do not depend on it.
        if (membership.isMembershipEditable) {
            personalInformationContainer.setVisibility(View.VISIBLE);

            firstNameText.setText(membership.person.firstName);
            middleNameText.setText(membership.person.middleName);
            lastNameText.setText(membership.person.lastName);

            final LocalDate birthDate = membership.person.getBirthDate();
            // selectedBirthDate is reset to the loaded value, which may be null, so saving sends
            // the stored date unless the user picks another.
            selectedBirthDate = birthDate;

            if (birthDate != null) {
                birthDateText.setText(birthDate.toString(DateTimeFormat.shortDate()));
            }
        } else {
            personalInformationContainer.setVisibility(View.GONE);
        }
    }

    private void updateGender() {
        chooseGenderWidget.setSelectedGender(membership.person.gender);
    }

    private void updateContactInformation() {
        // Contact details also need a non-null person before they are shown.
        final boolean editable = membership.isMembershipEditable && membership.person != null;

        if (editable) {
            contactInformationContainer.setVisibility(View.VISIBLE);

            emailAddressText.setText(membership.person.emailAddress);
            phoneNumberText.setText(membership.person.phoneNumber);
            mobileNumberText.setText(membership.person.mobileNumber);
        } else {
            contactInformationContainer.setVisibility(View.GONE);
        }
    }

    private void updateAddress() {
        if (membership.isMembershipEditable) {
            addressContainer.setVisibility(View.VISIBLE);

            // When the address is null the section is shown but its fields are left untouched.
            if (membership.address != null) {
                streetText.setText(membership.address.getStreetName());
                houseNumberText.setText(membership.address.getHouseNumber());
                additionText.setText(membership.address.getAddition());
                zipCodeText.setText(membership.address.getPostalCode());
                cityText.setText(membership.address.getCity());
                countryText.setText(membership.address.getCountry());
            }
        } else {
            addressContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void saveMembership() {
        // Does nothing if the membership has not loaded yet or the fragment has no context.
        if (membership != null && getContext() != null) {
            if (membership.extraFields != null) {
                for (final MembershipExtraField membershipExtraField : membership.extraFields) {
                    final ExtraField extraField = getExtraField(membershipExtraField);
                    final EditText editText = extraFieldsToViews.get(membershipExtraField);
                    // The value is null when no input was generated for this field, and such
                    // fields are skipped by the check.
                    final String value = editText != null ? editText.getText().toString() : null;

                    // Saving is blocked only by a blank (whitespace-only) field that is both
                    // mandatory and editable; a disabled field cannot be fixed by the user, so it
                    // does not block. The first such field shows a toast, is scrolled to, and ends
                    // the method before any request.
                    if (extraField != null && value != null && value.trim().isEmpty() && extraField.isMandatory()) {
                        if (membershipExtraField.isEditable) {
                            // No content on a required editable extra field. show error and do nothing
                            ToastHelper.showSocieToast(
                                    getContext(),
                                    getString(R.string.members_required_field)
                            );

                            scrollToRequiredExtraField(editText);

                            return;
                        }
                    }
                }
            }

            // The toolbar is disabled and the loader shown while requests run; the upload and
            // patch failure callbacks re-enable them so the user can retry.
            toolbar.setLeftEnabled(false);
            toolbar.setRightEnabled(false);
            loadingAnimationContainer.setVisibility(View.VISIBLE);

            final CommunityEditableMembershipPatchInput saveMembership = new CommunityEditableMembershipPatchInput();
            // The current image id is kept unless the photo widget marks removal, in which case
            // null is sent. A newly chosen Uri image replaces it after upload.
            saveMembership.person.image_id = choosePhotoWidget.isRemoveImage() ? null : membership.person.image_id;
            saveMembership.person.about = aboutEditText.getText().toString();

            // Names, contact, gender, birth date, address and extra fields go into the patch only
            // when the membership is editable; otherwise the patch carries just the image id and
            // about text.
            if (membership.isMembershipEditable) {
                saveMembership.person.firstName = firstNameText.getText().toString();
                saveMembership.person.middleName = middleNameText.getText().toString();
                saveMembership.person.lastName = lastNameText.getText().toString();
                saveMembership.person.phoneNumber = phoneNumberText.getText().toString();
                saveMembership.person.mobileNumber = mobileNumberText.getText().toString();
                saveMembership.person.emailAddress = emailAddressText.getText().toString();
                saveMembership.person.gender = chooseGenderWidget.getSelectedGender();
                saveMembership.person.photo = membership.person.photo;

                // A birth date is sent only when the field shows text. selectedBirthDate is used
                // when set and the displayed short-date text is parsed only as a fallback. The
                // result is start of day in the device zone with a literal Z suffix, so 1990-05-17
                // becomes "1990-05-17T00:00:00.000Z".
                final String birthDateString = birthDateText.getText().toString();

                if (!TextUtils.isEmpty(birthDateString)) {
                    final DateTime birthDate = selectedBirthDate != null ? selectedBirthDate.toDateTimeAtStartOfDay() : DateTimeFormat.shortDate().parseDateTime(birthDateString);

                    saveMembership.person.birthDate = birthDate.toString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                }

                saveMembership.address.streetName = streetText.getText().toString();
                saveMembership.address.houseNumber = houseNumberText.getText().toString();
                saveMembership.address.addition = additionText.getText().toString();
                saveMembership.address.postalCode = zipCodeText.getText().toString();
                saveMembership.address.city = cityText.getText().toString();
                saveMembership.address.country = countryText.getText().toString();

                // Each extra field's value is read from its generated input, in the membership's
                // field order, and paired with the field's _id.
                final ArrayList<MembershipExtraFieldInput> membershipExtraFields = new ArrayList<>();

                if (membership.extraFields != null) {
                    for (final MembershipExtraField membershipExtraField : membership.extraFields) {
                        final MembershipExtraFieldInput extraFieldInput = new MembershipExtraFieldInput();
                        extraFieldInput._id = membershipExtraField._id;
                        extraFieldInput.value = extraFieldsToViews.get(membershipExtraField).getText().toString();

                        membershipExtraFields.add(extraFieldInput);
                    }
                }

                // The list is copied into an array of exactly its size, which toArray fills in
                // place.
                saveMembership.extraFields = new MembershipExtraFieldInput[membershipExtraFields.size()];
                membershipExtraFields.toArray(saveMembership.extraFields);
            }

            // Only a Uri from the photo widget starts an upload; any other value patches straight
            // away.
            final Object image = choosePhotoWidget.getImage();

            if (image instanceof Uri) {
                final Uri imageUri = (Uri) image;
                final VolleyFeedLoader.VolleyFeedListener<String> imageUploadListener = new VolleyFeedLoader.SocieVolleyFeedListener<String>(getContext()) {

                    @Override
                    public void onResponse(String responseString) {
                        // The upload reply is parsed as a JSON object, its "_id" becomes the image
                        // id, and the patch is started from inside this callback, so it always
                        // follows a finished upload.
                        final JsonObject responseJsonObject = JsonParser.parseString(responseString).getAsJsonObject();
                        saveMembership.person.image_id = responseJsonObject.get("_id").getAsString();

                        saveMembership(membership._id, saveMembership);
                    }

                    @Override
                    public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                        super.onRequestFailed(statusCode, errorMessage);

                        toolbar.setLeftEnabled(true);
                        toolbar.setRightEnabled(true);
                        loadingAnimationContainer.setVisibility(View.GONE);
                    }
                };

                final String uriAsString = imageUri.toString();
                // The extension is taken from the last dot of the Uri string onward, e.g.
                // ".../photo.jpg" gives ".jpg", and passed to the upload.
                final String fileType = uriAsString.substring(uriAsString.lastIndexOf("."));

                // onBytes starts the upload with the converted bytes under the "memberships"
                // target and this membership's id; onFail hands over to onPhotoProcessingFailed.
                final FileHelper.OnBytesListener bytesListener = new FileHelper.OnBytesListener() {
                    @Override
                    public void onBytes(byte... bytes) {
                        final VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(imageUploadListener, getContext());
                        volleyFeedLoader.uploadPhoto(
                                bytes,
                                "memberships",
                                membership._id,
                                fileType,
                                null
                        );

                        UtilAnalytics.logEvent(getContext(), "User Avatar Uploaded");
                    }

                    @Override
                    public void onFail() {
                        onPhotoProcessingFailed();
                    }
                };

                // The Uri-to-bytes conversion runs on a new thread rather than the UI thread.
                new Thread(new FileHelper.BitmapUriToBytesRunnable(getContext(), imageUri, bytesListener)).start();
            } else {
                saveMembership(membership._id, saveMembership);
            }

            // The save event is logged when the requests are started, not when they succeed.
            UtilAnalytics.logEvent(getContext(), "User Profile Saved");
        }
    }

    /**
     * Saving takes two requests: the patch, then a fetch of the current user's membership. Only
     * when the second answers is the change recorded and the sheet dismissed.
     */
    private void saveMembership(final String membershipId, final CommunityEditableMembershipPatchInput saveMembership) {
        final VolleyFeedLoader.SocieVolleyFeedListener<Void> volleyFeedListener = new VolleyFeedLoader.SocieVolleyFeedListener<Void>(getContext()) {

            @Override
            public void onResponse(Void response) {
                final VolleyFeedLoader.SocieVolleyFeedListener<Membership> volleyFeedListener = new VolleyFeedLoader.SocieVolleyFeedListener<Membership>(getContext()) {

                    @Override
                    public void onResponse(Membership membership) {
                        // Records this membership id and the "OVERVIEW" module type on the shared
                        // DataController as the object and module to update.
                        DataController.getInstance().setObjectIdToUpdate(membershipId);
                        DataController.getInstance().setModuleTypeToUpdate("OVERVIEW");

                        // Dismissal is skipped when the activity is gone or finishing, and
                        // dismissAllowingStateLoss avoids the exception a plain dismiss throws
                        // after state has been saved.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            dismissAllowingStateLoss();
                        }

                        ToastHelper.showSocieToast(getContext(), getString(R.string.common_saved), getString(R.string.fa_check));
                    }
                };

                final VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(volleyFeedListener, getContext());
                volleyFeedLoader.getMeMembership();
            }

            @Override
            public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                // The base listener handles the failure first, then the toolbar and loader are
                // restored so the user can retry.
                super.onRequestFailed(statusCode, errorMessage);

                toolbar.setLeftEnabled(true);
                toolbar.setRightEnabled(true);
                loadingAnimationContainer.setVisibility(View.GONE);
            }
        };

        final VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(volleyFeedListener, getContext());
        volleyFeedLoader.patchEditableMembership(membershipId, saveMembership);
    }

    private void setupDiscardOnDismiss() {
        // One watcher is shared by all fixed text fields, and any edit calls madeChanges.
        // Generated extra-field inputs only get their required-field watcher.
        final TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                madeChanges();
            }
        };

        aboutEditText.addTextChangedListener(textWatcher);
        firstNameText.addTextChangedListener(textWatcher);
        middleNameText.addTextChangedListener(textWatcher);
        lastNameText.addTextChangedListener(textWatcher);
        birthDateText.addTextChangedListener(textWatcher);
        emailAddressText.addTextChangedListener(textWatcher);
        phoneNumberText.addTextChangedListener(textWatcher);
        mobileNumberText.addTextChangedListener(textWatcher);
        streetText.addTextChangedListener(textWatcher);
        houseNumberText.addTextChangedListener(textWatcher);
        additionText.addTextChangedListener(textWatcher);
        zipCodeText.addTextChangedListener(textWatcher);
        cityText.addTextChangedListener(textWatcher);
        countryText.addTextChangedListener(textWatcher);
    }

    private void updateExtraFields() {
        // The section is hidden when there is no context, no membership, no edit right, or no
        // extra fields.
        if (getContext() == null || membership == null || !membership.isMembershipEditable || membership.extraFields == null || membership.extraFields.length <= 0) {
            extraFieldsContainer.setVisibility(View.GONE);
            return;
        }

        // Every child but the first is removed, so rows generated by an earlier call are not
        // duplicated.
        extraFieldsContainer.removeViews(1, extraFieldsContainer.getChildCount() - 1);
        extraFieldsContainer.setVisibility(View.VISIBLE);

        // Generated views use a themed context so they pick up the Redesign2020 style.
        final Context contextThemeWrapper = new ContextThemeWrapper(getContext(), R.style.Redesign2020);

        final int spacingThree = getResources().getDimensionPixelSize(R.dimen.spacing_three_quarter);
        final int txtSecondary = ContextCompat.getColor(contextThemeWrapper, R.color.txtSecondary);

        // One LayoutParams instance with a top margin is shared by every generated row.
        final LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.setMargins(0, spacingThree, 0, 0);

        for (final MembershipExtraField membershipExtraField : membership.extraFields) {
            final TextView titleTextView = new TextView(contextThemeWrapper);
            titleTextView.setText(membershipExtraField.fieldName);
            titleTextView.setTextColor(txtSecondary);

            final TextInputEditText editText = new TextInputEditText(contextThemeWrapper);
            // Fields that are not editable are shown but disabled.
            editText.setEnabled(membershipExtraField.isEditable);
            editText.setHint(membershipExtraField.placeholder);
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            editText.setText(membershipExtraField.value);

            final TextInputLayout textInputLayout = new TextInputLayout(contextThemeWrapper);
            textInputLayout.setHintEnabled(false);
            textInputLayout.addView(editText);

            // The definition found by name picks the keyboard type and the mandatory rule; with no
            // match the field becomes plain text with sentence capitals.
            final ExtraField extraField = getExtraField(membershipExtraField);

            if (extraField != null) {
                if (extraField.type == ExtraField.Type.EMAIL) {
                    editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    editText.setText(editText.getText());
                } else if (extraField.type == ExtraField.Type.PHONE_NUMBER) {
                    editText.setInputType(InputType.TYPE_TEXT_VARIATION_PHONETIC);
                    editText.setText(editText.getText());
                } else if (extraField.type == ExtraField.Type.URL) {
                    editText.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
                    editText.setText(editText.getText());
                } else {
                    // For plain text the sentence-capitals flag is OR'd onto TYPE_CLASS_TEXT.
                    editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                }
            } else {
                editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            }

            // Shows or clears the required error as the user types; a field with no definition
            // never shows the error.
            editText.addTextChangedListener(new OnExtraFieldRequiredTextWatcher(extraField, editText));

            final LinearLayout linearLayout = new LinearLayout(contextThemeWrapper);
            linearLayout.setLayoutParams(titleLayoutParams);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.addView(titleTextView);
            linearLayout.addView(textInputLayout);

            extraFieldsContainer.addView(linearLayout);

            // Links the field to its input for saveMembership's checks and values.
            extraFieldsToViews.put(membershipExtraField, editText);
        }
    }

    /**
     * Finds the DataController extra field whose name equals this field's name ignoring case, e.g.
     * "Email" matches "email". The first match wins, and null comes back when the argument or the
     * list is null or nothing matches.
     */
    private static ExtraField getExtraField(final MembershipExtraField membershipExtraField) {
        ExtraField matchingExtraField = null;

        if (membershipExtraField != null) {
            final List<ExtraField> extraFields = DataController.getInstance().getExtraFields();

            if (extraFields != null) {
                for (ExtraField extraField : extraFields) {
                    if (extraField != null) {
                        if (extraField.getFieldName() != null && extraField.getFieldName().equalsIgnoreCase(membershipExtraField.fieldName)) {
                            matchingExtraField = extraField;
                            break;
                        }
                    }
                }
            }
        }

        return matchingExtraField;
    }

    /**
     * An empty Rect is mapped from the view's coordinates into the scroll view's, so rect.top is
     * the view's offset inside the scrolled content. The view is smooth-scrolled to, then the
     * keyboard opens on it when it is a TextView.
     */
    private void scrollToRequiredExtraField(final View view) {
        final Rect rect = new Rect();

        //Get deepChild offset on screen
        scrollView.offsetDescendantRectToMyCoords(view, rect);

        //Scroll to child.
        scrollView.smoothScrollTo(0, rect.top);

        if (view instanceof TextView) {
            TextViewHelper.showKeyboard((TextView) view);
        }
    }

    /**
     * A non-static inner class, so it can call the fragment's getString for the error text.
     */
    private final class OnExtraFieldRequiredTextWatcher extends TextWatcherAdapter {
        private final ExtraField extraField;
        private final TextInputEditText textInputEditText;

        private OnExtraFieldRequiredTextWatcher(ExtraField extraField, TextInputEditText textInputEditText) {
            this.extraField = extraField;
            this.textInputEditText = textInputEditText;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Marks the field when it is mandatory and blank after trimming, so "   " counts as
            // empty; any other state clears the error.
            if (extraField != null && extraField.isMandatory() && (textInputEditText.getText() == null || TextUtils.isEmpty(textInputEditText.getText().toString().trim()))) {
                textInputEditText.setError(getString(R.string.members_required_field));
            } else {
                textInputEditText.setError(null);
            }
        }
    }
}
