/*
 * A full-screen bottom sheet lets the signed-in member edit a membership record. It loads a field
 * layout first, then the member's current values, and builds one input view per field cell. On
 * save it reads every cell's view back into a string map and posts it as a multipart form to the
 * backend, with a photo file part when one was picked. cellsWithViews links each cell model to its
 * view, so saving and error display both find the right view for a field name. membershipData
 * seeds the outgoing map, so loaded string values with no cell are still sent unchanged.
 */
package nl.alvinor.socie.module.members;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.AllUnitedField;
import nl.alvinor.socie.model.AllUnitedMemberResponse;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.MembershipGender;
import nl.alvinor.socie.model.nested.AllUnitedFieldRow;
import nl.alvinor.socie.module.members.allunited.AllUnitedFieldViewHelper;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.util.UtilServer;
import nl.alvinor.socie.widget.BottomSheetToolbar;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

/**
 * The loading overlay stays visible from view creation until the data request finishes. It shows
 * again for each save until the send callback returns.
 */
public class BottomSheetEditMembershipAllUnited extends AbstractBottomSheetFullScreen {

    /**
     * Keyed by the cell model so that its name and type are still at hand when values are read
     * back and server errors are matched. addFieldsToView puts entries without clearing, so a
     * rebuild from the same cell objects replaces each cell's view.
     */
    private final HashMap<AllUnitedFieldRow, View> cellsWithViews = new HashMap<>();
    private View loadingAnimationContainer;
    private View doneContainer;
    private TextView doneText;
    private View doneButton;
    private AllUnitedField[] allUnitedFields;
    /**
     * Starts as an empty map rather than null, so the fields callback already passes its null
     * check and draws the form with no values. The loaded map replaces it later.
     */
    private HashMap<String, Object> membershipData = new HashMap<>();
    /**
     * Holds the last image widget built; activity and permission results are forwarded to it.
     */
    private WidgetChoosePhoto choosePhotoWidget;
    /**
     * Set during save only when the photo widget returns a Uri; when non-null it is uploaded as
     * the "file" part.
     */
    private File fileSelected;
    private LinearLayout fieldsContainer;
    private BottomSheetToolbar toolbar;

    /**
     * Passes null avatar letters, so the photo widget is given none and keeps its own default.
     */
    public static BottomSheetEditMembershipAllUnited newInstance(String membershipId) {
        return newInstance(membershipId, null);
    }

