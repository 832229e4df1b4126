/*
 * Shows the comments on one item, named by a module id plus an id key and value taken from the
 * arguments, and lets the user add, edit, copy, remove, report or inspect them. onCreateView reads
 * the arguments and wires up the views only when idKey and idValue are both set. onViewCreated
 * then loads comments and followers and sets the follow switch, and registers a focus observer
 * that repeats both. Each loaded result replaces the shared comments list, which updateListView
 * renders, building the adapter once and afterwards only resetting its data. Long-pressing a
 * comment opens a bottom sheet whose options depend on who wrote it, and stopping the fragment
 * marks every loaded comment as viewed.
 */
package nl.alvinor.socie.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import nl.alvinor.socie.ActTicket;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.ClipboardHelper;
import nl.alvinor.socie.helper.FollowViewHelper;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.BottomSheetOption;
import nl.alvinor.socie.model.Comment;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.module.sharemoment.AddCommentBottomSheet;
import nl.alvinor.socie.module.sharemoment.comments.CommentsAdapter;
import nl.alvinor.socie.module.sharemoment.tags.TagHelper;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.RecyclerScrollLayoutManager;

public class FragmentComments extends Fragment {

    /**
     * Set only through newInstanceGroupsModule and otherwise null; it is handed on unchanged to
     * the add and edit comment sheets.
     */
    private AppendedGroup group;
    private String module_id;
    private String idKey;
    private String idValue;
    /**
     * Comment to scroll to once it appears in a loaded list; cleared after a successful scroll so
     * later refreshes do not jump back to it.
     */
    private String highlightCommentId;

    private LoadingViewHelper loadingViewHelper;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView listView;

    /**
     * Final and never null; each result clears and refills this same list, and the adapter is
     * given this list through setComments.
     */
    private final List<Comment> comments = new ArrayList<>();
    private CommentsAdapter commentsAdapter;

    /**
     * Private so callers go through newInstanceGroupsModule; the keys written here must match the
     * ones readBundle reads, including "comment_id" for the highlighted comment.
     */
    private static FragmentComments newInstance(String module_id, String idKey, String idValue, @Nullable String highlightCommentId) {
        FragmentComments fragmentComments = new FragmentComments();

        Bundle args = new Bundle();
        args.putString("module_id", module_id);
        args.putString("idKey", idKey);
        args.putString("idValue", idValue);
        args.putString("comment_id", highlightCommentId);
        fragmentComments.setArguments(args);

        return fragmentComments;
    }

    /**
     * getArguments is non-null here because newInstance has just set a bundle, so the group is
     * always stored under "group".
     */
    public static FragmentComments newInstanceGroupsModule(String module_id, String idKey, String idValue, @Nullable String highlightCommentId, Serializable serializable) {
        FragmentComments fragmentComments = newInstance(module_id, idKey, idValue, highlightCommentId);

        if (fragmentComments.getArguments() != null) {
            fragmentComments.getArguments().putSerializable("group", serializable);
        }

        return fragmentComments;
    }

