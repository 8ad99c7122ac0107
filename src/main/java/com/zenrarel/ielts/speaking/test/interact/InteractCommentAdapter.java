/*
 * Declares three callbacks for thank, like and reply on a comment, each passing the CommentModel
 * acted on.
 */
package com.zenrarel.ielts.speaking.test.interact;

import com.zenrarel.ielts.speaking.test.model.CommentModel;

public interface InteractCommentAdapter {
    void onThankClick(CommentModel commentModel);
    void onLikeClick(CommentModel commentModel);
    void onReplyClick(CommentModel commentModel);
}
