/*
 * Full-screen bottom sheet that hosts the reservation flow as a nested navigation graph. After the
 * view is created, it reads the module id from its arguments and passes it to the graph as start
 * arguments. It keeps the resulting NavController, which child screens reach through
 * getNavController. The dialog's back key walks that graph backwards and cancels the sheet once
 * there is nothing left to pop.
 */
package nl.alvinor.socie.module.allunited.courts.new_reservation;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.NavHost;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import nl.alvinor.socie.R;
import nl.alvinor.socie.module.members.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.util.UtilAnalytics;

public class NewReservationFragment extends AbstractBottomSheetFullScreen {

    private String moduleId;
    private NavController navController;

    /**
     * Stores the module id under "module_id", the same key onViewCreated reads back and forwards
     * to the navigation graph.
     */
    public static NewReservationFragment newInstance(String moduleId) {
        Bundle args = new Bundle();
        args.putString("module_id", moduleId);

        NewReservationFragment fragment = new NewReservationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.new_reservation_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            moduleId = getArguments().getString("module_id");
        }

        // The nav host is a child of this fragment, so it is looked up through the child fragment
        // manager, which needs the view inflated in onCreateView.
        NavHost navHostFragment =
                (NavHost) getChildFragmentManager().findFragmentById(R.id.fragment_container_view);

        if(navHostFragment != null) {
            Bundle result = new Bundle();
            result.putString("module_id", moduleId);
            navController = navHostFragment.getNavController();
            // Setting the graph here, rather than in the layout, lets the module id arrive as the
            // start destination's arguments.
            navController.setGraph(R.navigation.new_reservation_navigation, result);
        }

        UtilAnalytics.logScreen(getContext(), "Tennis Court Reservation");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext(), R.style.Redesign2020_BottomSheetDialogTheme) {
            @Override
            public void onBackPressed() {
                // Back pops one screen; navigateUp returns false at the graph's start destination,
                // and the sheet is then cancelled. While navController is still null, the back key
                // is ignored.
                if (navController != null) {
                    if (!navController.navigateUp()) {
                        NewReservationFragment.this.cancel();
                    }
                }
            }
        };

        initDialog(dialog);

        return dialog;
    }

    public NavController getNavController() {
        return navController;
    }
}
