/*
 * Loads one category's tracks from the Firebase Realtime Database, binds each to a MediaPlayer and
 * builds ten questions, then works on the head of queuedSongs, which this class only reads,
 * removes from and clears. One shared instance, created lazily through SongManagerProvider and
 * Holder, holds the lists, so reset must run before another category is loaded. loadTracks is
 * asynchronous, and posting the instance on the default EventBus signals that the data is ready.
 * For playback, prepareCurrentPlayer prepares the head player and reports to the PlayerCallback,
 * after which playCurrent can start it.
 */
package com.calvinex.musicquiz.model.quiz2;

import android.media.MediaPlayer;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import org.greenrobot.eventbus.EventBus;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.calvinex.musicquiz.model.PlayerCallback;
import com.calvinex.musicquiz.model.QuestionBuilder;
import com.calvinex.musicquiz.model.QuestionQueue;
import com.calvinex.musicquiz.model.SongInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Reads the tracks of a category from Firebase and builds the lists required for the quiz */
public final class SongManager {

    /** Contains all media player objects, ready to be prepared for play */
    private final ArrayList<Pair<SongInfo, MediaPlayer>> loadedSongs;
    /**
     * Songs waiting to play; the head entry is the current song for every playback method, and
     * this class never adds to it.
     */
    private final ArrayList<Pair<SongInfo, MediaPlayer>> queuedSongs;
    /**
     * Cleared by reset; nothing else here reads or writes it.
     */
    private final ArrayList<String>             categories;
    /**
     * Final and handed out by getPlayedSongs, so QuizContext and other holders keep the same
     * object across reset, which only clears its questions.
     */
    private final QuestionQueue playedSongs;
    /**
     * Set true only after the load listener has built the questions; reset sets it back to false.
     */
    private boolean loaded;
    /**
     * Set by the load listener to the number of tracks read, for example 11 when the node has 12
     * children; reset sets it to 0.
     */
    private int currentIndex;
    /**
     * Receives onPlayerReady for the player that prepareCurrentPlayer prepares; the value read
     * when preparation completes is the one used.
     */
    private PlayerCallback playerCallback;
    public static final Companion Companion = new Companion(null);
    private static final String TAG = SongManager.class.getSimpleName();
    private static final Lazy lazyInstance$delegate = LazyKt.lazy(SongManagerProvider.INSTANCE);

    static final class Holder {
        public static final Holder INSTANCE = new Holder();
        /**
         * Created when Holder is first initialized, which the JVM does once, so every getInstance
         * call gets this object.
         */
        private static final SongManager instance = new SongManager((DefaultConstructorMarker) null);

        private Holder() {
        }

        public final SongManager getInstance() {
            return instance;
        }
    }

    public static final class Companion {

