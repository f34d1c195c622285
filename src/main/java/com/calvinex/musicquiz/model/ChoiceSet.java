/*
 * Holds a list of answer choices and records the position of the first correct one, so callers can
 * check an answer by index.
 */
package com.calvinex.musicquiz.model;

import android.support.annotation.NonNull;

import java.util.List;
import java.util.NoSuchElementException;

public final class ChoiceSet {

    private final List<Choice> choices;

    /**
     * The correct answer index
     * @return The correct answer index
     */
    public int getCorrectIndex() {
        return correctIndex;
    }

    private final int correctIndex;

    @NonNull public List<Choice> getChoices() {
        return choices;
    }

    public ChoiceSet(@NonNull List<Choice> choices) {
        this.choices = choices;
        Choice correct = null;
        // Only the first choice flagged correct is taken; any later correct choices are ignored.
        for (Choice choice : this.choices) {
            if (choice.isCorrect()) {
                correct = choice;
                break;
            }
        }
        // An empty list, or one with no correct choice, throws here, so correctIndex is only ever
        // set from a choice found in the list.
        if (correct == null) {
            throw new NoSuchElementException("Collection contains no element matching the predicate.");
        }
        // indexOf compares by Choice.equals (value and flag); for [A false, B true] it gives 1.
        this.correctIndex = this.choices.indexOf(correct);
    }

}
