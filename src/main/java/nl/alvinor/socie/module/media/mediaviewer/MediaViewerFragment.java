/*
 * Full-screen dialog that pages through a list of media items, with a back button, an "n of m"
 * counter and a menu button that forwards to the visible page. Every newInstance overload funnels
 * into the four-argument one, which stores album, items, start position and the hide-menu flag as
 * arguments. onViewCreated reads them back, wires the buttons, builds the pager adapter and
 * selects the start page. The edit listener must be set before the view is created, because the
 * adapter captures it when it is built. On each page change the counter is refreshed and the menu
 * button's visibility is checked again after a post.
 */
package nl.alvinor.socie.module.media.mediaviewer;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import java.io.Serializable;
import java.util.ArrayList;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.MediaAlbum;
import nl.alvinor.socie.model.Notification;

/**
 * Shown through show with a fragment manager, and closed by the back button through dismiss.
 */
public class MediaViewerFragment extends DialogFragment {

    private MediaAlbum album;
    private ArrayList<? extends Serializable> items;
    private int position;
    private boolean hideMenu;
    private ViewPager2 viewPager;
    private View backButton;
    private TextView positionTextView;
    private View menuButton;
    private MediaViewerAdapter adapter;
    private MediaViewerImageFragment.OnEditListener onEditImageListener;

    /**
     * Single-item overloads wrap the value in a one-element list and start at position 0 with no
     * album.
     */
    public static MediaViewerFragment newInstance(String uri) {
        ArrayList<String> uris = new ArrayList<>();
        uris.add(uri);
        return newInstance(null, uris, 0);
    }

    public static MediaViewerFragment newInstance(String uri, boolean hideMenu) {
        ArrayList<String> uris = new ArrayList<>();
        uris.add(uri);
        return newInstance(null, uris, 0, hideMenu);
    }

    public static MediaViewerFragment newInstance(ArrayList<? extends Serializable> items) {
        return newInstance(null, items, 0);
    }

    public static MediaViewerFragment newInstance(ArrayList<? extends Serializable> items, int position) {
        return newInstance(null, items, position);
    }

    public static MediaViewerFragment newInstance(MediaAlbum album, ArrayList<? extends Serializable> items, int position) {
        return newInstance(album, items, position, false);
    }

    public static MediaViewerFragment newInstance(Notification notification) {
        ArrayList<Notification> notifications = new ArrayList<>();
        notifications.add(notification);
        return newInstance(null, notifications, 0, false);
    }

    /**
     * Generate {@link MediaViewerFragment} instance.
     *
     * @param album   the album to show items for
     * @param items   the items to show
     * @param position the position to start from
     * @param hideMenu if the menu button must be hidden
     * @return the {@link MediaViewerFragment} instance.
     */
    public static MediaViewerFragment newInstance(
        MediaAlbum album,
        ArrayList<? extends Serializable> items,
        int position,
        boolean hideMenu) {
        Bundle args = new Bundle();
        args.putSerializable("album", album);
        // Items are stored as one Serializable ArrayList, and the type bound ensures each element
        // is Serializable too.
        args.putSerializable("items", items);
        args.putSerializable("position", position);
        args.putSerializable("hide_menu", hideMenu);

        MediaViewerFragment fragment = new MediaViewerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window = dialog.getWindow();
        // These window animations apply when the dialog is shown and dismissed.
        window.setWindowAnimations(R.style.Redesign2020_WindowAnimations);
        
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.media_viewer_fragment, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // Matching the parent on both axes with a transparent background lets the viewer's own
            // layout cover the whole screen.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // API 30 and later hide the status bar through the insets controller; older versions
            // use the fullscreen window flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                final WindowInsetsController windowInsetsController = dialog.getWindow().getInsetsController();
                windowInsetsController.hide(WindowInsets.Type.statusBars());
            } else {
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments are read here rather than in onCreate, so these fields are only valid once the
        // view exists.
        this.album = (MediaAlbum) getArguments().getSerializable("album");
        this.items = (ArrayList<? extends Serializable>) requireArguments().getSerializable("items");
        this.position = requireArguments().getInt("position");
        this.hideMenu = requireArguments().getBoolean("hide_menu");

        viewPager = view.findViewById(R.id.view_pager);
        backButton = view.findViewById(R.id.back_button);
        positionTextView = view.findViewById(R.id.position_text_view);
        menuButton = view.findViewById(R.id.menu_button);

        // Order matters: the buttons are wired first, and initViewPager must run before
        // updatePositionText, which reads the adapter it creates.
        initBackButton();
        initMenuButton();

        initViewPager();
        updatePositionText();
    }