    /**
     * A null bundle leaves every field as it was; the "group" entry must be an AppendedGroup or
     * absent, otherwise the cast throws.
     */
    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            module_id = bundle.getString("module_id");
            idKey = bundle.getString("idKey");
            idValue = bundle.getString("idValue");
            highlightCommentId = bundle.getString("comment_id");
            group = (AppendedGroup) bundle.getSerializable("group");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comments, container, false);

        readBundle(getArguments());

        // Without both ids the view is returned bare: no loading helper, refresh listener, adapter
        // or add-comment click handler is set up.
        if (idKey != null && idValue != null) {
            loadingViewHelper = new LoadingViewHelper();
            loadingViewHelper.init(getContext(), view, null);
            loadingViewHelper.loading();

            swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh reloads; the spinner is stopped in onCommentsResult, not
                    // here.
                    getComments();
                }
            });

            ((TextView) view.findViewById(R.id.tvNotificationToggleLabel)).setText(R.string.news_follow_comments);
            // The switch is set again in onViewCreated, so on first display it is initialised
            // twice.
            updateFollowSwitch(view);

            listView = view.findViewById(R.id.listView);
            listView.setLayoutManager(new RecyclerScrollLayoutManager(getContext()));

            view.findViewById(R.id.etComment).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the add-comment sheet in the child fragment manager, passing the same
                    // ids and group this screen was built with.
                    AddCommentBottomSheet.newInstanceGroupsModule(module_id, idKey, idValue, group)
                            .show(getChildFragmentManager(), "ADD_COMMENT");
                }
            });
        }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getComments();
        updateFollowSwitch(requireView());
        // Besides the first load above, the callback registered here reloads the comments and
        // rebuilds the follow switch; ViewHelper decides when it fires.
        ViewHelper.addWindowFocusReloadObserver(view, () -> {
            getComments();
            updateFollowSwitch(view);
        });
    }

    private void getComments() {
        // Stops work once the fragment is detached or being removed, since the loader and views
        // need a live fragment.
        if (!isFragmentUIActive()) return;

        new VolleyFeedLoader(this, getContext()).getComments(module_id, idKey, idValue);

        // Skip getting followers when requesting comments for birthdays
        if (!idKey.equalsIgnoreCase("birthdays")) {
            // The birthdays check here ignores case, while updateFollowSwitch compares idKey
            // exactly.
            new VolleyFeedLoader(this, getContext()).getFollowers(idKey, idValue);
        }
    }

    public void onCommentsResult(List<Comment> comments) {
        // True when the new list is longer than the old one, for example 4 comments before and 5
        // now; 5 and 5 gives false. On the first load 0 grows to n, but the adapter is still null
        // then, so no scroll follows.
        boolean firstItemRecentlyAdded = this.comments != null && this.comments.size() < comments.size();

        // swipeRefreshLayout is only assigned when both ids were present in onCreateView.
        swipeRefreshLayout.setRefreshing(false);
        this.comments.clear();
        this.comments.addAll(comments);

        updateListView(firstItemRecentlyAdded);
    }

    /**
     * Replaces the loading state with the failed-status text; the existing comment list is left as
     * it was.
     */
    public void onRequestFailed() {
        loadingViewHelper.noResults();
        loadingViewHelper.setText(R.string.common_status_failed);
    }

    /**
     * An empty list shows the empty-state text and icon; otherwise the list is shown, the adapter
     * is created or updated, and a pending highlight is resolved.
     */
    private void updateListView(boolean firstItemRecentlyReplied) {
        if (!isFragmentUIActive()) return;

        if (this.comments.size() == 0) {
            loadingViewHelper.noResults();
            loadingViewHelper.setText(R.string.common_comments_empty_text);
            loadingViewHelper.setIcon("FAS_f075");
            loadingViewHelper.show();
        } else {
            loadingViewHelper.hide();

            // The first non-empty result builds the adapter and attaches it; later results only
            // hand it the refreshed list.
            if (commentsAdapter == null) {
                commentsAdapter = new CommentsAdapter(this, highlightCommentId, idKey, idValue);
                commentsAdapter.setComments(this.comments);
                commentsAdapter.setOnCommentLongClickListener((view, comment) -> {
                    // Flashes the pressed row grey, then restores white after 300 ms; the Timer
                    // runs off the main thread, so the colour change is posted back with
                    // runOnUiThread.
                    view.setBackgroundColor(getResources().getColor(R.color.bg_label_light_gray_alpha));

                    if(getActivity() != null) {
                        getActivity().getWindow().getDecorView().post(() -> {
                            new Timer().schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // The fragment may have left the screen during the 300 ms
                                    // wait, so the reset is skipped then.
                                    if (!isFragmentUIActive() || getActivity() == null) return;

                                    getActivity().runOnUiThread(() ->
                                            view.setBackgroundColor(getResources().getColor(R.color.white))
                                    );
                                }
                            }, 300);
                        });
                    }

                    showCommentDialog(comment);
                });

                listView.setAdapter(commentsAdapter);
            } else {
                commentsAdapter.setComments(this.comments);
                if (firstItemRecentlyReplied) {
                    // Scrolls to the end by passing the item count rather than the last index, for
                    // example position 5 for five comments.
                    listView.smoothScrollToPosition(commentsAdapter.getItemCount());
                }
            }

            // Scroll to and highlight comment if highlightCommentId is submitted
            if (highlightCommentId != null) {
                // Linear search for the first comment whose id matches, ignoring case; stays null
                // when none does.
                Integer highlightCommentIndex = null;

                for (int i = 0; i < commentsAdapter.getItemCount(); i++) {
                    Comment comment = commentsAdapter.getComment(i);
                    if (comment != null && highlightCommentId.equalsIgnoreCase(comment.get_id())) {
                        highlightCommentIndex = i;
                        break;
                    }
                }

                if (highlightCommentIndex != null) {
                    listView.scrollToPosition(highlightCommentIndex);
                    // Cleared only when the comment was found; if the list does not contain it
                    // yet, the next load tries again.
                    highlightCommentId = null;
                }
            }
        }
    }

    /**
     * After a delete the list is reloaded, and the item id, the module id and the "OVERVIEW"
     * module type are all marked in DataController for updating.
     */
    public void onCommentDeletedResult() {
        getComments();
        UtilAnalytics.logEvent(getContext(), "Comment Removed");
        ToastHelper.showSocieToast(getContext(), R.string.common_removed);

        DataController.getInstance().setObjectIdToUpdate(idValue);
        DataController.getInstance().setObjectIdToUpdate(module_id);
        DataController.getInstance().setModuleTypeToUpdate("OVERVIEW");
    }

    // ======================
    // Dialogs
    // ======================

    private void showCommentDialog(final Comment comment) {
        // Without a context no strings or colours can be read, so no sheet is shown.
        if (getContext() == null) return;

        final GenericBottomSheet genericBottomSheet = new GenericBottomSheet(requireContext());

        BottomSheetOption optionViewProfile = new BottomSheetOption();
        optionViewProfile.setLabel(getString(R.string.common_view_profile));
        optionViewProfile.setLabelTextColor(
                getResources().getColor(R.color.txtPrimary)
        );
        optionViewProfile.setIcon(getString(R.string.fa_user));
        optionViewProfile.setIconTextColor(getResources().getColor(R.color.txtBlue));
        optionViewProfile.setIconBackgroundResource(R.drawable.bg_rounded_blue_alpha);
        optionViewProfile.setOnClickListener(view -> {
            genericBottomSheet.dismiss();
            // Dismisses first, then opens the profile of the comment's author.
            openMembership(comment.appendedMembership);
        });

        BottomSheetOption optionCopyText = new BottomSheetOption();
        optionCopyText.setLabel(getString(R.string.common_copy_text));
        optionCopyText.setLabelTextColor(
                getResources().getColor(R.color.txtPrimary)
        );
        optionCopyText.setIcon(getString(R.string.fa_copy));
        optionCopyText.setIconTextColor(getResources().getColor(R.color.txtBlue));
        optionCopyText.setIconBackgroundResource(R.drawable.bg_rounded_blue_alpha);
        optionCopyText.setOnClickListener(view -> {
            genericBottomSheet.dismiss();

            if (getContext() != null) {
                // The body is rendered with its mentions through TagHelper, and toString keeps
                // only the plain text for the clipboard.
                CharSequence replaceTextWithTags =
                        TagHelper.getTextWithTagSpans(getContext(), comment.body, comment.mentionedMemberships);
                ClipboardHelper.copyToClipBoard(getContext(), replaceTextWithTags.toString());
            }
        });

        BottomSheetOption optionViewEmojis = new BottomSheetOption();
        optionViewEmojis.setLabel(getString(R.string.common_emojis_view));
        optionViewEmojis.setLabelTextColor(
                getResources().getColor(R.color.txtPrimary)
        );
        optionViewEmojis.setIcon(getString(R.string.fa_smile_o));
        optionViewEmojis.setIconTextColor(getResources().getColor(R.color.txtBlue));
        optionViewEmojis.setIconBackgroundResource(R.drawable.bg_rounded_blue_alpha);
        optionViewEmojis.setOnClickListener(view -> {
            genericBottomSheet.dismiss();

            // Navigates to the comments_fragment destination with idKey "comments" and the
            // comment's own id as idValue.
            Bundle args = new Bundle();
            args.putString("module_id", module_id);
            args.putString("idKey", "comments");
            args.putString("idValue", comment.get_id());
            NavigationHelper.navigate(getContext(), R.id.comments_fragment, args);
        });

        BottomSheetOption optionEdit = new BottomSheetOption();
        optionEdit.setLabel(getString(R.string.common_edit));
        optionEdit.setLabelTextColor(
                getResources().getColor(R.color.txtPrimary)
        );
        optionEdit.setIcon(getString(R.string.fa_edit));
        optionEdit.setIconTextColor(getResources().getColor(R.color.txtBlue));
        optionEdit.setIconBackgroundResource(R.drawable.bg_rounded_blue_alpha);
        optionEdit.setOnClickListener(view -> {
            genericBottomSheet.dismiss();
            // Same sheet as adding, but passing the comment id and tagged "EDIT_COMMENT".
            AddCommentBottomSheet.newInstanceGroupsModule(module_id, idKey, idValue, comment.get_id(), group)
                    .show(getChildFragmentManager(), "EDIT_COMMENT");
        });

        BottomSheetOption optionRemove = new BottomSheetOption();
        optionRemove.setLabel(getString(R.string.common_remove));
        optionRemove.setLabelTextColor(
            getResources().getColor(R.color.txtRed)
        );
        optionRemove.setIcon(getString(R.string.fa_trash_alt));
        optionRemove.setIconTextColor(getResources().getColor(R.color.txtRed));
        optionRemove.setIconBackgroundResource(R.drawable.bg_rounded_red_alpha);
        optionRemove.setOnClickListener(view -> {
            genericBottomSheet.dismiss();
            // Removing goes through the confirmation dialog; nothing is deleted from this click
            // alone.
            dialogConfirm(comment.get_id());
        });

        BottomSheetOption optionReport = new BottomSheetOption();
        optionReport.setLabel(getString(R.string.common_report));
        optionReport.setLabelTextColor(
                getResources().getColor(R.color.txtPrimary)
        );
        optionReport.setIcon(getString(R.string.fa_flag));
        optionReport.setIconTextColor(getResources().getColor(R.color.txtBlue));
        optionReport.setIconBackgroundResource(R.drawable.bg_rounded_blue_alpha);
        optionReport.setOnClickListener(view -> {
            genericBottomSheet.dismiss();

            // Report uses idKey "comment_id", unlike the "comments" key used for emojis.
            Intent intent = new Intent(getContext(), ActTicket.class);
            intent.putExtra("module_id", module_id);
            intent.putExtra("idKey", "comment_id");
            intent.putExtra("idValue", comment.get_id());
            startActivity(intent);
        });

        Membership meMembership = DataController.getInstance().getMeMembership();
        // Options are added in a fixed order: profile, copy text when the body is non-empty,
        // emojis, edit, remove, report. For an admin viewing someone else's comment with text this
        // gives profile, copy, emojis, remove and report.
        ArrayList<nl.alvinor.socie.model.BottomSheetOption> bottomSheetOptions = new ArrayList<>();
        bottomSheetOptions.add(optionViewProfile);
        if (comment.body!=null && !comment.body.isEmpty()) bottomSheetOptions.add(optionCopyText);
        bottomSheetOptions.add(optionViewEmojis);

        // Edit appears only when the current membership id equals the comment's membership_id,
        // ignoring case; with no current membership neither edit nor remove is offered.
        if(meMembership != null && meMembership.get_id().equalsIgnoreCase(comment.membership_id)) {
            bottomSheetOptions.add(optionEdit);
        }

        // Remove appears for the author, or when SocieAuthHandler.hasRole returns true for the
        // comment's membership id, the current membership id and "admin".
        if(meMembership != null && (
                meMembership.get_id().equalsIgnoreCase(comment.membership_id)
                        || SocieAuthHandler.getInstance().hasRole(comment.membership_id, meMembership.get_id(), "admin")
        )){
            bottomSheetOptions.add(optionRemove);
        }

        bottomSheetOptions.add(optionReport);
        genericBottomSheet.setBottomSheetOptions(bottomSheetOptions);
        genericBottomSheet.show();
    }

    public void openMembership(AppendedMembership sender) {
        MembershipHelper.openMembership(getContext(), sender);
    }

    /**
     * Confirmation dialog when removing comment
     */
    private void dialogConfirm(final String comment_id) {
        if (getContext() == null) return;

        // The positive button's red colour can only be set after show, because AlertDialog creates
        // its buttons when shown.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.SocieDialog);
        builder.setTitle(R.string.moments_remove_comment);
        builder.setMessage(R.string.moments_remove_comment_confirm);

        // Positive
        builder.setPositiveButton(R.string.common_remove, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the delete request is sent here; the list refresh and toast happen in
                // onCommentDeletedResult.
                new VolleyFeedLoader(FragmentComments.this, getContext()).deleteComment(comment_id);
            }
        });

        // Cancel
        builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        // Show and get button
        if (!isFragmentUIActive()) return;
        // builder.show both displays the dialog and returns it, which is what makes getButton
        // non-null on the next line.
        AlertDialog alert = builder.show();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.txtRed));
    }

    /**
     * A null or empty media list opens nothing; startIndex is passed on as is, and the list is
     * copied into a new ArrayList for the viewer.
     */
    public void openImageViewer(final List<KeyId> mediaKeyIds, int startIndex) {
        if (mediaKeyIds != null && !mediaKeyIds.isEmpty()) {
            MediaViewerFragment mediaViewerFragment = MediaViewerFragment.newInstance(new ArrayList<>(mediaKeyIds), startIndex);
            mediaViewerFragment.show(getChildFragmentManager(), "MEDIA_VIEWER");
        }
    }

    /**
     * Every comment held in the list at stop time is added to the viewed content, whether or not
     * it was scrolled into view.
     */
    @Override
    public void onStop() {
        super.onStop();

        // Mark comments as viewed
        if (comments != null) {
            for (Comment c : comments) {
                DataController.getInstance().addToViewedContent(c.get_id());
            }
        }
    }

    /**
     * Added, not detached and not being removed; guards callbacks that may arrive after the
     * fragment leaves the screen.
     */
    private boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }

    /**
     * Builds a new FollowViewHelper on each call; for birthdays the key sent is
     * "birthdayMembership_id" instead of idKey, and the type is always "COMMENT".
     */
    private void updateFollowSwitch(View view) {
        Switch switchFollow = view.findViewById(R.id.switchFollow);

        FollowViewHelper followViewHelper = new FollowViewHelper();

        // Check if switch is tied to birthday
        if ("birthdays".equals(idKey)) {
            followViewHelper.init(getContext(), switchFollow, module_id, "birthdayMembership_id", idValue, "COMMENT");
        } else {
            followViewHelper.init(getContext(), switchFollow, module_id, idKey, idValue, "COMMENT");
        }
    }
}