    public static BottomSheetEditMembershipAllUnited newInstance(String membershipId, String avatarLetters) {
        Bundle args = new Bundle();
        args.putString("membership_id", membershipId);
        // Read back in addFieldsToView when an image cell is built; a null value is skipped there.
        args.putString("avatarLetters", avatarLetters);
        BottomSheetEditMembershipAllUnited fragment = new BottomSheetEditMembershipAllUnited();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.bottom_sheet_edit_membership_allunited, container, false);
    }

    /**
     * The left toolbar button cancels and the right one saves. Views are looked up before loading
     * starts because both load callbacks touch the overlay and the fields container.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitleText(R.string.members_edit_profile);
        toolbar.setLeftOnClickListener(v -> cancel());
        toolbar.setRightOnClickListener(v -> saveMembership());

        fieldsContainer = view.findViewById(R.id.fields_container);
        loadingAnimationContainer = view.findViewById(R.id.loading_animation_container);
        doneContainer = view.findViewById(R.id.done_container);
        doneText = view.findViewById(R.id.done_text);
        doneButton = view.findViewById(R.id.done_button);

        madeChanges();

        // Starts the chain: fields first, then member data from the fields callback.
        loadAllUnitedMembershipFields();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logged on every start, so returning to the sheet logs the screen again.
        UtilAnalytics.logScreen(getContext(), "Member Update", null, null);
    }

    /**
     * The fields response is stored even when null; the data request is started in either case.
     */
    private void loadAllUnitedMembershipFields() {
        VolleyFeedLoader.SocieVolleyFeedListener<AllUnitedField[]> feedListener = new VolleyFeedLoader.SocieVolleyFeedListener<AllUnitedField[]>(getContext()) {
            @Override
            public void onResponse(AllUnitedField[] allUnitedFields) {
                BottomSheetEditMembershipAllUnited.this.allUnitedFields = allUnitedFields;

                // On this first pass membershipData is usually still the empty placeholder, so the
                // form appears at once with blank values. It is redrawn when the data arrives.
                if (BottomSheetEditMembershipAllUnited.this.allUnitedFields != null && BottomSheetEditMembershipAllUnited.this.membershipData != null) {
                    addFieldsToView();
                }
                // Chaining here makes the two requests run one after the other, never in parallel.
                // The data callback therefore runs after allUnitedFields has been assigned.
                loadAllUnitedMembershipData();
            }
        };
        VolleyFeedLoader loader = new VolleyFeedLoader(feedListener, getContext());
        loader.getAllUnitedMembershipFields();

    }

    /**
     * On success the loaded values replace the placeholder and the form is rebuilt. On failure the
     * sheet closes instead of showing an empty form.
     */
    private void loadAllUnitedMembershipData() {
        VolleyFeedLoader.SocieVolleyFeedListener<HashMap<String, Object>> feedListener = new VolleyFeedLoader.SocieVolleyFeedListener<HashMap<String, Object>>(getContext()) {
            @Override
            public void onResponse(HashMap<String, Object> allUnitedMemberData) {

                BottomSheetEditMembershipAllUnited.this.membershipData = allUnitedMemberData;

                if (BottomSheetEditMembershipAllUnited.this.allUnitedFields != null && BottomSheetEditMembershipAllUnited.this.membershipData != null) {
                    addFieldsToView();
                }
                // Hiding the overlay only here keeps it up across both requests.
                loadingAnimationContainer.setVisibility(View.GONE);
            }

            @Override
            public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                super.onRequestFailed(statusCode, errorMessage);
                // Mark the own membership for update and close this sheet
                String membershipId = DataController.getInstance().getMeMembership().get_id();
                DataController.getInstance().setObjectIdToUpdate(membershipId);
                // The overlay is hidden before dismiss, so it is gone even if the sheet's view
                // lingers during the close.
                loadingAnimationContainer.setVisibility(View.GONE);
                dismiss();
            }
        };
        VolleyFeedLoader loader = new VolleyFeedLoader(feedListener, getContext());
        loader.getAllUnitedMembershipData();

    }

    /**
     * Layout is three-level: one vertical block per field with a bold-ish label, one horizontal
     * row per block row, and one weighted vertical cell per row entry. The view for a cell is
     * picked by type: a photo widget for "image", a gender widget for "options" named sex, and the
     * helper for everything else.
     */
    private void addFieldsToView() {
        // The load callbacks can arrive after the fragment is detached; without a context no views
        // can be built.
        if (getContext() == null) return;

        // This method runs twice per load, so clearing keeps the second, value-filled form from
        // being appended below the blank one.
        fieldsContainer.removeAllViews();
        ContextThemeWrapper authorizedPhotoViewWrapper = new ContextThemeWrapper(getContext(), R.style.Redesign2020);

        int spacingSmall = getResources().getDimensionPixelSize(R.dimen.spacing);
        // Used as the top margin of every row, separating rows within a block.
        int spacingCell = ContextHelper.getDimensionPixelSize(getContext(), 12);

        // radio groups per block/field
        HashMap<String, List<RadioButton>> radioGroups = new HashMap<>();

        // radioGroups is created fresh per build and shared by all helper calls in it, so radio
        // buttons from different cells can end up in the same group list under one key.
        for (AllUnitedField field : allUnitedFields) {

            // Add block to root
            LinearLayout blockRootLayout = new LinearLayout(authorizedPhotoViewWrapper);
            blockRootLayout.setOrientation(LinearLayout.VERTICAL);
            blockRootLayout.setPadding(spacingSmall, spacingSmall, spacingSmall, spacingSmall);
            fieldsContainer.addView(blockRootLayout);

            // Add block label
            TextView fieldBlockLabel = new TextView(authorizedPhotoViewWrapper);
            fieldBlockLabel.setText(field.getBlockLabel());
            fieldBlockLabel.setTypeface(Typeface.create("sans-serif-medium", 0));
            blockRootLayout.addView(fieldBlockLabel);

            List<AllUnitedFieldRow[]> blockRows = field.getBlockRows();
            for (AllUnitedFieldRow[] blockRow : blockRows) {
                LinearLayout rootView = new LinearLayout(authorizedPhotoViewWrapper);
                rootView.setDividerDrawable(ContextCompat.getDrawable(authorizedPhotoViewWrapper, R.drawable.transparent_large_divider));
                rootView.setOrientation(LinearLayout.HORIZONTAL);
                // Dividers only between children give a gap between neighbouring cells, but none
                // at the row edges.
                rootView.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                rootLayoutParams.setMargins(0, spacingCell, 0, 0);
                blockRootLayout.addView(rootView, rootLayoutParams);

                // blockRow contains cells within the same row
                for (AllUnitedFieldRow cell : blockRow) {

                    LinearLayout fieldLayout = new LinearLayout(authorizedPhotoViewWrapper);
                    fieldLayout.setOrientation(LinearLayout.VERTICAL);

                    // use visual size
                    LinearLayout.LayoutParams fieldLayoutParams = new LinearLayout.LayoutParams(
                            0,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            cell.getVisualSize()
                    );
                    // Width 0 with the cell's visual size as weight splits the row by ratio. For
                    // example, weights 1 and 2 give the cells one third and two thirds of the row
                    // width.
                    rootView.addView(fieldLayout, fieldLayoutParams);

                    // add title
                    TextView fieldName = new TextView(authorizedPhotoViewWrapper);
                    fieldName.setEllipsize(TextUtils.TruncateAt.END);
                    fieldName.setMaxLines(1);
                    fieldName.setText(cell.getLabel());
                    fieldName.setTextColor(getResources().getColor(R.color.txtSecondary));
                    fieldLayout.addView(fieldName);

                    // auto shrink
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Auto-sizing exists only from API 26; on older devices the label keeps
                        // its size and is cut with an ellipsis after one line.
                        fieldName.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                    }
                    // Looked up by the cell's name; on the first, blank build every lookup yields
                    // null.
                    Object objectValue = membershipData.get(cell.getName());

                    View fieldView = null;
                    if (cell.getType().equals("image")) {

                        // hide title
                        fieldName.setVisibility(View.GONE);

                        // Each image cell makes a new widget and overwrites this field, so only
                        // the last image cell receives activity and permission results.
                        choosePhotoWidget = new WidgetChoosePhoto(authorizedPhotoViewWrapper);
                        choosePhotoWidget.setFragment(this);

                        Bundle fragmentArguments = getArguments();
                        if (fragmentArguments != null) {
                            String fragmentAvatarLetters = getArguments().getString("avatarLetters");
                            if (fragmentAvatarLetters != null) {
                                choosePhotoWidget.setAvatarLetters(fragmentAvatarLetters);
                            }
                        }
                        choosePhotoWidget.setImageURI(String.valueOf(objectValue));
                        fieldView = choosePhotoWidget;

                    } else if (cell.getType().equals("options") && cell.getName().equalsIgnoreCase("sex")) {
                        WidgetChooseGender genderWidget = new WidgetChooseGender(authorizedPhotoViewWrapper);

                        String sexValue = String.valueOf(objectValue);
                        // Stored codes "M", "F" and "U" map to the three genders. Any other value,
                        // including a missing one, leaves the widget without a selection.
                        switch (sexValue) {
                            case "M":
                                genderWidget.setSelectedGender(MembershipGender.MALE);
                                break;
                            case "F":
                                genderWidget.setSelectedGender(MembershipGender.FEMALE);
                                break;
                            case "U":
                                genderWidget.setSelectedGender(MembershipGender.UNKNOWN);
                                break;
                            default:
                                break;
                        }

                        fieldView = genderWidget;
                    } else {
                        // All remaining types are built by the helper from the cell and its
                        // current value, using the shared radio map.
                        fieldView = AllUnitedFieldViewHelper.getView(getContext(), cell, objectValue, radioGroups);
                    }

                    // A null view leaves the cell with only its title and no entry in
                    // cellsWithViews, so it is neither read back on save nor targeted by errors.
                    if (fieldView != null) {

                        // Store view and cell (we need the model to get back the original name to send to backend)
                        cellsWithViews.put(cell, fieldView);

                        // add label and view inside wrapper
                        View view = AllUnitedFieldViewHelper.getView(fieldView, cell);
                        fieldLayout.addView(view);
                    }

                }

            }

        }


    }

    /**
     * Results from the photo picker started by the widget come back to this fragment and are
     * passed on to the widget.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (choosePhotoWidget != null) {
            choosePhotoWidget.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the photo widget's request code is intercepted, and only while a widget exists;
        // anything else goes to the default handling.
        if (requestCode == WidgetChoosePhoto.PERMISSION_REQUEST_CODE) {
            if (choosePhotoWidget != null) {
                choosePhotoWidget.onRequestPermissionsResult(WidgetChoosePhoto.PERMISSION_REQUEST_CODE, permissions, grantResults);
                return;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Builds the outgoing map in two passes: loaded values first, then each cell's current view
     * value on top, so edited fields override loaded ones by key.
     */
    private void saveMembership(){

        loadingAnimationContainer.setVisibility(View.VISIBLE);

        // put all regular values (string) in new map
        HashMap<String, String> allUnitedFieldsToSend = new HashMap<>();

        // Copying the loaded data first keeps fields that have no cell on screen in the request
        // with their loaded value.
        for (HashMap.Entry<String, Object> entry : membershipData.entrySet()) {
            Object objectValue = entry.getValue();

            // A null loaded value is sent as an empty string, so the key is still present in the
            // request.
            if (objectValue == null) {
                allUnitedFieldsToSend.put(entry.getKey(), "");
                continue;
            }

            // Values of any other type, such as numbers or lists, reach the request only if a cell
            // with the same name supplies a value.
            if (!(objectValue instanceof String)) {
                // skip non-string values
                continue;
            }

            allUnitedFieldsToSend.put(entry.getKey(), String.valueOf(objectValue));
        }

        // overwrite values from cells
        for (HashMap.Entry<AllUnitedFieldRow, View> entry : cellsWithViews.entrySet()) {

            AllUnitedFieldRow cell = entry.getKey();
            String value;
            View view = entry.getValue();

            // An image cell contributes no text value; a picked photo is carried in fileSelected
            // and sent as a separate file part.
            if (cell.getType().equals("image")) {
                Object object = ((WidgetChoosePhoto) view).getImage();
                if (object instanceof Uri) {
                    Uri filePath = (Uri) object;
                    // The file is built from the Uri's path component, so the upload reads
                    // whatever file that path names on the device.
                    fileSelected = new File(filePath.getPath());
                }
                value = "";
            } else if (cell.getType().equals("options") && cell.getName().equalsIgnoreCase("sex")) {
                MembershipGender gender = null;
                WidgetChooseGender genderWidget = (WidgetChooseGender) view;

                if (genderWidget != null) {
                    gender = genderWidget.getSelectedGender();
                }
                // This mirrors the mapping used when the form was built: MALE gives "M", FEMALE
                // "F" and UNKNOWN "U"; no selection gives an empty string.
                if (gender != null) {
                    switch (gender) {
                        case MALE:
                            value = "M";
                            break;
                        case FEMALE:
                            value = "F";
                            break;
                        case UNKNOWN:
                            value = "U";
                            break;
                        default:
                            value = "";
                            break;
                    }
                } else {
                    value = "";
                }

            } else {
                // default for other values
                value = AllUnitedFieldViewHelper.getValue(cell, view);
            }

            // The cell's name is the key, so this replaces any loaded value copied in the first
            // pass under the same name.
            allUnitedFieldsToSend.put(cell.getName(), value);
        }

        // photofilename is never sent; a selected photo goes along as a file part
        allUnitedFieldsToSend.remove("photofilename");

        // Removing "photofilename" here ensures the loaded photo reference never goes out as a
        // text field, whichever pass put it in.
        allUnitedMembershipSend(allUnitedFieldsToSend);
    }

    /**
     * This service will call the AU endpoint on our backend
     */
    public interface ApiService {

        /**
         * The URL is passed per call and resolved against the Retrofit base URL. A null photo part
         * is left out of the multipart body by Retrofit.
         */
        @Multipart
        @POST
        Call<AllUnitedMemberResponse> sendRequest(@Url String url,
                                                  @HeaderMap Map<String, String> header,
                                                  @Part MultipartBody.Part photo,
                                                  @Part List<MultipartBody.Part> params);
    }

    /**
     * Send data to the Socie backend, which will direct the data post to the AllUnited API
     *
     * @param allUnitedFields field names and values to send
     */
    private void allUnitedMembershipSend(HashMap<String, String> allUnitedFields) {

        // requireView throws if the fragment no longer has a view, so this must run while the
        // sheet is shown.
        Util.hideKeyboard(requireView());

        // add headers
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Authorization", "bearer " + SocieAuthHandler.getInstance().getSocieToken());
        headerMap.put("Accept", "vnd.socie.eu.v1+json");
        headerMap.put("Platform", "Android");
        headerMap.put("Language", Locale.getDefault().toString());

        // The membership_id header is added only when a current membership is known.
        if (DataController.getInstance().getMeMembership() != null) {
            headerMap.put("membership_id", DataController.getInstance().getMeMembership().get_id());
        }

        // If package info cannot be read, all three app headers are skipped together and the
        // request is still sent.
        try {
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            headerMap.put("AppBundle", Util.getBasePackageName(getContext()));
            headerMap.put("AppVersion", packageInfo.versionName);
            headerMap.put("AppBuild", String.valueOf(packageInfo.versionCode));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // A relative path under the host, for example a community id of c1 gives
        // "communities/c1/allunited_contact_mutation_send".
        String sendUrl = "communities/" + DataController.getInstance().getCommunity().get_id() + "/allunited_contact_mutation_send";

        // build the Retrofit instance
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(UtilServer.getHost())
                .addConverterFactory(JacksonConverterFactory.create())
                .build();

        // add the service to make a call
        ApiService service = retrofit.create(ApiService.class);
        // Stays null unless a photo was picked during this or an earlier save.
        MultipartBody.Part body = null;

        if (fileSelected != null) {
            // create fileRequestBody
            RequestBody fileRequestBody = RequestBody.create(MediaType.parse("image/*"), fileSelected);
            body = MultipartBody.Part.createFormData("file", fileSelected.getName(), fileRequestBody);
        }

        // build list of MultipartBody Parts for the post
        List<MultipartBody.Part> paramParts = new ArrayList<>();

        // include external reference
        paramParts.add(MultipartBody.Part.createFormData("externalReference", DataController.getInstance().getUserMembershipExternalReference()));

        // add the regular fields
        for (HashMap.Entry<String, String> entry : allUnitedFields.entrySet()) {

            // don't include values that are null
            if (entry.getValue() != null) {
                paramParts.add(MultipartBody.Part.createFormData(entry.getKey(), entry.getValue()));
            }

        }

        // The part order is: the optional file, then externalReference, then the field entries in
        // HashMap iteration order.
        Call<AllUnitedMemberResponse> responseCall = service.sendRequest(sendUrl, headerMap, body, paramParts);

        // finally, execute the http Request
        responseCall.enqueue(new Callback<AllUnitedMemberResponse>() {

            @Override
            public void onResponse(Call<AllUnitedMemberResponse> call, Response<AllUnitedMemberResponse> response) {
                // Retrofit gives a null body for non-2xx responses, so server errors reach the
                // no-body branch and show the generic failure toast.
                onAllUnitedSendResult(response.body());
                loadingAnimationContainer.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<AllUnitedMemberResponse> call, Throwable t) {
                // Guards the toast and resources after detach; the overlay is hidden only while
                // the fragment still has a context.
                if (getContext() == null) return;
                ToastHelper.showSocieToast(getContext(), getString(R.string.common_request_failed));
                loadingAnimationContainer.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Validate the result of the API call and let user know if action was a success or not
     *
     * @param allUnitedMemberResponse response body, or null when there is none
     */
    private void onAllUnitedSendResult(AllUnitedMemberResponse allUnitedMemberResponse) {

        // The send callback may run after the sheet is closed; nothing is shown then.
        if (getContext() == null) return;

        // A null body, such as from an error status, only produces the generic request-failed
        // toast.
        if (allUnitedMemberResponse != null) {

            // A non-null validation map means the save was rejected; its absence is treated as
            // success.
            Map<String, Object> validationErrors = allUnitedMemberResponse.getValidationErrors();

            if (validationErrors != null) {

                // Values were invalid and we received validation errors

                // let user know
                StringBuilder toastMessage = new StringBuilder(getString(R.string.common_invalid_input));

                // Each key is a field name from the server and is cast to String; the raw Entry
                // type hides the value type until it is checked below.
                for (HashMap.Entry validationError : validationErrors.entrySet()) {
                    String name = (String) validationError.getKey();
                    AllUnitedFieldRow cell = null;
                    View view = null;

                    // Linear search by name, ignoring case. If nothing matches, cell is left at
                    // the last entry visited but view stays null, so the message falls through to
                    // the toast.
                    for (HashMap.Entry<AllUnitedFieldRow, View> entry : cellsWithViews.entrySet()) {
                        cell = entry.getKey();

                        // If we send a photo, in the result/response of the backend the photofilename will be in key 'contactphoto' (and not in cell.getName() 'photofilename')
                        if (cell.getName().equalsIgnoreCase(name) || (cell.getName().equals("photofilename") && name.equals("contactphoto"))) {
                            view = entry.getValue();
                            break;
                        }
                    }

                    Object value = validationError.getValue();

                    // Only list-valued errors are shown; a key whose value is any other shape adds
                    // nothing to the view or the toast.
                    if (value instanceof ArrayList) {
                        @SuppressWarnings("unchecked") ArrayList<String> valueList = (ArrayList<String>) value;

                        // multi value for key
                        StringBuilder sb = new StringBuilder();
                        // Messages are joined one per line, for example ["Required", "Too short"]
                        // becomes "Required\nToo short".
                        for (String item : valueList) {
                            if (sb.length() > 0) {
                                sb.append("\n");
                            }
                            sb.append(item);
                        }
                        // set all messages on the view of that specific field

                        if (cell != null && view instanceof TextInputLayout) {
                            // Text inputs show the messages inline under the field, and photo
                            // widgets use their own error display.
                            TextInputLayout textInputLayout = (TextInputLayout) view;
                            textInputLayout.setErrorEnabled(true);
                            textInputLayout.setError(sb);
                        } else if (cell != null && view instanceof WidgetChoosePhoto) {
                            WidgetChoosePhoto widgetChoosePhoto = (WidgetChoosePhoto) view;
                            widgetChoosePhoto.setError(sb);
                        } else {
                            // fallback to default toast
                            toastMessage.append("\n");
                            // Errors for fields without a matching text input or photo widget are
                            // appended to the toast, each on its own line.
                            toastMessage.append(sb);
                        }
                    }
                }

                // The toast is shown even when every error was placed inline; it then holds only
                // the generic invalid-input text.
                ToastHelper.showSocieToast(getContext(), toastMessage);

            } else {
                // Show done state
                doneContainer.setVisibility(View.VISIBLE);
                // On success the server's message replaces the form in the done panel, and its
                // button closes the sheet.
                doneText.setText(allUnitedMemberResponse.getMessage());
                doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }

        } else {
            // No response body
            ToastHelper.showSocieToast(getContext(), getString(R.string.common_request_failed));
        }
    }

}
