/*
 * Supplies a ViewPager2 with one TennisCourtsFragment page per date, each set to
 * reservation-creation mode. Dates and players sit in lists that the caller replaces. When a page
 * is created, it receives the module, its date and the players list in its arguments. getItemId
 * and containsItem key pages by date, so the pager can tell which stored fragments still match the
 * data.
 */
package nl.alvinor.socie.module.allunited.courts.new_reservation.court_time;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.Collection;

import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.module.allunited.courts.tennis_courts.TennisCourtsFragment;

import org.joda.time.LocalDate;

public class TennisDaysAdapter extends FragmentStateAdapter {

    private final ArrayList<LocalDate> dates = new ArrayList<>();
    private final ArrayList<AppendedMembership> players = new ArrayList<>();
    private final nl.alvinor.socie.model.Module module;

    public TennisDaysAdapter(@NonNull Fragment fragment, nl.alvinor.socie.model.Module module) {
        super(fragment);

        this.module = module;
    }

    public void setDates(Collection<LocalDate> dateCollection) {
        dates.clear();
        dates.addAll(dateCollection);

        notifyDataSetChanged();
    }

    /**
     * Unlike setDates, this does not notify the pager. Players reach only fragments created after
     * this call, because the bundle is built in createFragment.
     */
    public void setPlayers(Collection<AppendedMembership> players) {
        this.players.clear();
        this.players.addAll(players);
    }

    public String getTabName(Context context, int position) {
        // The tab title is the capitalised weekday of the date at this position.
        return String.valueOf(StringHelper.capitalize(DateHelper.getDayOfWeek(context, dates.get(position))));
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        LocalDate date = dates.get(position);

        Bundle bundle = new Bundle();
        bundle.putSerializable("module", module);
        bundle.putSerializable("date", date);
        bundle.putSerializable("players", players);

        TennisCourtsFragment tennisCourtsFragment = new TennisCourtsFragment();
        tennisCourtsFragment.setIsCreatingReservation(true);
        tennisCourtsFragment.setArguments(bundle);

        return tennisCourtsFragment;
    }

    @Override
    public int getItemCount() {
        return dates.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the date's hashCode, so a page's id stays tied to its date and not its
        // position when the dates are replaced. containsItem must use the same mapping, or
        // ViewPager2 would drop or keep the wrong saved fragments.
        return dates.get(position).hashCode();
    }

    @Override
    public boolean containsItem(long itemId) {
        for (LocalDate date : dates) {
            if (date.hashCode() == itemId) {
                return true;
            }
        }
        return false;
    }
}
