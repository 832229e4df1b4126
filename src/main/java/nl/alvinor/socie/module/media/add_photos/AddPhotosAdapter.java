/*
 * Grid adapter that turns each photo URI into an AddPhotoView tile. setPhotos keeps its own copy
 * of the URIs and also hands them to the base adapter, whose item count decides how many tiles
 * exist. Each bind then gives a tile the whole copied list plus its own position, so tile indexes
 * match list indexes. The edit and remove listeners are pushed into a tile on every bind, so a
 * listener set later reaches only tiles bound after that.
 */
package nl.alvinor.socie.module.media.add_photos;

import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;

import nl.alvinor.socie.widget.SocieRecyclerViewAdapter;

public class AddPhotosAdapter extends SocieRecyclerViewAdapter {

    private final Collection<Uri> imageUris = new ArrayList<>();

    private AddPhotoView.OnPhotoEditedListener onPhotoEditedListener;
    private AddPhotoView.OnPhotoListener onRemovePhotoListener;

    public void setPhotos(Collection<Uri> uris) {
        imageUris.clear();
        imageUris.addAll(uris);
        setItems(uris);
    }

    public void setOnPhotoEditedListener(AddPhotoView.OnPhotoEditedListener onPhotoEditedListener) {
        this.onPhotoEditedListener = onPhotoEditedListener;
    }

    public void setOnRemovePhotoListener(AddPhotoView.OnPhotoListener onRemovePhotoListener) {
        this.onRemovePhotoListener = onRemovePhotoListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        AddPhotoView addPhotoView = new AddPhotoView(context);
        // Full width of its grid cell, with the height taken from the tile's own layout.
        addPhotoView.setLayoutParams(new RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            RecyclerView.LayoutParams.WRAP_CONTENT));
        return new AddPhotoViewHolder(addPhotoView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AddPhotoViewHolder) {
            AddPhotoView addPhotoView = ((AddPhotoViewHolder) holder).addPhotoView;
            // Passes the full list rather than one URI so a tapped tile can open the viewer across
            // all photos, starting at this index.
            addPhotoView.setImageUris(imageUris, position);
            addPhotoView.setOnPhotoEditedListener(onPhotoEditedListener);
            addPhotoView.setOnRemovePhotoListener(onRemovePhotoListener);
        }
    }

    private static final class AddPhotoViewHolder extends RecyclerView.ViewHolder {

        private final AddPhotoView addPhotoView;

        private AddPhotoViewHolder(@NonNull AddPhotoView view) {
            super(view);
            this.addPhotoView = view;
        }

    }

}