        static final KProperty[] $$delegatedProperties = new KProperty[]{(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Companion.class), "instance", "getInstance()Lcom/calvinex/musicquiz/model/singleton/SongManager;"))};

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final SongManager getInstance() {
            Lazy instanceDelegate = SongManager.lazyInstance$delegate;
            return (SongManager) instanceDelegate.getValue();
        }
    }

    /**
     * Builds ten questions whatever the number of loaded tracks.
     */
    private void buildQuestions(String categoryType) {
        for (int i = 0; i < 10; i++) {
            buildQuestion(categoryType);
        }
    }

    private void buildQuestion(String categoryType) {
        // For category type "1", each question picks QuestionBuilder(false) or
        // QuestionBuilder(true) at even odds; any other type uses QuestionBuilder(true).
        QuestionBuilder qBuilder = !Intrinsics.areEqual(categoryType, "1") ? new QuestionBuilder(true) : (new Random().nextInt(10) < 5
                ? new QuestionBuilder(false) : new QuestionBuilder(true));
        // Only the effects of nextQuestion remain; the builder itself is discarded.
        qBuilder.nextQuestion();
    }

    /**
     * Every list starts empty, and the label lists start as empty immutable lists until their
     * setters replace them.
     */
    private SongManager() {
        this.loadedSongs = new ArrayList<>();
        this.queuedSongs = new ArrayList<>();
        this.categories = new ArrayList<>();
        this.playedSongs = new QuestionQueue();
        this.singerLabels = CollectionsKt.emptyList();
        this.songLabels = CollectionsKt.emptyList();
        this.correctLabels = CollectionsKt.emptyList();
        this.wrongLabels = CollectionsKt.emptyList();
    }

    private final boolean isQueueEmpty() {
        return this.queuedSongs.isEmpty();
    }

    private final MediaPlayer currentPlayer() {
        // Null when the queue is empty, which makes prepareCurrentPlayer, playCurrent and
        // releaseCurrent do nothing.
        return this.isQueueEmpty() ? null : CollectionsKt.first(this.queuedSongs).getSecond();
    }

    /**
     * Stops and releases the queued players, and releases the players that are only in
     * loadedSongs.
     */
    private final void stopAndReleaseAll() {
        for (Pair<SongInfo, MediaPlayer> song : this.loadedSongs) {
            song.getSecond().release();
        }
        for (Pair<SongInfo, MediaPlayer> song : this.queuedSongs) {
            MediaPlayer player = song.getSecond();
            if (player != null) {
                player.stop();
            }
            if (player != null) {
                player.release();
            }
        }
    }

    public final PlayerCallback getPlayerCallback() {
        return this.playerCallback;
    }

    public final void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public final void setPlayerCallback(PlayerCallback playerCallback) {
        this.playerCallback = playerCallback;
    }

    public final void loadTracks(String categoryPath, final String categoryType) {
        Intrinsics.checkParameterIsNotNull(categoryPath, "categoryPath");
        Intrinsics.checkParameterIsNotNull(categoryType, "categoryType");

        // Reads the node _Prod/Tracks/<categoryPath>; keepSynced(true) asks the client to keep a
        // local copy of it up to date.
        DatabaseReference database = FirebaseDatabase.getInstance().getReference("_Prod").child("Tracks").child(categoryPath);
        database.keepSynced(true);

        // The listener fires once; a cancelled read leaves loaded false and posts nothing, so
        // subscribers waiting for the event receive none.
        database.addListenerForSingleValueEvent(new ValueEventListener() {

            // Reads all children except the last one and binds a media player to each song
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Intrinsics.checkParameterIsNotNull(dataSnapshot, "dataSnapshot");

                Iterable<DataSnapshot> children = dataSnapshot.getChildren();
                Intrinsics.checkExpressionValueIsNotNull(children, "dataSnapshot.children");
                // The last child is left out. A category with no tracks left loads nothing, so
                // loaded stays false and no event is posted.
                int trackCount = CollectionsKt.count(children) - 1;
                if (trackCount < 1) return;
                Iterable<DataSnapshot> allChildren = dataSnapshot.getChildren();
                // Example: 12 children give a trackCount of 11, and tracks holds children 0 to 10.
                List<DataSnapshot> tracks = CollectionsKt.toList(allChildren).subList(0, trackCount);

                SongManager.this.setCurrentIndex(trackCount);

                for (DataSnapshot snapshot : tracks) {
                    SongInfo song = snapshot.getValue(SongInfo.class);
                    SongManager.this.getLoadedSongs().add(new Pair<>(song, song.bindToMediaPlayer()));
                }

                // Runs after every track is in loadedSongs, and before loaded is set and the event
                // is posted.
                SongManager.this.buildQuestions(categoryType);

                SongManager.this.setLoaded(true);

                // Subscribers receive the SongManager itself as the event, so they read the loaded
                // data straight from it.
                EventBus.getDefault().post(SongManager.Companion.getInstance());
            }

            @Override
            public void onCancelled(DatabaseError error) {
                Intrinsics.checkParameterIsNotNull(error, "error");
            }
        });
    }

    public final void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public final ArrayList<Pair<SongInfo, MediaPlayer>> getLoadedSongs() {
        return this.loadedSongs;
    }

    public final void setSingerLabels(List<String> singerLabels) {
        Intrinsics.checkParameterIsNotNull(singerLabels, "<set-?>");
        this.singerLabels = singerLabels;
    }

    public final void setSongLabels(List<String> songLabels) {
        Intrinsics.checkParameterIsNotNull(songLabels, "<set-?>");
        this.songLabels = songLabels;
    }

    public final ArrayList<Pair<SongInfo, MediaPlayer>> getQueuedSongs() {
        return this.queuedSongs;
    }

    public final void setCorrectLabels(List<String> correctLabels) {
        Intrinsics.checkParameterIsNotNull(correctLabels, "<set-?>");
        this.correctLabels = correctLabels;
    }

    public final ArrayList<String> getCategories() {
        return this.categories;
    }

    public final void setWrongLabels(List<String> wrongLabels) {
        Intrinsics.checkParameterIsNotNull(wrongLabels, "<set-?>");
        this.wrongLabels = wrongLabels;
    }

    public final QuestionQueue getPlayedSongs() {
        return this.playedSongs;
    }

    public final boolean isLoaded() {
        return this.loaded;
    }

    public final int getCurrentIndex() {
        return this.currentIndex;
    }

    private List<String> singerLabels;
    private List<String> songLabels;
    private List<String> correctLabels;
    private List<String> wrongLabels;

    public final List<String> getSingerLabels() {
        return this.singerLabels;
    }

    public final List<String> getSongLabels() {
        return this.songLabels;
    }

    public final List<String> getCorrectLabels() {
        return this.correctLabels;
    }

    public final List<String> getWrongLabels() {
        return this.wrongLabels;
    }

    /**
     * PlayingState.start sets the callback before calling this; returns the head player, or null
     * with nothing prepared when the queue is empty.
     */
    public final MediaPlayer prepareCurrentPlayer() {
        MediaPlayer player = this.currentPlayer();
        if (player != null) {
            player.prepareAsync();

            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public final void onPrepared(MediaPlayer it) {
                    PlayerCallback callback = SongManager.this.getPlayerCallback();
                    if (callback != null) {
                        Intrinsics.checkExpressionValueIsNotNull(it, "it");
                        callback.onPlayerReady(it);
                    }

                }
            });
        }

        return player;
    }

    /**
     * Starts the head player, which must have finished preparing first, as MediaPlayer.start
     * requires.
     */
    public final void playCurrent() {
        MediaPlayer currentPlayer = this.currentPlayer();

        if (currentPlayer != null) {
            currentPlayer.start();
        }
    }

    /**
     * Removes the head so the next queued song becomes current; does nothing on an empty queue.
     */
    public final void skipCurrent() {
        if (!this.isQueueEmpty()) {
            this.queuedSongs.remove(0);
        }
    }

    /**
     * Stops and releases the head player but leaves its entry at the head; call skipCurrent
     * afterwards to move on.
     */
    public final void releaseCurrent() {
        MediaPlayer player = this.currentPlayer();
        if (player != null) {
            player.stop();
        }

        player = this.currentPlayer();
        if (player != null) {
            player.release();
        }
    }

    public final void reset() {
        // Players are released before the lists are cleared, since clearing drops the only
        // references this class holds to them.
        this.stopAndReleaseAll();
        this.loadedSongs.clear();
        this.queuedSongs.clear();
        this.categories.clear();
        this.loaded = false;
        this.playedSongs.clearQuestions();
        this.currentIndex = 0;
    }

    public SongManager(DefaultConstructorMarker marker) {
        this();
    }
}
