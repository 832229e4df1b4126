/*
 * A full-screen bottom sheet form that collects an album title, a summary and who may edit the
 * album (everyone, chosen groups or admins), then posts a new media album for a module page. On
 * view creation it reads the module and page ids from its arguments, wires the toolbar, text
 * watchers and permission tabs, and fetches the module's album groups, which it renders as
 * checkable rows. The create button checks the title and builds the album from the selected tab
 * position and the checked rows. It then posts the album and flags the ids for refresh, and the
 * success callback shows a toast and dismisses the sheet. Protected getters and the empty
 * setupSelectedGroups hook let subclasses reuse the form.
 */
package nl.alvinor.socie.module.media;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.MediaAlbum;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.module.members.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.BottomSheetToolbar;

public class NewAlbumFragment extends AbstractBottomSheetFullScreen {

    /**
     * Holds the latest response of loadGroups; it is cleared and refilled on each response, then
     * turned into rows in groupsContainer.
     */
    private final ArrayList<AppendedGroup> groups = new ArrayList<>();
    private EditText titleEditText;
    private EditText summaryEditText;
    private TabLayout albumEditByTabLayout;
    private View editByEveryoneText;
    private View editByGroupsContainer;
    private View editByAdminsText;
    private ViewGroup groupsContainer;
    private String moduleId;
    private String pageId;

    /**
     * The ids travel in the arguments Bundle under "module_id" and "page_id", the keys
     * onViewCreated reads back, so a fragment recreated by the framework gets the same ids.
     */
    public static NewAlbumFragment newInstance(String moduleId, String pageId) {
        Bundle arguments = new Bundle();
        arguments.putString("module_id", moduleId);
        arguments.putString("page_id", pageId);

        NewAlbumFragment fragment = new NewAlbumFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class result is discarded; only the inflated new_album_fragment layout is
        // returned, so the findViewById calls in onViewCreated resolve against it.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.new_album_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both ids must be set before loadGroups runs below, since it requests groups by moduleId,
        // and before the create button reads pageId.
        moduleId = requireArguments().getString("module_id");
        pageId = requireArguments().getString("page_id");

        BottomSheetToolbar toolbar = (BottomSheetToolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitleText(R.string.media_new_album);
        toolbar.setLeftOnClickListener(v -> cancel());
        toolbar.setRightText(R.string.common_create);
        toolbar.setRightOnClickListener(new OnCreateButtonClickListener());

        titleEditText = view.findViewById(R.id.title_edit_text);
        summaryEditText = view.findViewById(R.id.summary_edit_text);

        albumEditByTabLayout = view.findViewById(R.id.album_edit_by_tab_layout);
        editByEveryoneText = view.findViewById(R.id.edit_by_everyone_text);
        editByGroupsContainer = view.findViewById(R.id.edit_by_groups_container);
        groupsContainer = view.findViewById(R.id.groups_container);
        editByAdminsText = view.findViewById(R.id.edit_by_admins_text);

        // Order matters: setupTabMargins walks the tab views, so the tabs must already exist;
        // loadGroups comes last because its response fills groupsContainer, found above.
        setupConfirmCancelOnTextChange();
        setupAlbumEditByTabs();
        setupTabMargins();
        loadGroups();

        // Only an exact NewAlbumFragment opens the keyboard and logs the "Media Album Add" screen;
        // subclasses skip both.
        if (getClass().equals(NewAlbumFragment.class)) {
            TextViewHelper.showKeyboard(titleEditText);
            UtilAnalytics.logScreen(getContext(), "Media Album Add", "album_id", null);
        }
    }

    protected String getModuleId() {
        return moduleId;
    }

    protected String getPageId() {
        return pageId;
    }

    protected EditText getTitleEditText() {
        return titleEditText;
    }

    protected EditText getSummaryEditText() {
        return summaryEditText;
    }

    protected TabLayout getAlbumEditByTabLayout() {
        return albumEditByTabLayout;
    }

    protected ViewGroup getGroupsContainer() {
        return groupsContainer;
    }

    /**
     * One watcher is shared by both fields, so every edit to the title or summary calls the
     * inherited madeChanges.
     */
    private void setupConfirmCancelOnTextChange() {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                madeChanges();
            }
        };

