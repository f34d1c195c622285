/*
 * Builds one quiz question per nextQuestion call from the shared SongManager's loaded songs. It
 * draws and removes a random song, adds shuffled decoys to make up to four choices, wraps them in
 * a ChoiceSet and binds the song to a new MediaPlayer. It then appends the result to the manager's
 * queued songs, played-songs queue and category list, so these three grow in step. Each call
 * consumes one loaded song and lowers the current index that bounds the pick.
 */
package com.calvinex.musicquiz.model;

import android.media.MediaPlayer;
import android.support.annotation.NonNull;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

import com.calvinex.musicquiz.model.quiz2.SongManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class QuestionBuilder {

    private final boolean songNameMode;
    private final SongManager songManager;

    @NonNull private Choice createChoice(SongInfo song, boolean songNameMode, boolean isCorrect) {
        return songNameMode ? new Choice(song.getSongName(), isCorrect) :
                new Choice(song.getArtistName(), isCorrect);
    }

    @NonNull
    private List<Choice> buildChoices(SongInfo song, boolean songNameMode) {
        final List<Choice> choices = new ArrayList<Choice>() {{
            add(createChoice(song, songNameMode, true));
        }};
        // Decoys come from the first 20 songs of a shuffled copy, so at least 20 loaded songs are
        // needed; duplicate texts are skipped, so fewer than four choices can result.
        for (Pair<SongInfo, MediaPlayer> temp :
                CollectionsKt.shuffled(songManager.getLoadedSongs()).subList(0, 20)) {
            if(choices.size() == 4) break;
            Choice choice = createChoice(temp.getFirst(), songNameMode, false);
            if(isUniqueChoice(choice, choices)) choices.add(choice);
        }
        return CollectionsKt.shuffled(choices);
    }

    private boolean isUniqueChoice(Choice choice, List<Choice> choices) {
        for (Choice listChoice:
                choices) {
            if(listChoice.getValue().equals(choice.getValue())) return false;
        }
        return true;
    }

    @NonNull
    private SongInfo pickRandomSong() {
        Random random = new Random();
        // nextInt(currentIndex) picks an index from 0 to currentIndex-1 and throws if the current
        // index is zero or less.
        Pair<SongInfo, MediaPlayer> randomChoice =
                songManager.getLoadedSongs().get(random.nextInt(songManager.getCurrentIndex()));
        songManager.setCurrentIndex(songManager.getCurrentIndex()-1);
        // Remove chosen for next question use
        songManager.getLoadedSongs().remove(randomChoice);
        return randomChoice.getFirst();
    }

    public void nextQuestion() {
        SongInfo chosen = pickRandomSong();
        List<Choice> choices = buildChoices(chosen, songNameMode);
        ChoiceSet choiceSet = new ChoiceSet(choices);
        MediaPlayer player = chosen.bindToMediaPlayer();
        Pair<SongInfo, MediaPlayer> pair = new Pair<>(chosen, player);
        songManager.getQueuedSongs().add(pair);
        songManager.getPlayedSongs().addQuestion(
                new Pair<>(choiceSet, pair));
        // The category is "0" for song-name questions and "1" for artist questions.
        songManager.getCategories().add(songNameMode ? "0" : "1");
    }

    public QuestionBuilder(boolean songNameMode) {
        this.songNameMode = songNameMode;
        // The shared song manager is captured once, so a builder keeps using the one present at
        // construction.
        songManager = SongManager.Companion.getInstance();
    }

}
