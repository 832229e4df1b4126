/*
 * Turns a list of top-level comments with nested replies into the flat item list of a
 * RecyclerView, mixing Comment rows with ShowOlderCommentsViewModel rows. setComments stores the
 * comments, expands the parent of the highlighted comment and rebuilds the items through
 * addComments. For each parent not yet expanded, only its last few replies are listed, after a row
 * that counts the hidden ones. Tapping that row adds the parent id to the expanded set and
 * rebuilds the list. The highlight is shown once, because its id is cleared when that comment is
 * first bound.
 */
package nl.alvinor.socie.module.sharemoment.comments;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import nl.alvinor.socie.fragment.FragmentComments;
import nl.alvinor.socie.helper.CommentHelper;
import nl.alvinor.socie.model.Comment;
import nl.alvinor.socie.widget.SocieRecyclerViewAdapter;

public class CommentsAdapter extends SocieRecyclerViewAdapter {

    private final static int COMMENT_VIEW_TYPE = 1;
    private final static int SHOW_OLDER_COMMENTS_VIEW_TYPE = 2;

    /**
     * Number of replies listed from the end of a collapsed reply list. With 5 replies, a
     * placeholder reading 2 comes first, followed by the last 3 replies.
     */
    private final static int VISIBLE_CHILD_COMMENTS_COUNT = 3;

    private final FragmentComments fragmentComments;

    private final Collection<Comment> comments = new ArrayList<>();
    /**
     * Ids of parents whose replies are all listed. Ids are only ever added, so a thread stays
     * expanded across later setComments calls.
     */
    private final Collection<String> expandedParentCommentIds = new HashSet<>();

    private final String idKey;
    private final String idValue;

    /**
     * Set to null after the matching comment is first bound, so rebinding it while scrolling does
     * not replay the highlight.
     */
    private String highlightCommentId;

    private OnCommentLongClickListener onCommentLongClickListener;

    public CommentsAdapter(final FragmentComments fragmentComments, final String highlightCommentId, final String idKey, final String idValue) {
        this.fragmentComments = fragmentComments;
        this.highlightCommentId = highlightCommentId;
        this.idKey = idKey;
        this.idValue = idValue;
    }

    /**
     * The parent is expanded before the items are rebuilt, so the highlighted reply is not hidden
     * behind a placeholder on the first pass.
     */
    public void setComments(final Collection<Comment> comments) {
        this.comments.clear();
        this.comments.addAll(comments);
        expandHighlightCommentParent();
        updateComments();
    }

    /**
     * Only the direct parent of the highlighted comment is expanded. Nothing happens if
     * CommentHelper finds no comment with that id, or if the comment has no parent id.
     */
    private void expandHighlightCommentParent() {
        final Comment highlightComment = CommentHelper.getComment(comments, highlightCommentId);
        if (highlightComment != null) {
            final String parentId = highlightComment.parentComment_id;
            if (parentId != null) {
                expandedParentCommentIds.add(parentId);
            }
        }
    }

    /**
     * The whole item list is rebuilt from the stored comments and the expanded set on every call.
     * Both setComments and expandComment use it.
     */
    private void updateComments() {
        final List<Object> items = new ArrayList<>();
        addComments(items, comments);
        setItems(items);
    }

    /**
     * Works depth first: each comment is added before its replies, and the method recurses for
     * deeper nesting. A null entry is still added as an item, but its children are not walked.
     */
    private void addComments(final Collection<Object> list, final Iterable<Comment> comments) {
        for (final Comment comment : comments) {
            list.add(comment);
            if (comment != null && comment.childComments != null) {
                if (expandedParentCommentIds.contains(comment.get_id())) {
                    // Add all
                    addComments(list, comment.childComments);
                } else {
                    final int childCommentCount = comment.childComments.size();
                    // This is negative when there are fewer replies than the visible count. For
                    // example, 2 replies give -1, so no placeholder is added and Math.max below
                    // starts the sublist at 0, listing both replies.
                    final int leftCommentsCount = childCommentCount - VISIBLE_CHILD_COMMENTS_COUNT;
                    if (leftCommentsCount > 0) {
                        list.add(new ShowOlderCommentsViewModel(leftCommentsCount, comment.get_id()));
                    }
                    final List<Comment> visibleCommentSubList = comment.childComments.subList(Math.max(0, leftCommentsCount), childCommentCount);
                    addComments(list, visibleCommentSubList);
                }
            }
        }
    }

    public void setOnCommentLongClickListener(final OnCommentLongClickListener onCommentLongClickListener) {
        this.onCommentLongClickListener = onCommentLongClickListener;
    }

