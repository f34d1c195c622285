/*
 * Initializes JodaTimeAndroid in Application.onCreate, before any activity starts.
 */
package com.calvinex.musicquiz;

import android.app.Application;

import net.danlew.android.joda.JodaTimeAndroid;

public final class QuizApp extends Application {
   @Override
   public void onCreate() {
      super.onCreate();
      JodaTimeAndroid.init(this);
   }
}
