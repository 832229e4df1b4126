/*
 * Shows one media album as a photo grid, with a toolbar drawn over the content. The album comes
 * from the fragment arguments, either as a serialized object or as ids plus a cached lookup. It is
 * then fetched again from the server, and that response triggers the photo load and, for SOCIE
 * albums, the follower lookup that decides which bell menu item is shown. Picked photos are each
 * read into bytes on their own worker thread and uploaded. When the count of successful uploads
 * reaches the number picked, the album reloads, the cover may be set, and other screens are
 * flagged for refresh. The fields album, followerId, photosUploadedCount and
 * scrollToBottomAfterLoadingPhotos are shared between these asynchronous callbacks.
 */
package nl.alvinor.socie.module.media;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.arasthel.spannedgridlayoutmanager.SpanSize;
import com.arasthel.spannedgridlayoutmanager.SpannedGridLayoutManager;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kotlin.jvm.functions.Function1;

import nl.alvinor.socie.ActTicket;
import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.MediaAlbumHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.NotificationHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.AlbumPhotosResponse;
import nl.alvinor.socie.model.BottomSheetOption;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Follower;
import nl.alvinor.socie.model.MediaAlbum;
import nl.alvinor.socie.model.MediaItem;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.module.media.add_photos.AddPhotosFragment;
import nl.alvinor.socie.util.UtilAnalytics;

public class AlbumFragment extends Fragment {

    /**
     * Argument key for the serialized album; when it is present, the module, page and album ids
     * are read from that object instead of from separate string arguments.
     */
    private static final String ALBUM_EXTRA_NAME = "album";
    /**
     * Number of off-screen item views the RecyclerView keeps before recycling them, so scrolling
     * back over recent photos needs fewer rebinds.
     */
    private static final int ITEM_VIEW_CACHE_SIZE = 20;

    /**
     * Alpha ceiling for the toolbar background, out of 255, so even fully scrolled the toolbar
     * stays slightly see-through.
     */
    private static final int MAX_ALPHA = 242;
    /**
     * Scroll distance in pixels at which the toolbar alpha reaches MAX_ALPHA; alpha rises linearly
     * from 0 up to this point.
     */
    private static final int MAX_ALPHA_Y_SCROLL_POSITION = 200;

    private AlbumPhotosAdapter albumPhotosAdapter;

    private Toolbar toolbar;
    private RecyclerView photosRecyclerView;

    private MediaAlbum album;
    private String albumId;
    private String followerId;
    private String pageId;
    private String moduleId;

    /**
     * Current toolbar background colour, starting fully transparent. The scroll listener writes
     * it, and setupToolbar reads it to pick icon colours, so icons are recoloured only when
     * setupToolbar runs again.
     */
    private int toolbarBackgroundColor = 0;
    /**
     * Number of successful upload responses in the current batch; reset to 0 whenever a new set of
     * files is picked.
     */
    private int photosUploadedCount;
    /**
     * Set once a batch upload completes so the next page-photo load scrolls to the new photos;
     * cleared after that single use.
     */
    private boolean scrollToBottomAfterLoadingPhotos;

