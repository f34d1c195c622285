package com.calvinex.musicquiz.model;

import android.media.MediaPlayer;
import android.support.annotation.NonNull;

import b.g_2;

import java.util.ArrayList;

public final class QuestionQueue {

    @NonNull private final ArrayList<g_2<ChoiceSet, g_2<SongInfo, MediaPlayer>>> questions
            = new ArrayList<>();

    public ArrayList<g_2<ChoiceSet, g_2<SongInfo, MediaPlayer>>> getQuestions() {
        return questions;
    }
    @SuppressWarnings("unchecked")
    public void addQuestion(@NonNull g_2<ChoiceSet, ? extends g_2<SongInfo, ? extends MediaPlayer>> media) {
        // The raw cast accepts MediaPlayer subtypes in a list typed for MediaPlayer; reads still
        // return MediaPlayer.
        questions.add((g_2) media);
    }
    public void clearQuestions() {
        questions.clear();
    }

}
