/*
 * A bottom sheet that edits only a membership's about text and photo. It fetches the editable
 * membership by the id passed in its arguments and hides the personal, contact, address and
 * extra-field sections. Once the fetch returns, the model is stored, the form is filled and a text
 * watcher starts reporting edits. Saving locks the toolbar and shows the loading overlay. If a new
 * photo Uri was picked, its bytes are built on a background thread and uploaded first, and the
 * returned id goes into the patch. A successful patch is followed by a fetch of the current user's
 * membership, then the sheet is dismissed.
 */
package nl.alvinor.socie.module.members;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.CommunityEditableScipioMembership;
import nl.alvinor.socie.model.CommunityEditableScipioMembershipPatchInput;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.util.UtilAnalytics;

public class BottomSheetEditMembershipScipio extends BottomSheetEditMembership {

    // Models
    private CommunityEditableScipioMembership membership;

    // Variables
    private String membershipId;

    public static BottomSheetEditMembershipScipio newInstance(String membershipId) {
        return newInstance(membershipId, null);
    }

    /**
     * The id goes under "membership_id", the key readBundle reads. avatarLetters may be null,
     * which is what the one-argument overload passes.
     */
    public static BottomSheetEditMembershipScipio newInstance(String membershipId, String avatarLetters) {
        Bundle bundle = new Bundle();
        bundle.putString("membership_id", membershipId);
        bundle.putString("avatarLetters", avatarLetters);

        BottomSheetEditMembershipScipio bottomSheetEditMembership = new BottomSheetEditMembershipScipio();
        bottomSheetEditMembership.setArguments(bundle);

        return bottomSheetEditMembership;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must come before loadEditableMembership, because the request is built from membershipId.
        readBundle();

        loadEditableMembership();

        // Hide sections that don't belong in the Scipio version
        personalInformationContainer.setVisibility(View.GONE);
        contactInformationContainer.setVisibility(View.GONE);
        addressContainer.setVisibility(View.GONE);
        extraFieldsContainer.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();

        UtilAnalytics.logScreen(getContext(), "Member Update", "membership_id", membershipId);
    }

    private void readBundle() {
        // With no arguments, membershipId stays null.
        if (getArguments() == null) return;

        membershipId = getArguments().getString("membership_id");
    }

    private void loadEditableMembership() {
        Context context = getContext();
        VolleyFeedLoader.SocieVolleyFeedListener<CommunityEditableScipioMembership> societyVolleyFeedListener = new VolleyFeedLoader.SocieVolleyFeedListener<CommunityEditableScipioMembership>(context) {
            @Override
            public void onResponse(CommunityEditableScipioMembership membership) {
                // Stored before updateContents so anything reading the field during the refresh
                // sees the fetched model.
                BottomSheetEditMembershipScipio.this.membership = membership;
                updateContents();
                loadingAnimationContainer.setVisibility(View.GONE);

                // The watcher is attached only after the form is filled. Otherwise the setText
                // calls made while populating would fire afterTextChanged and count as user edits.
                setupDiscardOnDismiss();
            }

            @Override
            public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                super.onRequestFailed(statusCode, errorMessage);

                // A failed load closes the sheet. The state-loss variant lets the dismiss go
                // through even after the fragment's state has been saved.
                dismissAllowingStateLoss();
            }
        };