    /**
     * The layout id is passed to the Fragment constructor, so the view is inflated without
     * overriding onCreateView.
     */
    public AlbumFragment() {
        super(R.layout.album_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Two argument forms are accepted: a full serialized album, or separate module_id, page_id
        // and album_id strings.
        if (requireArguments().containsKey(ALBUM_EXTRA_NAME)) {
            album = (MediaAlbum) requireArguments().getSerializable(ALBUM_EXTRA_NAME);
            moduleId = album.module_id;
            pageId = album.getPage_id();
            albumId = album.get_id();
        } else {
            moduleId = requireArguments().getString("module_id");
            pageId = requireArguments().getString("page_id");
            albumId = requireArguments().getString("album_id");
            // The cache may have no entry for this id, so album can be null here; updateMenu,
            // loadPhotos and loadFollowers all check for null before using it.
            album = DataController.getInstance().getPageMediaAlbum(albumId);
        }
        albumPhotosAdapter = new AlbumPhotosAdapter(moduleId);
        albumPhotosAdapter.setAlbum(album);
        albumPhotosAdapter.setOnAddPhotosClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPhotos();
            }
        });

        toolbar = requireView().findViewById(R.id.toolbar);
        photosRecyclerView = requireView().findViewById(R.id.photos_recycler_view);

        // The adapter must exist before setupPhotosRecyclerView attaches it, and before loadAlbum,
        // whose callbacks push data into it.
        setupToolbar();
        setupScrollView();
        setupPhotosRecyclerView();
        updateBottomNavigationColor(true);

        // The album is fetched again even when it arrived in the arguments, so flags such as
        // canAddPhotos and the type come from the server.
        loadAlbum();

        UtilAnalytics.logScreen(getContext(), "Media Album", "album_id", albumId);

        // When the window regains focus, the album reloads only if DataController reports albumId
        // as flagged for update; other screens set that flag after they change this album.
        ViewHelper.addWindowFocusReloadObserver(view, () -> {
            if (DataController.getInstance().removeObjectIdToUpdate(albumId)) {
                loadAlbum();
            }
        });
    }

    /**
     * Shows at most one bell. The "off" item, which enables notifications when tapped, appears
     * when followerId is null; the "on" item appears when it is set. Both are hidden unless the
     * album type is SOCIE. The add item depends on canAddPhotos.
     */
    private void updateMenu() {
        Menu menu = toolbar.getMenu();
        if (menu != null) {
            boolean following = followerId != null;
            menu.findItem(R.id.notifications_off_item).setVisible(!following);
            menu.findItem(R.id.notifications_on_item).setVisible(following);

            // A null album, a null type, or any type other than SOCIE hides both bells, overriding
            // the follow state set just above.
            if (album == null || album.getType() == null || !album.getType().equalsIgnoreCase("SOCIE")) {
                menu.findItem(R.id.notifications_off_item).setVisible(false);
                menu.findItem(R.id.notifications_on_item).setVisible(false);

            }

            MenuItem addPhotosItem = menu.findItem(R.id.add_photos_item);
            addPhotosItem.setVisible(album != null && album.canAddPhotos);
        }
    }

    /**
     * Registers the user as a follower and keeps the returned id in followerId, because
     * disableNotifications deletes the follower by that id.
     */
    private void enableNotifications() {
        VolleyFeedLoader.SocieVolleyFeedListener<KeyId> listener = new VolleyFeedLoader.SocieVolleyFeedListener<KeyId>(getContext()) {
            @Override
            public void onResponse(KeyId keyId) {
                followerId = keyId.get_id();
                updateMenu();

                ToastHelper.showSocieToast(getContext(), getString(R.string.media_album_receive_notifications));
                UtilAnalytics.logEvent(getContext(), "Album Follow");
            }
        };
        // The follower is scoped to PHOTO events of this album, keyed by album_id.
        NotificationHelper.enableNotifications(getContext(), moduleId, "PHOTO", "album_id", albumId, listener);
    }

    /**
     * Deletes the stored follower; the "on" bell that triggers this is visible only while
     * followerId is non-null.
     */
    private void disableNotifications() {
        VolleyFeedLoader.SocieVolleyFeedListener<Void> listener = new VolleyFeedLoader.SocieVolleyFeedListener<Void>(getContext()) {
            @Override
            public void onResponse(Void unused) {
                // Clearing followerId before updateMenu swaps the visible bell back to the "off"
                // item.
                followerId = null;
                updateMenu();

                ToastHelper.showSocieToast(getContext(), getString(R.string.pregnancy_calendar_stop_notifications));
                UtilAnalytics.logEvent(getContext(), "Album Unfollow");
            }
        };
        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(listener, getContext());
        volleyFeedLoader.deleteFollower(followerId);
    }

    private void setupScrollView() {

        // The toolbar background is the primary text colour, with only its alpha changing as the
        // user scrolls.
        final int primaryTextColor = ContextCompat.getColor(getContext(), R.color.txtPrimary);

        photosRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // RecyclerView does not report an absolute scroll offset, so the listener sums every
            // dy and clamps the total at 0.
            private int scrollY;

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

                scrollY += dy;
                if (scrollY < 0) {
                    scrollY = 0;
                }

                // Integer maths. For example, scrollY 100 gives 100 * 242 / 200 = 121, and scrollY
                // 300 gives 363, which is capped to 242 on the next line.
                int alpha = (scrollY * MAX_ALPHA) / MAX_ALPHA_Y_SCROLL_POSITION;
                alpha = Math.min(MAX_ALPHA, alpha);

                toolbarBackgroundColor = ColorHelper.applyAlpha(primaryTextColor, alpha);
                toolbar.setBackgroundColor(toolbarBackgroundColor);
            }
        });
    }

    /**
     * Lays the activity content out behind the status bar with a transparent status bar, and pads
     * the toolbar by the top inset so its items stay below it. It also wires every menu item. It
     * runs again each time this fragment becomes the primary navigation fragment.
     */
    private void setupToolbar() {
        final Window window = requireActivity().getWindow();
        ToolbarHelper.init(toolbar, toolbarBackgroundColor);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Posting defers reading the insets until the toolbar has been attached and laid out;
            // before that the root insets can be null, which the check below still guards.
            toolbar.post(() -> {
                WindowInsets rootInsets = window.getDecorView().getRootWindowInsets();
                if (rootInsets != null) {
                    toolbar.setPadding(0, rootInsets.getSystemWindowInsetTop(), 0, 0);
                }
            });
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            ToolbarHelper.paintStatusBar(getActivity(), 0);
        }

        // Menu visibility is settled before the early return below, so it is applied even without
        // a context.
        updateMenu();

        // Without a context (fragment detached), icons cannot be built, so the menu keeps its
        // previous icons and listeners.
        if (getContext() == null) {
            return;
        }

        // The foreground colour is chosen to contrast with the toolbar background at the moment
        // this runs; it is not updated while scrolling.
        int finalColor = ColorHelper.getForegroundColor(getContext(), toolbarBackgroundColor);
        TextDrawable bellSlashIcon = FontAwesomeHelper.getDrawable(getContext(), R.string.fa_bell_slash);
        bellSlashIcon.setColor(finalColor);

        TextDrawable bellIcon = FontAwesomeHelper.getDrawable(getContext(), R.string.fa_bell);
        bellIcon.setColor(finalColor);

        TextDrawable addIcon = FontAwesomeHelper.getDrawable(getContext(), R.string.fa_plus);
        addIcon.setColor(finalColor);

        TextDrawable subMenuIcon = FontAwesomeHelper.getDrawable(getContext(), R.string.fa_ellipsis_v);
        subMenuIcon.setColor(finalColor);

        MenuItem notificationsOffItem = toolbar.getMenu().findItem(R.id.notifications_off_item);
        notificationsOffItem.setIcon(bellSlashIcon);
        // Each listener returns true to mark the click as handled.
        notificationsOffItem.setOnMenuItemClickListener((item) -> {
            enableNotifications();
            return true;
        });

        MenuItem notificationsOnItem = toolbar.getMenu().findItem(R.id.notifications_on_item);
        notificationsOnItem.setIcon(bellIcon);
        notificationsOnItem.setOnMenuItemClickListener((item) -> {
            disableNotifications();
            return true;
        });

        MenuItem addPhotosItem = toolbar.getMenu().findItem(R.id.add_photos_item);
        addPhotosItem.setIcon(addIcon);
        addPhotosItem.setOnMenuItemClickListener((item) -> {
            addPhotos();
            return true;
        });

        MenuItem subMenuItem = toolbar.getMenu().findItem(R.id.sub_menu_item);
        subMenuItem.setIcon(subMenuIcon);
        subMenuItem.setOnMenuItemClickListener((item) -> {
            showSubMenu();
            return true;
        });
    }

    /**
     * Undoes setupToolbar: clears the fullscreen layout flags and paints the status bar in the
     * app's primary colour, for the fragment that takes over navigation.
     */
    private void resetToolbar() {
        requireActivity().getWindow().getDecorView().setSystemUiVisibility(0);
        ToolbarHelper.paintStatusBar(getActivity(), ColorHelper.getPrimaryColor(getContext()));
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        super.onPrimaryNavigationFragmentChanged(isPrimaryNavigationFragment);

        // Called on primary-navigation changes even when no view exists yet or after it is gone,
        // so view work is skipped without one.
        if (getView() != null) {
            if (isPrimaryNavigationFragment) {
                setupToolbar();
            } else {
                resetToolbar();
            }

            updateBottomNavigationColor(isPrimaryNavigationFragment);
        }
    }

    /**
     * Six-column grid. Position 0 is a SpanSize(6, 6) header cell. After that a pattern of 7 cells
     * repeats, chosen by (position - 1) % 7: positions 1 and 2 get (2, 2), 3 gets (2, 3), 4 gets
     * (4, 4), 5 gets (2, 3), 6 and 7 get (3, 3). Position 8 starts over at index 0.
     */
    private void setupPhotosRecyclerView() {

        SocieSpannedGridLayoutManager gridLayoutManager = new SocieSpannedGridLayoutManager(photosRecyclerView, 6);
        gridLayoutManager.setItemOrderIsStable(true);
        gridLayoutManager.setSpanSizeLookup(new SpannedGridLayoutManager.SpanSizeLookup(new Function1<Integer, SpanSize>() {
            @Override
            public SpanSize invoke(Integer position) {
                // Build cell patterns that have 6 span count
                if (position == 0) {
                    return new SpanSize(6, 6);
                }
                int gridPattern = (position - 1) % 7;
                switch (gridPattern) {
                    case 0:
                    case 1:
                        return new SpanSize(2, 2);
                    case 3:
                        return new SpanSize(4, 4);
                    case 2:
                    case 4:
                        return new SpanSize(2, 3);
                    default:
                        return new SpanSize(3, 3);
                }
            }
        }));
        photosRecyclerView.setLayoutManager(gridLayoutManager);
        AlbumDividerDecoration dividerItemDecoration = new AlbumDividerDecoration(requireContext());
        photosRecyclerView.addItemDecoration(dividerItemDecoration);

        // A larger view cache plus high-quality drawing cache trade memory for smoother scrolling
        // through image cells.
        photosRecyclerView.setItemViewCacheSize(ITEM_VIEW_CACHE_SIZE);
        photosRecyclerView.setDrawingCacheEnabled(true);
        photosRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        photosRecyclerView.setAdapter(albumPhotosAdapter);
    }

    /**
     * Fetches photos from one of two sources. Albums with an external album id load MediaItems
     * through that id and the feed id. Other albums load the page album photos in the album's sort
     * order. Only the second path re-sets the album on the adapter and honours the
     * scroll-after-upload flag. Nothing happens when album is null.
     */
    private void loadPhotos() {

        if (album != null) {
            if (album.getAlbumId() != null) {

                VolleyFeedLoader.SocieVolleyFeedListener<MediaItem[]> listener = new VolleyFeedLoader.SocieVolleyFeedListener<MediaItem[]>(getContext()) {
                    @Override
                    public void onResponse(MediaItem... items) {
                        List<MediaItem> list = Arrays.asList(items);
                        albumPhotosAdapter.setItems(list);
                    }
                };
                VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(listener, getContext());
                volleyFeedLoader.getMediaAlbumItems(moduleId, pageId, album.getAlbumId(), album.getFeed_id());
            } else {
                VolleyFeedLoader.SocieVolleyFeedListener<AlbumPhotosResponse[]> listener = new VolleyFeedLoader.SocieVolleyFeedListener<AlbumPhotosResponse[]>(getContext()) {
                    @Override
                    public void onResponse(AlbumPhotosResponse... items) {
                        List<AlbumPhotosResponse> list = Arrays.asList(items);
                        albumPhotosAdapter.setAlbum(album);
                        albumPhotosAdapter.setItems(list);

                        if (scrollToBottomAfterLoadingPhotos) {
                            // The 100 ms delay gives the adapter time to lay out the new items
                            // before scrolling toward them.
                            photosRecyclerView.postDelayed(new ScrollToNewRunnable(), 100);

                            // Cleared so that later reloads, such as focus-triggered ones, do not
                            // scroll.
                            scrollToBottomAfterLoadingPhotos = false;
                        }
                    }
                };
                VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(listener, getContext());
                volleyFeedLoader.getPageAlbumPhotos(moduleId, pageId, albumId, album.getSortBy());
            }
        }
    }

    /**
     * Followers are fetched only for SOCIE albums, the only type for which updateMenu shows a
     * bell.
     */
    private void loadFollowers() {
        if (album != null && "SOCIE".equalsIgnoreCase(album.getType())) {
            OnFollowersLoadedListener listener = new OnFollowersLoadedListener();
            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(listener, getContext());
            volleyFeedLoader.getFollowers("album_id", albumId);
        }
    }

    /**
     * Opens the picker as a child dialog; the chosen URIs come back through onMediaFilesPicked.
     */
    public void addPhotos() {
        AddPhotosFragment fragment = new AddPhotosFragment();
        fragment.setOnAddPhotosListener(this::onMediaFilesPicked);
        fragment.show(getChildFragmentManager(), fragment.getClass().getName());
    }

    /**
     * Shows a blocking progress overlay, then converts and uploads each picked file independently.
     * A shared counter detects when every upload has answered successfully, and only then are the
     * reload and follow-up requests run.
     */
    private void onMediaFilesPicked(Collection<Uri> uris) {
        View loadingAnimationContainer = requireView().findViewById(R.id.loading_animation_container);
        loadingAnimationContainer.setVisibility(View.VISIBLE);
        loadingAnimationContainer.setOnClickListener(new OnLoadingAnimationClickListener());

        // The counter resets before any upload starts; progress then shows photosUploadedCount + 1
        // out of the total, for example 1/3 for three files.
        photosUploadedCount = 0;
        updateLoadingText(uris.size());

        for (Uri imageUri : uris) {

            VolleyFeedLoader.SocieVolleyFeedListener<String> afterUploadListener = new VolleyFeedLoader.SocieVolleyFeedListener<String>(getContext()) {
                @Override
                public void onResponse(String response) {

                    photosUploadedCount++;

                    // Only the response that brings the count to the total runs the completion
                    // block. A failed upload never increments the counter, so in that batch this
                    // block does not run and the overlay is hidden by onRequestFailed instead.
                    if (photosUploadedCount == uris.size()) {
                        scrollToBottomAfterLoadingPhotos = true;
                        loadAlbum();

                        loadingAnimationContainer.setVisibility(View.GONE);

                        UtilAnalytics.logEvent(getContext(), "Media Item Added", "album_id", albumId);

                        // The photo id comes from whichever upload response completed the batch.
                        // Since uploads run concurrently, this is not necessarily the last URI in
                        // the collection.
                        JsonParser jsonParser = new JsonParser();

                        JsonElement jsonElement = jsonParser.parse(response);
                        JsonObject jsonObject = jsonElement.getAsJsonObject();
                        String photoId = jsonObject.get("_id").getAsString();
                        // An album without a cover image takes this photo as its cover, both
                        // locally and on the server.
                        if (album.getImage_id() == null) {
                            album.setImage_id(photoId);
                            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(AlbumFragment.this, getContext());
                            volleyFeedLoader.updateMediaAlbumCover(moduleId, album.getPage_id(), albumId, photoId);
                        }

                        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(AlbumFragment.this, getContext());
                        // Subscribes the user to COMMENT events on the uploaded photo.
                        volleyFeedLoader.setFollower(moduleId, "COMMENT", "photo_id", photoId);

                        // Flags the media and overview module types and the module and page ids
                        // for refresh in DataController, the same mechanism this fragment's focus
                        // observer checks for its own album.
                        DataController.getInstance().setModuleTypeToUpdate("MEDIA");
                        DataController.getInstance().setModuleTypeToUpdate("OVERVIEW");
                        DataController.getInstance().setObjectIdToUpdate(moduleId);
                        DataController.getInstance().setObjectIdToUpdate(pageId);
                    } else {
                        // Intermediate response: advance the progress text, for example from 1/3
                        // to 2/3 after the first success.
                        updateLoadingText(uris.size());
                    }
                }

                @Override
                public void onRequestFailed(int errorCode, ErrorMessage errorMessage) {
                    super.onRequestFailed(errorCode, errorMessage);

                    loadingAnimationContainer.setVisibility(View.GONE);
                }
            };


            // Receives the file contents produced by the conversion runnable and uploads them to
            // the "albums" folder with the extension derived from the URI.
            FileHelper.OnBytesListener bytesListener = new FileHelper.OnBytesListener() {
                @Override
                public void onBytes(byte... data) {

                    String fileExtension = FileHelper.getFileExtension(getContext(), imageUri);

                    VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(afterUploadListener, getContext());
                    volleyFeedLoader.uploadPhoto(data, "albums", fileExtension, albumId);
                }

                @Override
                public void onFail() {

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastHelper.showSocieToast(getContext(), R.string.members_photo_processing_failed);

                                loadingAnimationContainer.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            };

            FileHelper.BitmapUriToBytesRunnable runnable = new FileHelper.BitmapUriToBytesRunnable(getContext(), imageUri, bytesListener);
            // One new thread per picked URI, so conversions and the uploads they start run in
            // parallel.
            new Thread(runnable).start();
        }
    }

    /**
     * Builds the overlay label from two format strings: media_uploading, plus current/total
     * through common_separate_slash. With 1 of 3 done, it formats 2 and 3.
     */
    private void updateLoadingText(int itemCount) {
        TextView loadingText = requireView().findViewById(R.id.loading_text);
        String progress = getString(R.string.common_separate_slash, String.valueOf(photosUploadedCount + 1), String.valueOf(itemCount));
        loadingText.setText(getString(R.string.common_separate_round_brackets, getString(R.string.media_uploading), progress));
    }

    /**
     * Builds the overflow sheet from the album type. FLICKR gets an open-in-Flickr link and
     * ALLUNITED a browser link. SOCIE always gets report, and also gets remove and edit when the
     * user is an album moderator or the album's membership_id matches the current membership id,
     * ignoring case. A null or unknown type yields an empty sheet.
     */
    private void showSubMenu() {

        // Generate bottom sheet menu.
        final GenericBottomSheet bottomSheet = GenericBottomSheet.darkTheme(getContext());

        BottomSheetOption removeOption = new BottomSheetOption();
        removeOption.setIcon(getString(R.string.fa_trash_alt));
        removeOption.setLabel(getString(R.string.common_remove));
        // Subclasses the remove listener so that, besides opening the confirmation sheet, this
        // menu sheet is dismissed.
        removeOption.setOnClickListener(new OnRemoveClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                bottomSheet.dismiss();
            }
        });
        removeOption.setIconTextColor(getResources().getColor(R.color.txtRed));
        removeOption.setLabelTextColor(getResources().getColor(R.color.txtRed));
        removeOption.setIconBackgroundResource(R.drawable.btn_secondary_red_large);

        BottomSheetOption editOption = new BottomSheetOption();
        editOption.setIcon(getString(R.string.fa_edit));
        editOption.setLabel(getString(R.string.common_edit));
        editOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditAlbumFragment.newInstance(album).show(getChildFragmentManager(), "EDIT_ALBUM");
                bottomSheet.dismiss();
            }
        });

        BottomSheetOption report = new BottomSheetOption();
        report.setIcon(getString(R.string.fa_flag));
        report.setLabel(getString(R.string.common_report));
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ActTicket.class);
                intent.putExtra("module_id", moduleId);
                intent.putExtra("page_id", album.getPage_id());
                intent.putExtra("idKey", "album_id");
                intent.putExtra("idValue", albumId);
                startActivity(intent);
            }
        });

        BottomSheetOption flickr = new BottomSheetOption();
        flickr.setIcon(getString(R.string.fa_flickr));
        flickr.setLabel(getString(R.string.media_view_flickr));
        flickr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionHelper.openUrlExternal(getContext(), album.getAlbumUrl(), "Media Album External Flickr Opened", "albumId", albumId);
            }
        });
        // The Flickr glyph is set in the brands icon font, so this option overrides the default
        // icon font.
        flickr.setIconFont(ResourcesCompat.getFont(requireContext(), R.font.fontawesome_brands));

        BottomSheetOption others = new BottomSheetOption();
        others.setIcon(getString(R.string.fa_external_link_alt));
        others.setLabel(getString(R.string.media_view_browser));
        others.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionHelper.openUrlExternal(getContext(), album.getAlbumUrl(), "Media Album External Opened", "albumId", albumId);
            }
        });

        // With no current membership, the id is null and only the moderator check can grant remove
        // and edit.
        Membership meMembership = DataController.getInstance().getMeMembership();
        String meMembershipId = meMembership != null ? meMembership.get_id() : null;

        List<BottomSheetOption> bottomSheetOptions = new ArrayList<>();
        if (album.getType() != null) {
            if (album.getType().equalsIgnoreCase("FLICKR")) {

                bottomSheetOptions.add(flickr);

            } else if (album.getType().equalsIgnoreCase("ALLUNITED")) {

                bottomSheetOptions.add(others);

            } else if (album.getType().equalsIgnoreCase("SOCIE")) {

                if (MediaAlbumHelper.isAlbumModerator() || StringHelper.equalsIgnoreCase(album.membership_id, meMembershipId)) {
                    bottomSheetOptions.add(removeOption);
                    bottomSheetOptions.add(editOption);
                }

                bottomSheetOptions.add(report);

            }
        }

        bottomSheet.setBottomSheetOptions(bottomSheetOptions);
        bottomSheet.show();
    }

    /**
     * With an album id, fetches the album, then in its callback fetches photos and followers,
     * refreshes the menu and hands the new album to the adapter. Without an id, it goes straight
     * to loadPhotos, which does nothing when album is null.
     */
    private void loadAlbum() {
        if (albumId != null) {
            VolleyFeedLoader.SocieVolleyFeedListener<MediaAlbum> listener = new VolleyFeedLoader.SocieVolleyFeedListener<MediaAlbum>(getContext()) {
                @Override
                public void onResponse(MediaAlbum response) {
                    album = response;

                    loadPhotos();
                    loadFollowers();

                    updateMenu();

                    albumPhotosAdapter.setAlbum(album);
                }
            };
            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(listener, getContext());
            volleyFeedLoader.getMediaAlbum(moduleId, pageId, albumId);
        } else {
            loadPhotos();
        }
    }

    // ---------------------------------------------------------------------------------------------
    //
    // Utils
    //
    // ---------------------------------------------------------------------------------------------

    private void updateBottomNavigationColor(boolean isPrimaryNavigationFragment) {
        // Only MainActivity hosts the bottom navigation. While this fragment is primary, the bar
        // is dark with blue selected icons. Otherwise it is white, with icons in the primary
        // colour when that colour is dark, else blue.
        if (getActivity() instanceof MainActivity) {
            int backgroundColor;
            int iconColor;
            if (isPrimaryNavigationFragment) {
                backgroundColor = ContextCompat.getColor(requireContext(), R.color.bgDark);
                iconColor = ContextCompat.getColor(requireContext(), R.color.txtBlue);
            } else {
                backgroundColor = ContextCompat.getColor(requireContext(), R.color.white);
                int primaryColor = ColorHelper.getPrimaryColor(getContext());
                iconColor = ColorHelper.isDarkColor(primaryColor) ? primaryColor : ContextCompat.getColor(requireContext(), R.color.txtBlue);
            }

            MainActivity mainActivity = (MainActivity) requireActivity();
            mainActivity.setBottomNavigationBackgroundColor(backgroundColor);
            mainActivity.setBottomNavigationSelectedIconColor(iconColor);
        }
    }

    // ---------------------------------------------------------------------------------------------
    //
    // Listener
    //
    // ---------------------------------------------------------------------------------------------

    private static class OnLoadingAnimationClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Prevents clicking behind loading container, don't remove.
        }
    }

    /**
     * Marks the album as followed only when a follower exists and the current member has push
     * enabled in preferences; the first follower's id is kept for later deletion. In every other
     * case followerId is cleared, so the "off" bell shows.
     */
    private final class OnFollowersLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Follower[]> {

        private OnFollowersLoadedListener() {
            super(AlbumFragment.this.getContext());
        }

        @Override
        public void onResponse(Follower... followers) {
            Membership meMembership = DataController.getInstance().getMeMembership();
            if (followers != null && followers.length > 0 && meMembership != null && meMembership.getPreferences() != null && meMembership.getPreferences().isPushEnabled()) {
                followerId = followers[0].get_id();
            } else {
                followerId = null;
            }

            updateMenu();
        }
    }

    private final class OnAlbumDeletedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {

        private OnAlbumDeletedListener(Context context) {
            super(context);
        }

        /**
         * After deletion, flags the same modules and ids as an upload does so their lists drop the
         * album, then leaves this screen.
         */
        @Override
        public void onResponse(Void response) {
            ToastHelper.showSocieToast(getContext(), getString(R.string.media_album_removed), getString(R.string.fa_check));

            DataController.getInstance().setModuleTypeToUpdate("MEDIA");
            DataController.getInstance().setModuleTypeToUpdate("OVERVIEW");
            DataController.getInstance().setObjectIdToUpdate(moduleId);
            DataController.getInstance().setObjectIdToUpdate(pageId);

            UtilAnalytics.logEvent(getContext(), "Media Album Removed");

            NavigationHelper.navigateUp(getContext());
        }
    }

    /**
     * Confirmation step of album removal: it closes the confirm sheet and sends the delete request
     * using the album's own page id.
     */
    private final class OnRemoveConfirmedClickListener implements View.OnClickListener {

        private final BottomSheetDialog bottomSheetDialog;

        private OnRemoveConfirmedClickListener(BottomSheetDialog bottomSheetDialog) {
            this.bottomSheetDialog = bottomSheetDialog;
        }

        @Override
        public void onClick(View v) {
            bottomSheetDialog.dismiss();

            OnAlbumDeletedListener listener = new OnAlbumDeletedListener(getContext());
            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(listener, getContext());
            volleyFeedLoader.deleteMediaAlbum(moduleId, album.getPage_id(), albumId);
        }
    }

    /**
     * Scrolls to where newly uploaded photos appear: the top for albums sorted by NEW, otherwise
     * toward the end, using the adapter's item count.
     */
    private final class ScrollToNewRunnable implements Runnable {

        @Override
        public void run() {
            if ("NEW".equalsIgnoreCase(album.getSortBy())) {
                photosRecyclerView.smoothScrollToPosition(0);
            } else {
                photosRecyclerView.smoothScrollToPosition(albumPhotosAdapter.getItemCount());
            }
        }
    }

    /**
     * First step of removal: opens a titled confirmation sheet with a single red remove option;
     * the album is deleted only when that option is tapped.
     */
    private class OnRemoveClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            final GenericBottomSheet bottomSheet = GenericBottomSheet.darkTheme(requireContext());
            bottomSheet.setTitle(R.string.media_remove_album_confirm);

            BottomSheetOption delete = new BottomSheetOption();
            delete.setIcon(getString(R.string.fa_trash_alt));
            delete.setLabel(getString(R.string.common_remove));
            delete.setOnClickListener(new OnRemoveConfirmedClickListener(bottomSheet));
            delete.setIconTextColor(getResources().getColor(R.color.txtRed));
            delete.setLabelTextColor(getResources().getColor(R.color.txtRed));
            delete.setIconBackgroundResource(R.drawable.btn_secondary_red_large);

            List<BottomSheetOption> bottomSheetOptionList = new ArrayList<>();
            bottomSheetOptionList.add(delete);

            bottomSheet.setBottomSheetOptions(bottomSheetOptionList);
            bottomSheet.show();
        }
    }
}
