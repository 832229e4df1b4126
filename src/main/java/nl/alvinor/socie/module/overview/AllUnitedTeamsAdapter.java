/*
 * Gives a ViewPager2 one AllUnitedTeamFragment per team. setTeams copies the array and refreshes
 * the pages. Item ids come from each team's hashCode, and containsItem scans the same array so the
 * pager can tell which saved fragments still match a current team.
 */
package nl.alvinor.socie.module.overview;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import nl.alvinor.socie.model.AllUnitedTeam;

/**
 * {@link FragmentStateAdapter} to be used in combination with a {@link androidx.viewpager2.widget.ViewPager2}
 */
public class AllUnitedTeamsAdapter extends FragmentStateAdapter {

    /**
     * Starts empty so the item count is zero until setTeams is called.
     */
    private AllUnitedTeam[] teams = new AllUnitedTeam[0];

    public AllUnitedTeamsAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    public void setTeams(@NonNull AllUnitedTeam... teams) {
        // Cloning the array means later writes to the caller's array do not change the pages.
        this.teams = teams.clone();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        AllUnitedTeam team = teams[position];
        return AllUnitedTeamFragment.newInstance(team);
    }

    @Override
    public int getItemCount() {
        return teams.length;
    }

    @Override
    public long getItemId(int position) {
        // getItemId and containsItem must agree, so both use the team's hashCode.
        return teams[position].hashCode();
    }

    @Override
    public boolean containsItem(long itemId) {
        // Linear scan over the current teams; any team with a matching hash counts as present.
        for(AllUnitedTeam team : teams) {
            if(team.hashCode() == itemId) {
                return true;
            }
        }
        return false;
    }
}
