/*
 * Supplies the feedback for a score from zero up to and including the QuizConfig low limit: four
 * raw sound ids and the low_score_messages string array.
 */
package com.calvinex.musicquiz.model.feedback;

import android.content.Context;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

import com.calvinex.musicquiz.R;

import java.util.ArrayList;
import java.util.List;

public final class LowScoreFeedback extends Feedback {
    @Override
    public List<Integer> getSounds() {
        List<Integer> sounds = new ArrayList<>();
        sounds.add(R.raw.cries);
        sounds.add(R.raw.green_monster);
        sounds.add(R.raw.suspects);
        sounds.add(R.raw.happy);
        return sounds;
    }

    @Override
    public List<String> getMessages(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // The array is read from the resources on each call, so it follows the configuration of
        // the Context passed in.
        return ArraysKt.toList(context.getResources().getStringArray(R.array.low_score_messages));
    }
}
