/*
 * Decides who may comment or reply, finds a comment anywhere in a comment tree, and fills a view
 * group with clickable image thumbnails. Commenting requires a module whose preferences set
 * canComment to true and a membership that is not a guest. Replying requires only a non-guest
 * membership and a non-null comment. The thumbnail row is rebuilt from scratch on each call.
 */
package nl.alvinor.socie.helper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Collection;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.Comment;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.News;
import nl.alvinor.socie.model.nested.KeyId;

public final class CommentHelper {

    /**
     * Both values are in dp and are converted to pixels for the current display when thumbnails
     * are built; on a density of 2, the 96 dp size becomes 192 px.
     */
    private static final int IMAGE_SIZE_DP = 96;
    private static final int IMAGE_CORNER_RADIUS_DP = 4;

    private CommentHelper() {
    }

    /**
     * startIndex is the position in the images list given to updateImageViews, counting skipped
     * null entries, not the position among the added views.
     */
    public interface OnImageClickListener {
        void onImageClick(int startIndex);
    }

    /**
     * A null article means no commenting, whatever the module allows.
     */
    public static boolean canCommentOnArticle(Module module, News article) {
        return article != null && canComment(module);
    }

    public static boolean canCommentOnDocument(Module module) {
        return canComment(module);
    }

    public static boolean canCommentOnMoment(Module module) {
        return canComment(module);
    }

    /**
     * Replies are placed under the top level comment, so every comment can be replied to by members.
     */
    public static boolean canReply(Comment comment) {
        return comment != null && !SocieAuthHandler.isMeMembershipGuest();
    }

    /**
     * Finds the comment with the id among the comments and their child comments.
     */
    public static Comment getComment(Collection<Comment> comments, String commentId) {
        // A null collection or id finds nothing; this also ends the recursion for comments whose
        // childComments is null.
        if (comments == null || commentId == null) {
            return null;
        }

        for (Comment comment : comments) {
            if (comment == null) {
                continue;
            }
            // Ids match case-insensitively, and each comment is checked before its own children,
            // so the search runs depth-first in list order.
            if (commentId.equalsIgnoreCase(comment.get_id())) {
                return comment;
            }

            Comment childComment = getComment(comment.childComments, commentId);
            if (childComment != null) {
                return childComment;
            }
        }

        return null;
    }

    /**
     * Shows the images of a comment as thumbnails in the view group; a click on one calls the listener with its index.
     */
    public static void updateImageViews(ViewGroup mediaViewGroup, List<KeyId> images, OnImageClickListener listener) {
        // Cleared first, so calling again for the same view group replaces the thumbnails instead
        // of adding to them; an empty or null list hides the group.
        mediaViewGroup.removeAllViews();

        if (images == null || images.isEmpty()) {
            mediaViewGroup.setVisibility(View.GONE);
            return;
        }

        Context context = mediaViewGroup.getContext();
        int size = ContextHelper.getDimensionPixelSize(context, IMAGE_SIZE_DP);
        int spacing = context.getResources().getDimensionPixelSize(R.dimen.spacing_half);

        for (int i = 0; i < images.size(); i++) {
            KeyId image = images.get(i);
            // A null entry is skipped, but its index is still used up, so later thumbnails keep
            // their positions in the images list.
            if (image == null) {
                continue;
            }

            SimpleDraweeView imageView = new SimpleDraweeView(context);
            imageView.getHierarchy().setRoundingParams(RoundingParams.fromCornersRadius(ContextHelper.getDimension(context, IMAGE_CORNER_RADIUS_DP)));
            imageView.setImageURI(ImageHelper.getThumbImageById(context, image.get_id()));

            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(size, size);
            layoutParams.setMarginEnd(spacing);
            imageView.setLayoutParams(layoutParams);

            if (listener != null) {
                // A final copy of i for the lambda, so each thumbnail reports its own index.
                final int startIndex = i;
                imageView.setOnClickListener(view -> listener.onImageClick(startIndex));
            }

            mediaViewGroup.addView(imageView);
        }

        mediaViewGroup.setVisibility(View.VISIBLE);
    }

    private static boolean canComment(Module module) {
        // A null canComment counts as false, as do missing preferences or a null module.
        return module != null
                && module.getPreferences() != null
                && module.getPreferences().canComment != null
                && module.getPreferences().canComment
                && !SocieAuthHandler.isMeMembershipGuest();
    }
}
