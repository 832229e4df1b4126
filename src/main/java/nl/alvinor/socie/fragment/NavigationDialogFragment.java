/*
 * A full-screen bottom-sheet dialog that runs its own navigation graph in a child NavHostFragment,
 * under a toolbar. The left button navigates up and the right button cancels the sheet.
 * onViewCreated gets the NavController and registers a custom fragment navigator. A destination
 * listener then hides the left chevron on the start destination and asks two optional mediators
 * for the title and for per-destination toolbar changes. The graph setters act only once
 * navController exists, that is after onViewCreated; calls made earlier do nothing. Back presses
 * navigate up inside the graph and cancel the dialog when nothing is left to pop.
 */
package nl.alvinor.socie.fragment;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NavigationRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavGraph;
import androidx.navigation.NavInflater;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import nl.alvinor.socie.R;
import nl.alvinor.socie.module.members.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.module.menu.SocieFragmentNavigator;
import nl.alvinor.socie.widget.BottomSheetToolbar;

public class NavigationDialogFragment extends AbstractBottomSheetFullScreen {

    /**
     * Set in onViewCreated only when the child host fragment is found; it stays null otherwise,
     * and every use checks for null.
     */
    private NavController navController;

    /**
     * Optional hooks, read anew on each destination change, so they may be set before or after the
     * graph.
     */
    private TitleTextMediator titleTextMediator;
    private NavigationToolbarMediator navigationToolbarMediator;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The superclass view is discarded; only the navigation layout is returned.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.navigation_dialog_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        BottomSheetToolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setLeftTypeface(ResourcesCompat.getFont(view.getContext(), R.font.fontawesome_solid));
        // Navigates up within the dialog's own graph, not the host activity's.
        toolbar.setLeftOnClickListener((clickedView) -> {
            if (navController != null) {
                navController.navigateUp();
            }
        });

        toolbar.setRightText(R.string.common_cancel);
        toolbar.setRightTextColor(ContextCompat.getColorStateList(getContext(), R.color.text_selector));
        toolbar.setRightTypeface(Typeface.DEFAULT);
        toolbar.setRightOnClickListener((v) -> cancel());


        NavHostFragment navHostFragment = (NavHostFragment) getChildFragmentManager().findFragmentById(R.id.fragment_container_view);

        if (navHostFragment != null) {
            // The custom navigator is registered before any graph is set, so fragment destinations
            // in that graph use it.
            SocieFragmentNavigator fragmentNavigator = new SocieFragmentNavigator(getContext(), navHostFragment.getChildFragmentManager(), R.id.fragment_container_view);

            navController = navHostFragment.getNavController();
            navController.getNavigatorProvider().addNavigator(fragmentNavigator);
            navController.addOnDestinationChangedListener((controller, destination, arguments) -> {
                int startDestination;

                // getGraph() throws IllegalStateException while no graph is set; 0 then serves as
                // the start id, so no destination counts as the start.
                try {
                    startDestination = navController.getGraph().getStartDestination();
                } catch (IllegalStateException e) {
                    startDestination = 0;
                }

                // On the start destination the left button is disabled and emptied; on any other
                // it shows a chevron icon from the icon font.
                if (destination.getId() == startDestination) {
                    toolbar.setLeftEnabled(false);
                    toolbar.setLeftText(null);
                } else {
                    toolbar.setLeftEnabled(true);
                    toolbar.setLeftText(R.string.fa_chevron_left);
                }

                if (titleTextMediator != null) {
                    toolbar.setTitleText(titleTextMediator.getTitleText(destination));
                }

                if (navigationToolbarMediator != null) {
                    navigationToolbarMediator.onNavigate(destination.getId(), toolbar);
                }
            });
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // When navigateUp() returns false, the back stack is at the start destination, so back
        // cancels the dialog instead.
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext(), R.style.Redesign2020_BottomSheetDialogTheme) {
            @Override
            public void onBackPressed() {
                if (navController != null && !navController.navigateUp()) {
                    cancel();
                }
            }
        };

        // initialize the dialog
        initDialog(dialog);

        return dialog;
    }

    public void setNavigationGraph(@NavigationRes int graphResId) {
        setNavigationGraph(graphResId, null);
    }

    public void setNavigationGraph(@NavigationRes int graphResId, @Nullable Bundle startDestinationArgs) {
        // Before onViewCreated, navController is null and the graph is silently not set.
        if (navController != null) {
            navController.setGraph(graphResId, startDestinationArgs);
        }
    }

    public void setNavigationGraphWithStartDestination(@NavigationRes int graphResId, @IdRes int startDestResId) {
        setNavigationGraphWithStartDestination(graphResId, null, startDestResId);
    }

    /**
     * Inflates the graph and replaces its start destination before installing it, so the same
     * graph can open at different screens; the arguments go to that start destination.
     */
    public void setNavigationGraphWithStartDestination(@NavigationRes int graphResId, @Nullable Bundle startDestinationArgs, @IdRes int startDestResId) {
        if (navController != null) {
            NavInflater navInflater = navController.getNavInflater();
            NavGraph graph = navInflater.inflate(graphResId);
            graph.setStartDestination(startDestResId);

            navController.setGraph(graph, startDestinationArgs);
        }
    }

    public void setTitleTextMediator(TitleTextMediator titleTextMediator) {
        this.titleTextMediator = titleTextMediator;
    }

    public void setNavigationToolbarMediator(NavigationToolbarMediator navigationToolbarMediator) {
        this.navigationToolbarMediator = navigationToolbarMediator;
    }

    /**
     * Gives the toolbar title for each destination the dialog navigates to.
     */
    @FunctionalInterface
    public interface TitleTextMediator {

        String getTitleText(NavDestination destination);
    }

    /**
     * Called on each destination change with the destination id and the toolbar, after the default
     * chevron and title updates.
     */
    @FunctionalInterface
    public interface NavigationToolbarMediator {

        void onNavigate(@IdRes int navDestinationId, BottomSheetToolbar toolbar);
    }
}
