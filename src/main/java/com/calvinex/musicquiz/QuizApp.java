package com.calvinex.musicquiz;

import android.app.Application;

public final class QuizApp extends Application {
   @Override
   public void onCreate() {
      super.onCreate();
      // Runs once per process, before any activity is created.
      net.danlew.android.joda.JodaTimeAndroid.init(this);
   }
}
