/*
 * Supplies the feedback for a score above the QuizConfig high limit: five raw sound resource ids
 * and messages from the correct_labels string array, which CorrectFeedback also uses.
 */
package com.calvinex.musicquiz.model.feedback;

import android.content.Context;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

import com.calvinex.musicquiz.R;

import java.util.ArrayList;
import java.util.List;

public final class HighScoreFeedback extends Feedback {
    @Override
    public List<Integer> getSounds() {
        // Built anew on each call, so the caller owns the returned list.
        List<Integer> sounds = new ArrayList<>();
        sounds.add(R.raw.dino_dance);
        sounds.add(R.raw.wow);
        sounds.add(R.raw.emoji_shock);
        sounds.add(R.raw.emoji_tongue);
        sounds.add(R.raw.trophy);
        return sounds;
    }

    @Override
    public List<String> getMessages(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        return ArraysKt.toList(context.getResources().getStringArray(R.array.correct_labels));
    }
}
