/*
 * Builds and shows a bottom sheet of actions for one moment: copy text, pin or unpin, edit, remove
 * and report. show() builds the option list each time it runs, based on the moment's body, the
 * canUserPin flag, whether the current membership wrote the moment, the group's archive state and
 * the admin role, then hands the list to GenericBottomSheet. Remove goes through a confirmation
 * dialog and VolleyFeedLoader, then tells the child fragments of MainActivity's selected fragment
 * to drop the moment. Pin sends the opposite pin state and marks ids in DataController for
 * refresh. setCanUserPin must be called before show() for the pin option to appear, and every
 * dismiss() notifies the optional close listener.
 */
package nl.alvinor.socie.module.sharemoment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.ActTicket;
import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.ClipboardHelper;
import nl.alvinor.socie.helper.SnackbarHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.BottomSheetOption;
import nl.alvinor.socie.model.DocumentState;
import nl.alvinor.socie.model.ModuleType;
import nl.alvinor.socie.model.Moment;
import nl.alvinor.socie.module.groups.GroupsModuleFragment;
import nl.alvinor.socie.module.groups.group_timeline.GroupTimelineFragment;
import nl.alvinor.socie.module.sharemoment.tags.TagHelper;
import nl.alvinor.socie.util.Util;

public class WidgetShareMomentBottomSheet extends GenericBottomSheet {
    /**
     * The moment every option acts on; its module_id and id address the server calls and the
     * report ticket.
     */
    private final Moment moment;
    /**
     * Null when the sheet is opened outside a group; when set it hides Edit for archived groups,
     * is marked for refresh after pinning and selects the group variant of the edit sheet.
     */
    private final AppendedGroup group;
    private OnCloseListener onCloseListener;
    /**
     * Defaults to false and is read only while show() builds the options, so changing it after
     * show() has no effect until the next show().
     */
    private boolean canUserPin;

    public WidgetShareMomentBottomSheet(Context context, Moment moment) {
        // Delegates with a null group, so no archive check applies and editing opens the non-group
        // edit sheet.
        this(context, moment, null);
    }

    public WidgetShareMomentBottomSheet(Context context, Moment moment, AppendedGroup group) {
        super(context);
        this.moment = moment;
        this.group = group;
    }