        new VolleyFeedLoader(societyVolleyFeedListener, context).getEditableScipioMembership(membershipId);
    }

    @Override
    protected String getAvatarUrl() {
        return MembershipHelper.getAvatarUrl(getContext(), membership.image_id, membership.photo);
    }

    @Override
    protected void updateAboutText() {
        String about = membership.about;
        // A null or empty about leaves the field as it is rather than clearing it.
        if (!TextUtils.isEmpty(about)) {
            aboutEditText.setText(about);
        }
    }

    @Override
    protected void saveMembership() {
        // Both buttons are locked to block a second save or a close while requests run. The
        // request-failure listeners below unlock them and hide the overlay.
        toolbar.setLeftEnabled(false);
        toolbar.setRightEnabled(false);

        loadingAnimationContainer.setVisibility(View.VISIBLE);

        CommunityEditableScipioMembershipPatchInput communityEditableScipioMembershipPatchInput = new CommunityEditableScipioMembershipPatchInput();
        // With the remove flag set, the patch clears the image. Otherwise it keeps the current id
        // until a picked Uri is uploaded and replaces it.
        communityEditableScipioMembershipPatchInput.image_id = choosePhotoWidget.isRemoveImage() ? null : membership.image_id;
        communityEditableScipioMembershipPatchInput.about = aboutEditText.getText().toString();

        Object image = choosePhotoWidget.getImage();
        // Any image that is not a Uri, null included, skips the upload and patches straight away.
        if (image instanceof Uri) {
            Uri uri = (Uri) image;
            VolleyFeedLoader.VolleyFeedListener<String> volleyFeedListener = new VolleyFeedLoader.SocieVolleyFeedListener<String>(getContext()) {
                @Override
                public void onResponse(String response) {
                    JsonObject jsonObject = JsonParser.parseString(response).getAsJsonObject();
                    // The upload reply's "_id" overrides whatever image_id was set above,
                    // including the null from a removal.
                    communityEditableScipioMembershipPatchInput.image_id = jsonObject.get("_id").getAsString();

                    saveMembership(membershipId, communityEditableScipioMembershipPatchInput);
                }

                @Override
                public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                    super.onRequestFailed(statusCode, errorMessage);

                    toolbar.setLeftEnabled(true);
                    toolbar.setRightEnabled(true);
                    loadingAnimationContainer.setVisibility(View.GONE);
                }
            };

            String uriString = uri.toString();
            String fileType = uriString.substring(uriString.lastIndexOf("."));

            FileHelper.OnBytesListener onBytesListener = new FileHelper.OnBytesListener() {
                @Override
                public void onBytes(byte... bytes) {
                    // Runs on the thread that produced the bytes. The photo is uploaded under
                    // "memberships" for this membership id, and its listener then patches with the
                    // new image id.
                    new VolleyFeedLoader(volleyFeedListener, getContext()).uploadPhoto(bytes, "memberships", membershipId, fileType, null);

                    UtilAnalytics.logEvent(getContext(), "User Avatar Uploaded");
                }

                @Override
                public void onFail() {
                    onPhotoProcessingFailed();
                }
            };

            // Decoding the image runs on a new thread rather than the calling one.
            FileHelper.BitmapUriToBytesRunnable bitmapUriToBytesRunnable = new FileHelper.BitmapUriToBytesRunnable(getContext(), uri, onBytesListener);
            (new Thread(bitmapUriToBytesRunnable)).start();
        } else {
            saveMembership(membershipId, communityEditableScipioMembershipPatchInput);
        }

        // Logged as soon as the save starts, before any request has answered.
        UtilAnalytics.logEvent(getContext(), "User Profile Saved");
    }

    /**
     * Sends the patch. On success it requests the current user's membership, and only when that
     * answers does it record the update target, dismiss the sheet and show the saved toast.
     */
    private void saveMembership(String membershipId, CommunityEditableScipioMembershipPatchInput communityEditableScipioMembershipPatchInput) {
        final VolleyFeedLoader.SocieVolleyFeedListener<Void> societyVolleyFeedListener = new VolleyFeedLoader.SocieVolleyFeedListener<Void>(getContext()) {
            @Override
            public void onResponse(Void aVoid) {
                VolleyFeedLoader.SocieVolleyFeedListener<Membership> membershipSocieVolleyFeedListener = new VolleyFeedLoader.SocieVolleyFeedListener<Membership>(BottomSheetEditMembershipScipio.this.getContext()) {
                    @Override
                    public void onResponse(Membership membership) {
                        // Records this membership id and the "OVERVIEW" module type as the object
                        // to update.
                        DataController.getInstance().setObjectIdToUpdate(membershipId);
                        DataController.getInstance().setModuleTypeToUpdate("OVERVIEW");

                        BottomSheetEditMembershipScipio.this.dismissAllowingStateLoss();

                        ToastHelper.showSocieToast(BottomSheetEditMembershipScipio.this.getContext(), getString(R.string.common_saved), getString(R.string.fa_check));
                    }
                };

                new VolleyFeedLoader(membershipSocieVolleyFeedListener, BottomSheetEditMembershipScipio.this.getContext()).getMeMembership();
            }

            @Override
            public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                super.onRequestFailed(statusCode, errorMessage);

                toolbar.setLeftEnabled(true);
                toolbar.setRightEnabled(true);
                loadingAnimationContainer.setVisibility(View.GONE);
            }
        };

        new VolleyFeedLoader(societyVolleyFeedListener, getContext()).patchEditableScipioMembership(membershipId, communityEditableScipioMembershipPatchInput);
    }

    private void setupDiscardOnDismiss() {
        // From here on, every change to the about text calls madeChanges.
        aboutEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                madeChanges();
            }
        });
    }
}
