/*
 * Plain data for one action tile: its label, icon text and click handler.
 */
package nl.alvinor.socie.module.groups.overview_widgets;

import android.view.View;

public class PrimaryGroupsButton {
    public String text = "";
    public String icon = "";
    public View.OnClickListener onClickListener;
}
