/*
 * Callback contract for reporting a chosen Category and, separately, an action with no arguments.
 */
package com.calvinex.musicquiz.ui.callback;

import com.calvinex.musicquiz.model.Category;

public interface CategoryListener {

    void onCategory(Category category);

    void onAction();
}
