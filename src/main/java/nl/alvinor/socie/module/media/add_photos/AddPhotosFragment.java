/*
 * Bottom sheet where the user gathers photos before confirming them. Picked URIs are appended to
 * one list, shown as a three-column grid of tiles, and can be edited in place or removed. The
 * right toolbar button then hands the list to OnAddPhotosListener. Every change to the list goes
 * through updatePhotosView, which pushes the list into the adapter and toggles the empty-state
 * view. Picking is delegated to MediaPickerHelper, so both the permission result and the activity
 * result are forwarded to it here. A grid decoration pads the last tile by the height of the
 * add-photos button.
 */
package nl.alvinor.socie.module.media.add_photos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.MediaPickerHelper;
import nl.alvinor.socie.module.members.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.widget.BottomSheetToolbar;
import nl.alvinor.socie.widget.NoResultsView;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class AddPhotosFragment extends AbstractBottomSheetFullScreen {

    private final AddPhotosAdapter addPhotosAdapter = new AddPhotosAdapter();
    /**
     * The chosen photos live here; the adapter and its tiles only receive copies of this list.
     */
    private final List<Uri> imageUris = new ArrayList<>();

    private NoResultsView noResultsView;
    private View addPhotosButton;

    private OnAddPhotosListener onAddPhotosListener;

    @Override
    public View onCreateView(
        @NonNull LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.add_photos_fragment, container, false);
    }

    @Override
    public void onViewCreated(
        @NonNull View view,
        @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        BottomSheetToolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitleText(R.string.media_add_photos);
        toolbar.setLeftOnClickListener(v -> cancel());
        // Dismisses first, then passes this live list to the listener; with no listener set the
        // sheet still closes and the picks go nowhere.
        toolbar.setRightOnClickListener(v -> {
            AddPhotosFragment.this.dismissAllowingStateLoss();
            if (onAddPhotosListener != null) {
                onAddPhotosListener.onAdd(imageUris);
            }
        });

        RecyclerView photosRecyclerView = view.findViewById(R.id.photos_recycler_view);
        photosRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        photosRecyclerView.setAdapter(addPhotosAdapter);
        photosRecyclerView.addItemDecoration(new AddPhotosDividerDecoration(0));
        // position matches imageUris indexing because every tile was bound with its index into the
        // list that came from here.
        addPhotosAdapter.setOnPhotoEditedListener((position, uri) -> {
            imageUris.set(position, uri);
            updatePhotosView();
        });
        // List.remove(Object) drops only the first equal URI, so if a photo was picked twice one
        // copy remains.
        addPhotosAdapter.setOnRemovePhotoListener(uri -> {
            imageUris.remove(uri);
            updatePhotosView();
        });

        noResultsView = view.findViewById(R.id.no_results_view);
        noResultsView.setIcon(R.string.fa_images);
        // The empty state shows only the icon, with no text.
        noResultsView.setText(null);

        addPhotosButton = view.findViewById(R.id.add_photos_button);
        addPhotosButton.setOnClickListener(view1 -> MediaPickerHelper.show(
            AddPhotosFragment.this));
    }

    public void setOnAddPhotosListener(OnAddPhotosListener onAddPhotosListener) {
        this.onAddPhotosListener = onAddPhotosListener;
    }

    @Override
    public void onRequestPermissionsResult(
        int requestCode,
        @NonNull String[] permissions,
        @NonNull int[] grantResults) {
        MediaPickerHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK reaches the helper, with onMediaFilesPicked as the callback for picked
        // URIs; cancelled picks are ignored.
        if (resultCode == Activity.RESULT_OK) {
            MediaPickerHelper.onActivityResult(
                requestCode,
                data,
                this::onMediaFilesPicked);
        }
    }

    private void onMediaFilesPicked(Collection<Uri> uris) {
        // Appends to what is already chosen, and duplicates are kept.
        imageUris.addAll(uris);
        updatePhotosView();
    }

    private void updatePhotosView() {
        addPhotosAdapter.setPhotos(imageUris);
        // Example: removing the last remaining photo leaves zero items, so the empty-state view
        // becomes visible.
        if (addPhotosAdapter.getItemCount() == 0) {
            this.noResultsView.setVisibility(View.VISIBLE);
        } else {
            this.noResultsView.setVisibility(View.GONE);
        }
    }

    /**
     * Listener for photos.
     */
    @FunctionalInterface
    public interface OnAddPhotosListener {
        void onAdd(Collection<Uri> uris);
    }

    /**
     * Inner, non-static class so it can read addPhotosButton from the enclosing fragment.
     */
    private final class AddPhotosDividerDecoration extends SocieDividerDecoration {

        private AddPhotosDividerDecoration(int spaceHeight) {
            super(spaceHeight);
        }

        @Override
        public void getItemOffsets(
            @NonNull Rect outRect,
            @NonNull View view,
            @NonNull RecyclerView parent,
            @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            final RecyclerView.Adapter adapter = parent.getAdapter();
            if (adapter != null) {
                int adapterItemCount = adapter.getItemCount();

                // Adapter positions start at 0, so adding 1 turns the last child's index into the
                // item count: with 7 photos, index 6 gives 7 and matches.
                int pos = parent.getChildAdapterPosition(view) + 1;
                if (pos == adapterItemCount) {
                    // Find height of add photos button, including margins.
                    int spaceHeight = 0;
                    ViewGroup.LayoutParams layoutParams = addPhotosButton.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams
                            = (ViewGroup.MarginLayoutParams) layoutParams;
                        spaceHeight += marginLayoutParams.topMargin + marginLayoutParams.bottomMargin;
                    }
                    // getHeight is 0 until the button has been laid out, which leaves only the
                    // margins.
                    spaceHeight += addPhotosButton.getHeight();

                    // Only the last item gets this extra bottom space, equal to the button's
                    // height plus its vertical margins.
                    outRect.bottom = spaceHeight;
                }
            }
        }
    }

}
