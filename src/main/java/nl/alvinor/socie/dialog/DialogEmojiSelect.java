/*
 * Lets the user pick one emoji from a grid shown in an alert dialog and hands the pick to the
 * EmojiViewHelper given through setListener. The list always starts with the default set. When
 * DataController holds a community, one extra set of eight is appended, chosen by the community's
 * app type. Tapping a cell adds that emoji and closes the dialog, while the close button closes it
 * without a pick.
 */
package nl.alvinor.socie.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterEmojiButton;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.EmojiViewHelper;
import nl.alvinor.socie.util.Util;

public class DialogEmojiSelect extends DialogFragment {

    /**
     * The six arrays feed the grid; EMOJI_DEFAULT has 24 entries and every other array has 8, so
     * the grid shows 24 cells with no community and 32 with one.
     */
    private static final String[] EMOJI_DEFAULT = new String[]{"\uD83D\uDE00","\uD83D\uDE02","\uD83D\uDE09","\uD83D\uDE0A","\uD83D\uDE34","\uD83D\uDE2E","\uD83D\uDE0F","\uD83D\uDE0D","\uD83D\uDE18","\uD83D\uDE2D","\uD83D\uDE31","\uD83D\uDE21","\uD83D\uDC4D","\uD83D\uDC4E","\u2764\uFE0F","\uD83D\uDE2C","\uD83C\uDF82","\uD83C\uDF89","\uD83D\uDE48","\uD83D\uDE0E","\uD83D\uDCAF","\uD83D\uDC4C","\uD83D\uDCAA","\uD83D\uDD25"};
    private static final String[] EMOJI_SOCIE = new String[]{"\uD83C\uDF7B","\uD83E\uDD42","\uD83D\uDC4F","\uD83C\uDFB7","\uD83D\uDC40","\uD83D\uDCB0","\uD83C\uDFB5","\uD83D\uDCC4"};
    private static final String[] EMOJI_CHURCH = new String[]{"\uD83D\uDE4F","\u26EA\uFE0F","\uD83D\uDC50","\uD83D\uDC4F","\uD83D\uDE07","\uD83C\uDF77","\uD83C\uDF1E","\uD83C\uDF1D"};
    private static final String[] EMOJI_SPORT = new String[]{"\uD83C\uDF7B","\uD83E\uDD42","\uD83C\uDFBE","\u26BD\uFE0F","\uD83C\uDFD1","\uD83C\uDFC3\u200D\u2642\uFE0F","\uD83C\uDFC6","\uD83C\uDFC5"};
    private static final String[] EMOJI_SCHOOL = new String[]{"\u270F\uFE0F","\uD83D\uDCDA","\uD83D\uDC4F","\uD83C\uDFB7","\uD83D\uDC40","\uD83D\uDCB0","\uD83C\uDFB5","\uD83D\uDCC4"};
    private static final String[] EMOJI_MIDWIVES = new String[]{"\uD83D\uDC76","\uD83D\uDEBC","\uD83C\uDF7C","\uD83E\uDD30","\uD83E\uDD31","\uD83E\uDDF8","\uD83D\uDC68","\uD83D\uDC69"};

    /**
     * Receives the chosen emoji; it has to be set through setListener before the dialog is shown,
     * since the item click handler calls it without a null check.
     */
    private EmojiViewHelper emojiViewHelper;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_emoji_select, null);

        // Copied into an ArrayList because the list from Arrays.asList is fixed-size and the
        // addAll calls below would throw on it.
        List<String> emoji = new ArrayList<>(Arrays.asList(EMOJI_DEFAULT));
        if (DataController.getInstance().getCommunity() != null) {
            String appType = DataController.getInstance().getCommunity().getAppType();
            // The first matching branch wins: CHURCH is tested before the all-united check from
            // Util, which in turn comes before SCHOOLS and MIDWIVES, and any other type gets
            // EMOJI_SOCIE.
            if (appType.equalsIgnoreCase("CHURCH")) {
                emoji.addAll(Arrays.asList(EMOJI_CHURCH));
            } else if (Util.isAppTypeAllUnited(getContext())) {
                emoji.addAll(Arrays.asList(EMOJI_SPORT));
            } else if (appType.equalsIgnoreCase("SCHOOLS")) {
                emoji.addAll(Arrays.asList(EMOJI_SCHOOL));
            } else if (appType.equalsIgnoreCase("MIDWIVES")) {
                emoji.addAll(Arrays.asList(EMOJI_MIDWIVES));
            } else {
                emoji.addAll(Arrays.asList(EMOJI_SOCIE));
            }
        }

        GridView gridView = view.findViewById(R.id.gridView);
        gridView.setAdapter(new AdapterEmojiButton(getActivity(), emoji));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the item back from the adapter by position and casts it to String, so the
                // adapter must return the emoji text as its item.
                String selectedEmoji = (String) parent.getItemAtPosition(position);
                emojiViewHelper.addEmoji(selectedEmoji);
                // Dismissing right after the add limits each opening of the dialog to one pick.
                dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SocieDialog);
        builder.setView(view);

        builder.setNegativeButton(R.string.common_close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    public void setListener(EmojiViewHelper emojiViewHelper) {
        this.emojiViewHelper = emojiViewHelper;
    }

}
