/*
 * Shows a navigation graph full screen, starting at a destination the launching intent may choose.
 * onCreate finds or creates the NavHostFragment in the container, adds a custom fragment navigator
 * to its controller, then inflates the graph, sets its start destination and hands it the intent
 * extras. Callers reach the controller through getNavController.
 */
package nl.alvinor.socie;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.NavHostFragment;

import nl.alvinor.socie.module.menu.SocieFragmentNavigator;

public class FullScreenFragmentActivity extends AppCompatActivity {

    private static final String START_DESTINATION_EXTRA_NAME = "start_destination";

    private NavController navController;

    public FullScreenFragmentActivity() {
        super(R.layout.full_screen_fragment_activity);
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the fragment manager restores the host, so a new one is added only when
        // none is found; commitNow attaches it before its controller is read.
        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container_view);
        if (navHostFragment == null) {
            navHostFragment = new NavHostFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container_view, navHostFragment)
                    .setPrimaryNavigationFragment(navHostFragment)
                    .commitNow();
        }

        navController = navHostFragment.getNavController();
        // Added before setGraph, which navigates to the start destination.
        navController.getNavigatorProvider().addNavigator(new SocieFragmentNavigator(this, navHostFragment.getChildFragmentManager(), R.id.fragment_container_view));

        NavGraph navGraph = navController.getNavInflater().inflate(R.navigation.navigation);
        // Without the extra, the graph keeps its own start destination.
        navGraph.setStartDestination(getIntent().getIntExtra(START_DESTINATION_EXTRA_NAME, navGraph.getStartDestination()));
        navController.setGraph(navGraph, getIntent().getExtras());
    }

    public NavController getNavController() {
        return navController;
    }
}