    /**
     * Only the positive button sends the delete request; the negative button does nothing beyond
     * closing the dialog. The sheet itself is dismissed right after this dialog opens, so the
     * dialog and its callback outlive the sheet.
     */
    private void showDialogDelete(Moment moment) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.SocieDialog);
        builder.setTitle(R.string.moments_remove_post);
        builder.setMessage(R.string.moments_remove_post_confirm);
        builder.setPositiveButton(R.string.common_remove, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                VolleyFeedLoader.SocieVolleyFeedListener volleyFeedListener = new VolleyFeedLoader.SocieVolleyFeedListener<Void>(getContext()) {
                    @Override
                    public void onResponse(Void response) {
                        // On success the user sees a snackbar, the overview module is flagged for
                        // reload, and the moment is removed from the lists already on screen, so
                        // no refetch is needed to hide it.
                        SnackbarHelper.showSocieSuccessSnackbar(WidgetShareMomentBottomSheet.this.getContext(), R.string.common_removed);
                        DataController.getInstance().setModuleTypeToUpdate(ModuleType.OVERVIEW.name());
                        removeMomentInFragment(moment.get_id());
                    }
                };
                VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(volleyFeedListener, getContext());
                // The delete is addressed by both the owning module id and the moment id.
                volleyFeedLoader.deleteMoment(moment.module_id, moment.get_id());
            }
        });
        builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Does nothing unless the context resolves to MainActivity. It checks only the direct children
     * of the selected fragment's child fragment manager, and only three fragment types react, each
     * removing by id. Any other child is skipped.
     */
    private void removeMomentInFragment(String momentId) {
        Activity activity = Util.getActivityByContext(getContext());
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            Fragment fragment = mainActivity.getSelectedFragment();
            List<Fragment> fragmentList = fragment.getChildFragmentManager().getFragments();
            for (Fragment f : fragmentList) {
                if (f instanceof FragmentShareMoment) {
                    ((FragmentShareMoment) f).onMomentRemoved(momentId);
                } else if (f instanceof GroupsModuleFragment) {
                    ((GroupsModuleFragment) f).removeMoment(momentId);
                } else if (f instanceof GroupTimelineFragment) {
                    ((GroupTimelineFragment) f).removeMoment(momentId);
                }
            }
        }
    }

    @Override
    public void show() {
        final Context context = getContext();
        final ArrayList<BottomSheetOption> options = new ArrayList<>();

        // TextUtils.isEmpty treats both null and "" as empty, so moments with only media get no
        // Copy option.
        if (!TextUtils.isEmpty(moment.body)) {
            BottomSheetOption optionCopy = new BottomSheetOption();
            optionCopy.setLabel(context.getString(R.string.common_copy_text));
            optionCopy.setLabelTextColor(context.getResources().getColor(R.color.txtPrimary));
            optionCopy.setIcon(context.getString(R.string.fa_copy));
            optionCopy.setIconTextColor(context.getResources().getColor(R.color.btnBottomText));
            optionCopy.setIconBackgroundResource(R.drawable.bg_rounded_blue_alpha_large_radius);

            optionCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The body is first rendered with the mentioned memberships as tag spans, then
                    // toString() drops the spans, so the clipboard gets plain text with the
                    // mentions resolved.
                    CharSequence text = TagHelper.getTextWithTagSpans(getContext(), moment.body, moment.mentionedMemberships);
                    ClipboardHelper.copyToClipBoard(context, text.toString());
                    dismiss();
                }
            });

            options.add(optionCopy);
        }

        if (canUserPin) {
            // The label reflects the current state: a pinned moment offers unpin, an unpinned one
            // offers pin.
            int stringResource = moment.isPinned ? R.string.moments_unpin_message : R.string.moments_pin_message;

            BottomSheetOption optionPin = new BottomSheetOption();
            optionPin.setIcon(getContext(), R.string.fa_thumbtack);
            optionPin.setLabel(getContext(), stringResource);
            optionPin.setOnClickListener(v -> {
                VolleyFeedLoader.SocieVolleyFeedListener volleyFeedListener = new VolleyFeedLoader.SocieVolleyFeedListener<Void>() {
                    @Override
                    public void onResponse(Void response) {
                        SnackbarHelper.showSocieSuccessSnackbar(WidgetShareMomentBottomSheet.this.getContext(), R.string.common_saved);
                        // The module, the overview and, for group moments, the group are all
                        // flagged in DataController so each screen showing the moment can reload
                        // its pin state.
                        DataController.getInstance().setObjectIdToUpdate(moment.module_id);
                        DataController.getInstance().setModuleTypeToUpdate(ModuleType.OVERVIEW.name());
                        if (group != null) {
                            DataController.getInstance().setObjectIdToUpdate(group._id);
                        }
                        // Unlike the other options, this one dismisses the sheet only inside the
                        // success callback.
                        dismiss();
                    }
                };
                VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(volleyFeedListener, getContext());
                // The request sends the inverse of isPinned. The local moment object is not
                // changed here.
                volleyFeedLoader.pinMoment(moment.module_id, moment.get_id(), !moment.isPinned);
            });
            options.add(optionPin);
        }

        String meMembershipId = DataController.getInstance().getMeMembership().get_id();
        // A moment with no membership id never counts as the user's own, even if the current
        // membership id is also empty.
        boolean isMyMoment = !TextUtils.isEmpty(moment.membership_id) && moment.membership_id.equals(meMembershipId);
        // An archived group blocks editing only. Removal below does not check the archive state.
        boolean isGroupArchived = group != null && group.state == DocumentState.ARCHIVED;
        if (isMyMoment && !isGroupArchived) {
            BottomSheetOption optionEdit = new BottomSheetOption();
            optionEdit.setLabel(context.getString(R.string.common_edit));
            optionEdit.setLabelTextColor(context.getResources().getColor(R.color.txtPrimary));
            optionEdit.setIcon(context.getString(R.string.fa_edit));
            optionEdit.setIconTextColor(context.getResources().getColor(R.color.btnBottomText));
            optionEdit.setIconBackgroundResource(R.drawable.bg_rounded_blue_alpha_large_radius);

            optionEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onEditClicked();
                    dismiss();
                }
            });

            options.add(optionEdit);
        }

        // Remove is offered to the author or to a member with the "admin" role in the moment's
        // community, so admins can delete other members' moments.
        if (isMyMoment || SocieAuthHandler.getInstance().hasRole(moment.community_id, meMembershipId, "admin")) {
            BottomSheetOption optionDelete = new BottomSheetOption();
            optionDelete.setLabel(context.getString(R.string.common_remove));
            optionDelete.setLabelTextColor(context.getResources().getColor(R.color.txtRed));
            optionDelete.setIcon(context.getString(R.string.fa_thrash_alt));
            optionDelete.setIconTextColor(context.getResources().getColor(R.color.txtRed));
            optionDelete.setIconBackgroundResource(R.drawable.bg_rounded_red_alpha_large_radius);

            optionDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDialogDelete(moment);
                    // Dismissing right after opening the dialog fires the close listener before
                    // the user has confirmed or cancelled the removal.
                    dismiss();
                }
            });

            options.add(optionDelete);
        }

        BottomSheetOption optionReport = new BottomSheetOption();
        optionReport.setLabel(context.getString(R.string.common_report));
        optionReport.setLabelTextColor(context.getResources().getColor(R.color.txtPrimary));
        optionReport.setIcon(context.getString(R.string.fa_flag));
        optionReport.setIconTextColor(context.getResources().getColor(R.color.btnBottomText));
        optionReport.setIconBackgroundResource(R.drawable.bg_rounded_blue_alpha_large_radius);

        optionReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onReportClicked();
                dismiss();
            }
        });

        options.add(optionReport);

        // The options must be set before super.show() so that the parent renders this list.
        setBottomSheetOptions(options);

        super.show();
    }

    /**
     * Opens ActTicket with the module id plus a key/value pair that names the id field
     * ("moment_id") and its value, so the ticket screen can report this moment.
     */
    private void onReportClicked() {
        Context context = getContext();
        Intent intent = new Intent(context, ActTicket.class);
        Bundle bundle = new Bundle();
        bundle.putString("module_id", moment.module_id);
        bundle.putString("idKey", "moment_id");
        bundle.putString("idValue", moment.get_id());
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Group moments open the group-module variant of the edit sheet, which also receives the
     * group. If the context does not resolve to a FragmentActivity, nothing is shown.
     */
    private void onEditClicked() {
        AddMomentBottomSheet bottomSheetDialogFragment;
        if (group != null) {
            bottomSheetDialogFragment = AddMomentBottomSheet.newInstanceGroupsModule(moment.module_id, moment.get_id(), group);
        } else {
            bottomSheetDialogFragment = AddMomentBottomSheet.newInstance(moment.module_id, moment.get_id());
        }
        Activity activity = Util.getActivityByContext(getContext());
        if (activity instanceof FragmentActivity) {
            bottomSheetDialogFragment.show(((FragmentActivity) activity).getSupportFragmentManager(), "EDIT_MOMENT");
        }
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    /**
     * super.dismiss() runs first, so the listener sees a closed sheet. This fires on every
     * dismiss, including those triggered by the option handlers.
     */
    @Override
    public void dismiss() {
        super.dismiss();

        if (onCloseListener != null) {
            onCloseListener.onClose();
        }
    }

    public void setCanUserPin(boolean canUserPin) {
        this.canUserPin = canUserPin;
    }

    /**
     * Single-method callback run after every dismiss() of this sheet.
     */
    public interface OnCloseListener {
        void onClose();
    }
}
