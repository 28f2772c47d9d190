/*
 * Checks the static PreferencesHelper against Robolectric's application, initialising it before
 * each test. It covers the first-run flag, resetting the launch count that is kept in a separate
 * preferences file, and the display day stored for each quiz.
 */
package com.ixsanex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesHelperTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        PreferencesHelper.initialize(context);
    }

    @Test
    public void itIsTheFirstRunUntilThatIsSetFalse() {
        // Robolectric starts each test with empty preferences, so true here is the value before
        // anything is written.
        assertTrue(PreferencesHelper.isFirstRun());
        PreferencesHelper.setFirstRun(false);
        assertFalse(PreferencesHelper.isFirstRun());
    }

    @Test
    public void resetLaunchTimesSetsTheRatingPromptsCountToZero() {
        // Seeds the file directly with 7, so a reset to 0 can be seen. The default of -1 tells a
        // missing key apart from 0.
        SharedPreferences rating = context.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE);
        rating.edit().putInt("android_rate_launch_times", 7).commit();
        PreferencesHelper.resetLaunchTimes();
        assertEquals(0, rating.getInt("android_rate_launch_times", -1));
    }

    @Test
    public void theDayOfTheLastAdIsKeptPerQuiz() {
        PreferencesHelper.setDisplayDayForLastQuiz("2026-12-17", "q1");
        assertEquals("2026-12-17", PreferencesHelper.getDisplayDayForLastQuiz("q1"));
        // A quiz id that was never set gives an empty string, not null.
        assertEquals("", PreferencesHelper.getDisplayDayForLastQuiz("q2"));
    }
}
