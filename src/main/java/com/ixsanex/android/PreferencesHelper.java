/*
 * Provides static access to the app's default SharedPreferences for a first-run flag and per-quiz
 * display-day strings. It can also reset a launch counter kept in a separately named preferences
 * file. initialize must be called with a Context before any other method, because every read and
 * write goes through that stored context.
 */
package com.ixsanex.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferencesHelper {

    private static final String FIRST_RUN_KEY = "firstRun";
    private static final String LAST_QUIZ_AD_DISPLAYED_KEY = "lastQuizAdDisplayed";
    private static final String DISPLAY_DAY_FOR_LAST_QUIZ = "dayForLastAdDisplay";

    /**
     * Set only by initialize and shared by every call.
     */
    private static Context context;

    private PreferencesHelper() {
        // do nothing
    }

    public static void initialize(Context context) {
        PreferencesHelper.context = context;
    }

    public static void setFirstRun (boolean firstRun) {
        putBoolean(FIRST_RUN_KEY, firstRun);
    }

    public static boolean isFirstRun() {
        // Defaults to true, so a fresh install reports a first run until setFirstRun(false) is
        // stored.
        return getPreferences().getBoolean(FIRST_RUN_KEY, true);
    }

    public static void resetLaunchTimes() {
        SharedPreferences preferences = context.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Zeroes the launch count in its own named file, not in the default preferences that the
        // other methods use.
        editor.putInt("android_rate_launch_times", 0);
        editor.apply();
    }

    private static void putBoolean(final String key, final boolean newValue) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(key, newValue);
        // apply commits to memory at once and writes to disk in the background, so a read straight
        // after already sees the new value.
        editor.apply();
    }

    private static void putString(final String key, final String newValue) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(key, newValue);
        editor.apply();
    }

    private static String getString(final String key, final String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getDisplayDayForLastQuiz (String quizId) {
        // Uses one key per quiz, formed from the base key, a hyphen and the quiz id. An empty
        // string is returned when nothing has been stored for that quiz.
        return getString(DISPLAY_DAY_FOR_LAST_QUIZ + "-" + quizId, "");
    }

    public static void setDisplayDayForLastQuiz(String newValue, String quizId){
        putString(DISPLAY_DAY_FOR_LAST_QUIZ + "-" + quizId, newValue);
    }
}
