/*
 * Shows a colored swatch for one court slot key and, when tapped, asks the enclosing
 * TennisCourtsFragment to select that key. setSlotKey stores the key and tints the background from
 * the key's color string through ColorHelper. onClick finds the fragment by walking up from this
 * view and only acts once a key with an md5slotkey has been set.
 */
package nl.alvinor.socie.module.allunited.courts.tennis_courts;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.model.tennis.TennisCourtSlotKey;

public class SlotKeyView extends FrameLayout implements View.OnClickListener {

    private TennisCourtSlotKey tennisCourtSlotKey;

    public SlotKeyView(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public TennisCourtSlotKey getTennisCourtSlotKey() {
        return tennisCourtSlotKey;
    }

    public void setSlotKey(TennisCourtSlotKey tennisCourtSlotKey) {
        this.tennisCourtSlotKey = tennisCourtSlotKey;
        // The key must be non-null here, since its color is read at once and passed to ColorHelper
        // with alpha 59.
        setBackgroundColor(ColorHelper.applyAlpha(ColorHelper.parseColor(tennisCourtSlotKey.color), 59));
    }

    private TennisCourtsFragment getTennisCourtsFragment() {
        Fragment fragment = FragmentManager.findFragment(this);
        // Returns null when the view is hosted in any other fragment, so onClick can skip the
        // selection.
        if (fragment instanceof TennisCourtsFragment) {
            return (TennisCourtsFragment) fragment;
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        TennisCourtsFragment fragment = getTennisCourtsFragment();
        // Taps are ignored until a key with an md5slotkey is set, or when the fragment is not a
        // TennisCourtsFragment.
        if (fragment != null && tennisCourtSlotKey != null && tennisCourtSlotKey.md5slotkey != null) {
            fragment.setSelectedSlotKey(tennisCourtSlotKey);
        }
    }
}