        titleEditText.addTextChangedListener(textWatcher);
        summaryEditText.addTextChangedListener(textWatcher);
    }

    /**
     * Tab order fixes the positions 0 everyone, 1 groups, 2 admins, which both the tab listener
     * and the create button switch on. TabLayout selects the first added tab itself, and the
     * listener is added afterwards, so that first selection fires no callback and the starting
     * visibility comes from the layout.
     */
    private void setupAlbumEditByTabs() {
        TabLayout.Tab everyoneTab = albumEditByTabLayout.newTab().setText(R.string.common_everyone);
        TabLayout.Tab groupsTab = albumEditByTabLayout.newTab().setText(R.string.common_groups);
        TabLayout.Tab adminsTab = albumEditByTabLayout.newTab().setText(R.string.common_admins);

        albumEditByTabLayout.addTab(everyoneTab);
        albumEditByTabLayout.addTab(groupsTab);
        albumEditByTabLayout.addTab(adminsTab);

        albumEditByTabLayout.addOnTabSelectedListener(new AlbumEditByTabSelectedListener());
    }

    /**
     * The TabLayout's first child holds the tab views. Each tab whose layout params take margins
     * gets the same pixel size, which ContextHelper derives from 2.0f, on all four sides. If that
     * child is not a ViewGroup, nothing changes.
     */
    private void setupTabMargins() {
        View view = albumEditByTabLayout.getChildAt(0);
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int j = 0; j < viewGroup.getChildCount(); j++) {
                View tabView = viewGroup.getChildAt(j);
                ViewGroup.LayoutParams layoutParams = tabView.getLayoutParams();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                    int topLeftRightBottom = ContextHelper.getDimensionPixelSize(getContext(), 2.0f);
                    marginLayoutParams.setMargins(topLeftRightBottom, topLeftRightBottom, topLeftRightBottom, topLeftRightBottom);
                    tabView.setLayoutParams(marginLayoutParams);
                }
            }
        }
    }

    /**
     * Clearing first keeps repeated group responses from stacking duplicate rows. Without a
     * context, for example after detaching, the container stays empty.
     */
    private void setupGroupsContainer() {
        groupsContainer.removeAllViews();
        Context context = getContext();
        if (context != null) {
            for (AppendedGroup group : groups) {
                NewAlbumGroupWidget widget = new NewAlbumGroupWidget(context, group);
                groupsContainer.addView(widget);
            }
        }
    }

    /**
     * The checked state is read from the row widgets, not from groups, and views of other types
     * are skipped. With no rows, or none checked, the list is empty.
     */
    protected List<KeyId> getSelectedGroupIds() {
        List<KeyId> groupIds = new ArrayList<>();
        for (int i = 0; i < groupsContainer.getChildCount(); i++) {
            View view = groupsContainer.getChildAt(i);
            if (view instanceof NewAlbumGroupWidget) {
                NewAlbumGroupWidget widget = (NewAlbumGroupWidget) view;
                if (widget.isChecked()) {
                    KeyId keyId = new KeyId();
                    keyId.set_id(widget.getGroup()._id);
                    groupIds.add(keyId);
                }
            }
        }
        return groupIds;
    }

    /**
     * Each response replaces the group list and rebuilds the rows before the setupSelectedGroups
     * hook runs, so a subclass can check rows that already exist.
     */
    private void loadGroups() {
        VolleyFeedLoader.SocieVolleyFeedListener<AppendedGroup[]> volleyFeedListener =
                new VolleyFeedLoader.SocieVolleyFeedListener<AppendedGroup[]>(getContext()) {
                    @Override
                    public void onResponse(AppendedGroup... groups) {
                        NewAlbumFragment.this.groups.clear();
                        NewAlbumFragment.this.groups.addAll(Arrays.asList(groups));
                        setupGroupsContainer();
                        setupSelectedGroups();
                    }
                };
        new VolleyFeedLoader(volleyFeedListener, getContext()).getAlbumGroups(moduleId);
    }

    /**
     * Empty hook, called after every groups response once the rows are built.
     */
    protected void setupSelectedGroups() {

    }

    private class AlbumEditByTabSelectedListener implements TabLayout.OnTabSelectedListener {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // The default label sits above case 0 with no break, so any unexpected position falls
            // through to the everyone layout.
            switch (tab.getPosition()) {
                default:
                case 0: {
                    editByEveryoneText.setVisibility(View.VISIBLE);
                    editByGroupsContainer.setVisibility(View.GONE);
                    editByAdminsText.setVisibility(View.GONE);
                    break;
                }
                case 1: {
                    editByEveryoneText.setVisibility(View.GONE);
                    editByGroupsContainer.setVisibility(View.VISIBLE);
                    editByAdminsText.setVisibility(View.GONE);
                    break;
                }
                case 2: {
                    editByEveryoneText.setVisibility(View.GONE);
                    editByGroupsContainer.setVisibility(View.GONE);
                    editByAdminsText.setVisibility(View.VISIBLE);
                    break;
                }
            }
            Util.hideKeyboard(titleEditText);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }

    private class OnCreateButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String title = titleEditText.getText().toString();

            // TextUtils.isEmpty treats only a zero-length title as missing; the summary is not
            // checked.
            if (TextUtils.isEmpty(title)) {
                String message = getString(R.string.media_add_title);
                ToastHelper.showSocieToast(getContext(), message);
            } else {
                MediaAlbum mediaAlbum = new MediaAlbum();
                mediaAlbum.setPage_id(pageId);
                mediaAlbum.setType("SOCIE");
                mediaAlbum.setTitle(title);
                mediaAlbum.setSummary(summaryEditText.getText().toString());

                // Only position 1 attaches groups, taken from the checked rows. Any position other
                // than 1 or 2, including -1 when no tab is selected, becomes EVERYONE.
                switch (albumEditByTabLayout.getSelectedTabPosition()) {
                    default: {
                        mediaAlbum.setEditBy("EVERYONE");
                        break;
                    }
                    case 1: {
                        mediaAlbum.setEditBy("GROUPS");
                        mediaAlbum.setGroups(getSelectedGroupIds());
                        break;
                    }
                    case 2: {
                        mediaAlbum.setEditBy("ADMINS");
                        break;
                    }
                }

                // The post is asynchronous, and the module and page ids are flagged at once
                // without waiting for its result. PageFragment's focus observer consumes the page
                // id flag and reloads its albums.
                VolleyFeedLoader.SocieVolleyFeedListener<KeyId> volleyFeedListener = new OnAlbumAddedVolleyFeedListener(getContext());
                new VolleyFeedLoader(volleyFeedListener, getContext()).postMediaAlbum(moduleId, pageId, mediaAlbum);

                DataController.getInstance().setObjectIdToUpdate(moduleId);
                DataController.getInstance().setObjectIdToUpdate(pageId);
            }
        }
    }

    private final class OnAlbumAddedVolleyFeedListener extends VolleyFeedLoader.SocieVolleyFeedListener<KeyId> {

        private OnAlbumAddedVolleyFeedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(KeyId response) {
            // The response can arrive after the sheet has detached; getString needs a context and
            // would throw, so nothing is shown then.
            if (NewAlbumFragment.this.getContext() == null) {
                return;
            }

            String message = NewAlbumFragment.this.getString(R.string.media_album_created);
            String icon = NewAlbumFragment.this.getString(R.string.fa_check);
            ToastHelper.showSocieToast(NewAlbumFragment.this.getContext(), message, icon);
            UtilAnalytics.logEvent(NewAlbumFragment.this.getContext(), "Media Album Added");

            // The returned KeyId is not used; the sheet closes once the toast and the event are
            // done.
            NewAlbumFragment.this.dismiss();
        }
    }
}
