/*
 * Supplies the feedback for a score between the two QuizConfig limits: eight raw sound resource
 * ids and the messages in the correct_labels string array.
 */
package com.calvinex.musicquiz.model.feedback;

import android.content.Context;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

import com.calvinex.musicquiz.R;

import java.util.ArrayList;
import java.util.List;

public final class CorrectFeedback extends Feedback {
    @Override
    public List<Integer> getSounds() {
        // A fresh list is built on every call, so a caller may shuffle or change it without
        // affecting later results.
        List<Integer> sounds = new ArrayList<>();
        sounds.add(R.raw.clap);
        sounds.add(R.raw.dog);
        sounds.add(R.raw.duck_blue_style);
        sounds.add(R.raw.emoji_wink);
        sounds.add(R.raw.funky_chicken);
        sounds.add(R.raw.rabbit);
        sounds.add(R.raw.wolf_watch_bottom);
        sounds.add(R.raw.laugh);
        return sounds;
    }

    @Override
    public List<String> getMessages(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        return ArraysKt.toList(context.getResources().getStringArray(R.array.correct_labels));
    }
}
