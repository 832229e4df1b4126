/*
 * Hosts the verification flow: it makes sure a NavHostFragment sits in the container, registers
 * SocieFragmentNavigator on its controller, and adds VerificationRequiredFragment to the inflated
 * app graph as its start destination, with the intent's extras as that screen's arguments. The
 * result stays RESULT_CANCELED unless a later step sets another one. The cancel button finishes
 * with that result, and setCancelEnabled lets the steps lock it.
 */
package nl.alvinor.socie.module.login.verification;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.FragmentNavigator;
import androidx.navigation.fragment.NavHostFragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.module.menu.SocieFragmentNavigator;

public class VerificationRequiredActivity extends AppCompatActivity {

    private View cancelButton;

    public VerificationRequiredActivity() {
        super(R.layout.verification_required_activity);
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so leaving by the back button or by any path that sets no result reports a
        // cancel.
        setResult(RESULT_CANCELED);

        cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });

        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container_view);
        // After recreation the fragment manager restores the host, so one is created only when
        // absent; commitNow makes it usable for getNavController right away.
        if (navHostFragment == null) {
            navHostFragment = new NavHostFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container_view, navHostFragment)
                    .setPrimaryNavigationFragment(navHostFragment)
                    .commitNow();
        }

        NavController navController = navHostFragment.getNavController();
        // Registered before the graph is inflated and set, so its destinations are built with this
        // navigator.
        navController.getNavigatorProvider().addNavigator(new SocieFragmentNavigator(this, navHostFragment.getChildFragmentManager(), R.id.fragment_container_view));

        // The verification screen starts the graph, from which it continues to the next steps
        NavGraph navGraph = navController.getNavInflater().inflate(R.navigation.navigation);
        // The verification screen is built in code and added to the inflated graph; making it the
        // start destination makes it the first screen shown.
        FragmentNavigator.Destination verificationRequiredDestination = new FragmentNavigator.Destination(navController.getNavigatorProvider());
        verificationRequiredDestination.setId(R.id.verification_required_fragment);
        verificationRequiredDestination.setClassName(VerificationRequiredFragment.class.getName());
        navGraph.addDestination(verificationRequiredDestination);
        navGraph.setStartDestination(R.id.verification_required_fragment);
        // The intent's extras become the start destination's arguments.
        navController.setGraph(navGraph, getIntent().getExtras());
    }

    /**
     * Enables or disables cancelling, e.g. while the verification is being checked.
     */
    public void setCancelEnabled(boolean enabled) {
        // cancelButton is assigned in onCreate, so this may only be called after it.
        cancelButton.setEnabled(enabled);
    }
}
