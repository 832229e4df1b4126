package nl.alvinor.socie.module.sharemoment.comments;

/**
 * POJO to use in the recyclerView list of comments.
 */
public class ShowOlderCommentsViewModel {

    /**
     * The number of hidden children. Together with parentCommentId, it forms the marker's item id
     * and the key to expand.
     */
    public final int showOlderCommentsCount;
    public final String parentCommentId;

    public ShowOlderCommentsViewModel(final int showOlderCommentsCount, final String parentCommentId) {
        this.showOlderCommentsCount = showOlderCommentsCount;
        this.parentCommentId = parentCommentId;
    }
}
