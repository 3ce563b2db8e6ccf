/*
 * A no-argument callback that carries the navigation actions, the reaction model, a comment id, a
 * reply id and a vote state. When invoked, it passes all of them to a static function in VotesKt.
 */
package cc.cd.futbolizinda.ui.screens;

import androidx.compose.runtime.State;

import cc.cd.futbolizinda.ui.components.AppNavActions;

import kotlin.jvm.functions.Function0;

public final class VotesKt$$ExternalSyntheticLambda5 implements Function0 {
    public final AppNavActions actions;
    public final ReactionViewModel model;
    public final String commentId;
    public final int replyId;
    public final State voteState;

    public VotesKt$$ExternalSyntheticLambda5(AppNavActions actions, ReactionViewModel model, String commentId,
            int replyId, State voteState) {
        this.actions = actions;
        this.model = model;
        this.commentId = commentId;
        this.replyId = replyId;
        this.voteState = voteState;
    }

    @Override
    public final Object invoke() {
        // The fields are passed in their declared order, and that function's return value becomes
        // the callback's result.
        return VotesKt.$r8$lambda$lZaXNGNMEsSt4VyE6A01ceHM6lc(actions, model, commentId, replyId, voteState);
    }
}
