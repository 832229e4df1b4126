/*
 * Shows one tennis player, given by the "tennisBondsnummer" argument, by hosting a FragmentKnltb
 * child built with that number, and lets the user star the player. The toolbar star items,
 * onResume's favorite lookup and the three favorite result methods keep favorite_id and the star
 * visibility in step, as on the club screen. The favorite requests are keyed by the player number
 * alone.
 */
package nl.alvinor.socie.act_tennis;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.FragmentKnltb;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Favorite;
import nl.alvinor.socie.util.UtilAnalytics;

public class KnltbPlayerFragment extends Fragment {

    private Toolbar toolbar;

    /**
     * Taken from the arguments; it is used for the child fragment and for every favorite request,
     * and stays null when no arguments are given.
     */
    private String tennisBondsnummer;
    private String favorite_id;

    public KnltbPlayerFragment() {
        super(R.layout.activity_knltb_player);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = view.findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar, getString(R.string.common_player));
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    // Unlike the club screen, there is no loaded-data guard here, since a favorite
                    // needs only the player number; the empty star is hidden so it can't be tapped
                    // twice before the result.
                    case R.id.action_star_empty:
                        toolbar.getMenu().findItem(R.id.action_star_empty).setVisible(false);
                        new VolleyFeedLoader(KnltbPlayerFragment.this, getContext()).setFavorite("tennisBondsnummer", tennisBondsnummer);
                        break;
                    case R.id.action_star:
                        toolbar.getMenu().findItem(R.id.action_star).setVisible(false);
                        new VolleyFeedLoader(KnltbPlayerFragment.this, getContext()).deleteFavorite(favorite_id);
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });

        if (getArguments() != null) {
            tennisBondsnummer = getArguments().getString("tennisBondsnummer");
        }

        // A child restored after recreation is kept; a new FragmentKnltb is added only when the
        // container is empty.
        if (getChildFragmentManager().findFragmentById(R.id.fragmentKnltbPlayer) == null) {
            FragmentKnltb fragmentKnltb = FragmentKnltb.newInstance(null, tennisBondsnummer);
            getChildFragmentManager().beginTransaction().add(R.id.fragmentKnltbPlayer, fragmentKnltb).commit();
        }

        UtilAnalytics.logScreen(getContext(), "KNLTB Player", null, null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs on every resume, so the star reflects any change made on other screens.
        new VolleyFeedLoader(this, getContext()).getFavorites("tennisBondsnummer", tennisBondsnummer);
    }

    public void requestFailed() {
        ToastHelper.showSocieToast(getContext(), R.string.common_request_failed);
    }

    /**
     * Uses the first favorite's id; a null or empty list shows the empty star.
     */
    public void onFavoritesResult(List<Favorite> favorites) {
        if (toolbar.getMenu() == null) return;

        if (favorites != null && favorites.size() > 0) {
            favorite_id = favorites.get(0).get_id();
            toolbar.getMenu().findItem(R.id.action_star).setVisible(true);
            toolbar.getMenu().findItem(R.id.action_star_empty).setVisible(false);
        } else {
            toolbar.getMenu().findItem(R.id.action_star).setVisible(false);
            toolbar.getMenu().findItem(R.id.action_star_empty).setVisible(true);
        }
    }

    public void onSetFavoriteResult(String _id) {
        favorite_id = _id;
        toolbar.getMenu().findItem(R.id.action_star).setVisible(true);
        toolbar.getMenu().findItem(R.id.action_star_empty).setVisible(false);
        // Sets DataController's cached favorite players to null after a favorite is added.
        DataController.getInstance().setKnltbFavoritePlayers(null);

        UtilAnalytics.logEvent(getContext(), "Favorite KNLTB Player Added");
    }

    /**
     * The cached entry is removed by player number, so clearing favorite_id first has no effect on
     * it.
     */
    public void onDeleteFavoriteResult() {
        favorite_id = null;
        toolbar.getMenu().findItem(R.id.action_star).setVisible(false);
        toolbar.getMenu().findItem(R.id.action_star_empty).setVisible(true);
        DataController.getInstance().removeKnltbFavoritePlayer(tennisBondsnummer);

        UtilAnalytics.logEvent(getContext(), "Favorite KNLTB Player Removed");
    }

}
