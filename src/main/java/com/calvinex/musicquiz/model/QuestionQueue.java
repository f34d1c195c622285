/*
 * Keeps the ordered list of quiz questions, each pairing a ChoiceSet with its song and
 * MediaPlayer.
 */
package com.calvinex.musicquiz.model;

import android.media.MediaPlayer;
import android.support.annotation.NonNull;

import kotlin.Pair;

import java.util.ArrayList;

public final class QuestionQueue {

    @NonNull private final ArrayList<Pair<ChoiceSet, Pair<SongInfo, MediaPlayer>>> questions
            = new ArrayList<>();

    public ArrayList<Pair<ChoiceSet, Pair<SongInfo, MediaPlayer>>> getQuestions() {
        return questions;
    }
    @SuppressWarnings("unchecked")
    public void addQuestion(@NonNull Pair<ChoiceSet, ? extends Pair<SongInfo, ? extends MediaPlayer>> media) {
        // The raw cast lets pairs typed with wildcard subtypes be stored in the exactly typed
        // list.
        questions.add((Pair) media);
    }
    public void clearQuestions() {
        questions.clear();
    }

}
