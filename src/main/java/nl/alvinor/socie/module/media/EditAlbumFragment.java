/*
 * Edits an existing media album in a bottom sheet, reusing the new-album form from its parent
 * class. newInstance packs the album and its module and page ids into the fragment arguments.
 * onViewCreated reads the album back, relabels the toolbar and fills the title, summary, edit-by
 * tab and group checkboxes from it. On save, the form values are written into that same album
 * object, sent with VolleyFeedLoader, and the affected modules and ids are flagged in
 * DataController. The response listener shows a toast, logs the event, dismisses the sheet and
 * flags the album id.
 */
package nl.alvinor.socie.module.media;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.MediaAlbum;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.BottomSheetToolbar;

public class EditAlbumFragment extends NewAlbumFragment {

    private MediaAlbum album;

    /**
     * The module and page ids are stored under their own keys beside the serialized album.
     */
    public static EditAlbumFragment newInstance(MediaAlbum album) {
        Bundle args = new Bundle();
        args.putSerializable("album", album);
        args.putSerializable("module_id", album.module_id);
        args.putSerializable("page_id", album.getPage_id());

        EditAlbumFragment fragment = new EditAlbumFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Form edits are written into this deserialized instance, and it is the object sent on
        // save.
        album = (MediaAlbum) requireArguments().getSerializable("album");

        BottomSheetToolbar bottomSheetToolbar = view.findViewById(R.id.toolbar);
        bottomSheetToolbar.setTitleText(R.string.media_album_edit);
        bottomSheetToolbar.setRightText(R.string.common_save);
        bottomSheetToolbar.setRightOnClickListener(new OnSaveButtonClickListener());

        setupEditableAlbum();
        setupSelectedGroups();

        UtilAnalytics.logScreen(getContext(), "Media Album Add", "album_id", album.get_id());
    }

    private void setupEditableAlbum() {
        getTitleEditText().setText(album.getTitle());
        getSummaryEditText().setText(album.getSummary());

        // Tab indices 0, 1 and 2 match EVERYONE, GROUPS and ADMINS, the same order the save switch
        // uses. Matching ignores case, so "groups" selects tab 1. Any other value falls back to
        // tab 0.
        int tabToSelect;
        if (album.getEditBy().equalsIgnoreCase("EVERYONE")) {
            tabToSelect = 0;
        } else if (album.getEditBy().equalsIgnoreCase("GROUPS")) {
            tabToSelect = 1;
        } else if (album.getEditBy().equalsIgnoreCase("ADMINS")) {
            tabToSelect = 2;
        } else {
            tabToSelect = 0;
        }

        TabLayout.Tab tab = getAlbumEditByTabLayout().getTabAt(tabToSelect);
        // getTabAt returns null for an index outside the layout's tabs, and then the current
        // selection is left as it is.
        if (tab != null) {
            tab.select();
        }
    }

    @Override
    protected void setupSelectedGroups() {
        // Only NewAlbumGroupWidget children are touched. Each one is checked exactly when its
        // group id appears in the album's groups.
        for (int i = 0; i < getGroupsContainer().getChildCount(); i++) {
            View childView = getGroupsContainer().getChildAt(i);

            if (childView instanceof NewAlbumGroupWidget) {
                NewAlbumGroupWidget groupWidget = (NewAlbumGroupWidget) childView;
                groupWidget.setChecked(isGroupInAlbum(groupWidget.getGroup()._id));
            }
        }
    }

    /**
     * Ids are compared ignoring case. A null or empty groups list, or entries with a null id,
     * count as no match.
     */
    private boolean isGroupInAlbum(String groupId) {
        List<KeyId> groups = album.getGroups();
        if (groups != null) {
            for (KeyId group : groups) {
                if (group.get_id() != null && group.get_id().equalsIgnoreCase(groupId)) {
                    return true;
                }
            }
        }

        return false;
    }

    private class OnSaveButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            String title = getTitleEditText().getText().toString();

            // An empty title stops the save before the album is changed. An empty summary is
            // accepted.
            if (TextUtils.isEmpty(title)) {
                String errorMessage = getString(R.string.media_add_title);
                ToastHelper.showSocieToast(getContext(), errorMessage);
                return;
            }

            album.setTitle(title);

            String description = getSummaryEditText().getText().toString();
            album.setSummary(description);

            // The groups list is replaced only for the GROUPS tab. Choosing ADMINS or EVERYONE
            // leaves the album's previous groups on it.
            switch (getAlbumEditByTabLayout().getSelectedTabPosition()) {
                case 1:
                    album.setEditBy("GROUPS");
                    album.setGroups(getSelectedGroupIds());

                    break;
                case 2:
                    album.setEditBy("ADMINS");
                    break;
                default:
                    album.setEditBy("EVERYONE");
            }

            OnAlbumEditedVolleyFeedListener onAlbumEditedVolleyFeedListener = new OnAlbumEditedVolleyFeedListener(getContext());
            new VolleyFeedLoader(onAlbumEditedVolleyFeedListener, getContext())
                    .updateMediaAlbum(getModuleId(), getPageId(), album);

            // These flags are set right after the request is dispatched. They do not wait for the
            // response handled in OnAlbumEditedVolleyFeedListener.
            DataController.getInstance().setModuleTypeToUpdate("MEDIA");
            DataController.getInstance().setModuleTypeToUpdate("OVERVIEW");
            DataController.getInstance().setObjectIdToUpdate(album.module_id);
            DataController.getInstance().setObjectIdToUpdate(album.getPage_id());
        }
    }

    private final class OnAlbumEditedVolleyFeedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Object> {

        private OnAlbumEditedVolleyFeedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(Object o) {
            // If the fragment has lost its context by the time the response arrives, the UI work
            // is skipped, but the album id is still flagged for update.
            if (getContext() == null) {
                DataController.getInstance().setObjectIdToUpdate(album.get_id());
                return;
            }

            String message = getString(R.string.media_album_saved);
            String icon = getString(R.string.fa_check);
            ToastHelper.showSocieToast(getContext(), message, icon);
            UtilAnalytics.logEvent(getContext(), "Media Album Updated");
            dismiss();
            DataController.getInstance().setObjectIdToUpdate(album.get_id());
        }
    }

}
