/*
 * A header row that shows a group through a GroupView and opens that group when the row is tapped.
 */
package nl.alvinor.socie.module.groups.manage_group;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.module.groups.GroupView;

public class MemberRequestsGroupHeaderView extends FrameLayout implements View.OnClickListener {

    /**
     * Null until setGroup runs, so taps before then do nothing.
     */
    private AppendedGroup group;

    public MemberRequestsGroupHeaderView(@NonNull Context context) {
        super(context);
        inflate(context, R.layout.member_requests_group_header_view, this);

        setOnClickListener(this);
    }

    public void setGroup(AppendedGroup group) {
        this.group = group;

        GroupView groupView = findViewById(R.id.group_view);
        groupView.setGroup(group);
    }

    @Override
    public void onClick(View view) {
        if (group != null) {
            GroupHelper.openGroup(getContext(), group);
        }
    }
}