    /**
     * set the listener for editing the image.
     * @param onEditImageListener the listener
     */
    public void setOnEditImageListener(MediaViewerImageFragment.OnEditListener onEditImageListener) {
        this.onEditImageListener = onEditImageListener;
    }

    private void initBackButton() {
        backButton.setOnClickListener(new OnBackButtonClickListener());
    }

    private void initMenuButton() {
        menuButton.setOnClickListener(new OnMenuButtonClickListener());
    }

    private void initViewPager() {
        // Initialize ViewPager and set current item.
        adapter = new MediaViewerAdapter(this, album, items, onEditImageListener);
        viewPager.setAdapter(adapter);
        // Keeps one page on each side of the current one alive, so a neighbour is usually already
        // created when the user swipes to it.
        viewPager.setOffscreenPageLimit(1);
        viewPager.registerOnPageChangeCallback(new OnMediaPageChangeCallback());
        // Jumps straight to the start page with no scroll animation.
        viewPager.setCurrentItem(this.position, false);

        // Posted rather than run now, so the check happens after the pager has had a chance to
        // create the current page; run at once, getCurrentFragment could still be null and the
        // menu would stay hidden.
        menuButton.post(new UpdateMenuButtonRunnable());
    }

    /**
     * Update the text indicating the current position the user is on in the {@link ViewPager2}.
     */
    private void updatePositionText() {
        // Only show the position when there is more than one item.
        if (adapter.getItemCount() > 1) {
            // The counter is 1-based: the third of five items passes "3" and "5" to
            // media_index_of.
            int currentPosition = viewPager.getCurrentItem() + 1;
            int count = adapter.getItemCount();

            positionTextView.setText(getString(R.string.media_index_of, String.valueOf(currentPosition), String.valueOf(count)));
            positionTextView.setVisibility(View.VISIBLE);
        } else {
            positionTextView.setVisibility(View.GONE);
        }
    }

    private Fragment getCurrentFragment() {
        int currentPosition = viewPager.getCurrentItem();
        // Returns null when the adapter has not yet created a fragment for the current position.
        return adapter.getFragment(currentPosition);
    }

    private class OnBackButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            MediaViewerFragment.this.dismiss();
        }
    }

    private class OnMenuButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Fragment fragment = getCurrentFragment();
            // A page that doesn't implement OnMenuClickListener ignores the tap; for such pages
            // the button is normally hidden.
            if (fragment instanceof OnMenuClickListener) {
                ((OnMenuClickListener) fragment).onMenuClick();
            }
        }
    }

    /**
     * Show the menu button if needed.
     */
    private class UpdateMenuButtonRunnable implements Runnable {
        @Override
        public void run() {
            // hideMenu overrides everything; otherwise the button shows only when the visible page
            // can handle a menu click.
            if (!hideMenu && getCurrentFragment() instanceof OnMenuClickListener) {
                // Make the menu button visible.
                menuButton.setVisibility(View.VISIBLE);
            } else {
                // Hide the menu button.
                menuButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Registered in initViewPager and called by the pager each time a different page becomes
     * selected.
     */
    private class OnMediaPageChangeCallback extends ViewPager2.OnPageChangeCallback {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);

            // The counter and menu button both follow the newly selected page, and the menu check
            // is posted for the same reason as in initViewPager.
            MediaViewerFragment.this.updatePositionText();
            menuButton.post(new UpdateMenuButtonRunnable());
        }
    }

}