    /**
     * Called from a placeholder click. After the rebuild, the placeholder is gone and every reply
     * of that parent is listed.
     */
    private void expandComment(final String commentId) {
        expandedParentCommentIds.add(commentId);
        updateComments();
    }

    /**
     * Returns null for placeholder rows, so callers can ask by position without checking the row
     * type.
     */
    @Nullable
    public Comment getComment(final int position) {
        Object object = getItem(position);
        if (object instanceof Comment) {
            return (Comment) object;
        } else {
            return null;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final Context context = parent.getContext();
        if (viewType == COMMENT_VIEW_TYPE) {
            return new CommentViewHolder(new DetailedCommentView(context, fragmentComments, idKey, idValue));
        } else if (viewType == SHOW_OLDER_COMMENTS_VIEW_TYPE) {
            return new ShowOlderCommentsViewHolder(new ShowOlderCommentsView(context));
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final Object item = getItem(position);
        if (holder instanceof CommentViewHolder && item instanceof Comment) {
            final Comment comment = (Comment) item;
            // The ids are compared ignoring case.
            final boolean highlight = highlightCommentId != null && highlightCommentId.equalsIgnoreCase(comment.get_id());
            final DetailedCommentView commentView = ((CommentViewHolder) holder).commentView;
            commentView.setComment(comment, highlight);
            // A new listener is set on every bind. It reads onCommentLongClickListener when
            // clicked, so a listener set after binding still applies. Returning false when there
            // is none lets default long-click handling go on.
            commentView.setOnLongClickListener(v -> {
                if (onCommentLongClickListener != null) {
                    onCommentLongClickListener.onCommentLongClick(v, comment);
                    return true;
                } else {
                    return false;
                }
            });
            if (highlight) {
                this.highlightCommentId = null;
            }
        } else if (holder instanceof ShowOlderCommentsViewHolder && item instanceof ShowOlderCommentsViewModel) {
            final ShowOlderCommentsViewModel showOlderComments = (ShowOlderCommentsViewModel) item;
            final ShowOlderCommentsView showOlderCommentsView = ((ShowOlderCommentsViewHolder) holder).showOlderCommentsView;
            showOlderCommentsView.setCommentCount(showOlderComments.showOlderCommentsCount);
            // The click closure holds the parent id from this bind, not the position, so it still
            // works after the list has shifted.
            showOlderCommentsView.setOnClickListener(v -> expandComment(showOlderComments.parentCommentId));
        }
    }

    @Override
    public int getItemViewType(final int position) {
        final Object item = getItem(position);
        if (item instanceof Comment) {
            return COMMENT_VIEW_TYPE;
        } else if (item instanceof ShowOlderCommentsViewModel) {
            return SHOW_OLDER_COMMENTS_VIEW_TYPE;
        } else {
            return super.getItemViewType(position);
        }
    }

    /**
     * Ids come from string hash codes. A placeholder adds its hidden count to the parent's hash,
     * so its id differs from the parent comment's id. For example, parent hash h with 4 hidden
     * replies gives h+4. An item with a null id falls back to the superclass.
     */
    @Override
    public long getItemId(final int position) {
        final Object item = getItem(position);
        if (item instanceof Comment) {
            final Comment comment = (Comment) item;
            if (comment.get_id() != null) {
                return comment.get_id().hashCode();
            }
        } else if (item instanceof ShowOlderCommentsViewModel) {
            final ShowOlderCommentsViewModel showOlderNestedComments = (ShowOlderCommentsViewModel) item;
            if (showOlderNestedComments.parentCommentId != null) {
                return showOlderNestedComments.parentCommentId.hashCode() + showOlderNestedComments.showOlderCommentsCount;
            }
        }
        return super.getItemId(position);
    }

    @FunctionalInterface
    public interface OnCommentLongClickListener {

        void onCommentLongClick(final View commentView, final Comment comment);
    }

    private static final class CommentViewHolder extends RecyclerView.ViewHolder {

        private final DetailedCommentView commentView;

        private CommentViewHolder(@NonNull DetailedCommentView commentView) {
            super(commentView);
            this.commentView = commentView;
        }
    }

    private static final class ShowOlderCommentsViewHolder extends RecyclerView.ViewHolder {

        private final ShowOlderCommentsView showOlderCommentsView;

        private ShowOlderCommentsViewHolder(final ShowOlderCommentsView showOlderCommentsView) {
            super(showOlderCommentsView);
            this.showOlderCommentsView = showOlderCommentsView;
        }
    }
}
