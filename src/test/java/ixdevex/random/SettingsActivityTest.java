/*
 * Robolectric tests of the settings screen, each reached from MainActivity through AppTest's
 * helpers: the range inputs and their checks, the ticking speed, the theme, consent and the
 * remove-ads purchase. Preferences are changed either through their dialog or straight on the
 * fragment's Preference objects, which store them. Settings is left with its toolbar back button
 * or with onBackPressed, and then returnToMain hands its result to MainActivity. Tick intervals
 * are measured by stepping the virtual clock one millisecond at a time until a number appears.
 */
package ixdevex.random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceScreen;

import com.android.billingclient.api.a_2;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsActivityTest extends AppTest {

    /**
     * True when the night bits of the context's current configuration say night.
     */
    private static boolean isNight(android.content.Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    @Test
    public void rangeDialogRejectsNonNumbersAndAnInvalidRangeBlocksLeaving() {
        ActivityController<MainActivity> main = launchMain();
        // Started now, so the picker state seen after the first return shows that a changed range
        // stops a running generator.
        main.get().generatorArea.performClick();
        ActivityController<SettingsActivity> settings = openSettings(main);
        SettingsActivity.SettingsFragment fragment = fragment(settings);
        EditTextPreference max = fragment.findPreference(key(R.string.pref_maxRangeKey));

        // Opens the preference's edit dialog; idle lets it show before it is fetched.
        max.performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(android.R.id.edit);
        // Text that is not a number sets an error on the field and disables OK as it is typed.
        field.setText("ten");
        assertEquals(key(R.string.error_not_a_number), field.getError().toString());
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // 0 passes the number check, but OK then reports the range as invalid in a toast.
        field.setText("0");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(key(R.string.error_invalid_range), ShadowToast.getTextOfLatestToast());

        // Neither the toolbar back button nor system back finishes Settings while the range is
        // invalid; a snackbar gives the reason instead.
        settings.get().findViewById(R.id.settings_back_btn).performClick();
        settings.get().onBackPressed();
        idle();
        assertFalse(settings.get().isFinishing());
        TextView snackbar = settings.get().findViewById(R.id.snackbar_text);
        assertEquals(key(R.string.error_invalid_range), snackbar.getText().toString());

        // setText stores 10 to 50 directly, without the dialog, which makes the range valid, so
        // back now finishes Settings.
        max.setText("50");
        fragment.<EditTextPreference>findPreference(key(R.string.pref_minRangeKey)).setText("10");
        settings.get().onBackPressed();
        returnToMain(main, settings);
        assertEquals(50, main.get().rangeBar.getMax());
        assertEquals(10, main.get().rangeBar.getMin());
        // The changed range put Main back in the picker, although its generator was running.
        assertEquals(key(R.string.pick_range), main.get().titleText.getText().toString());
        assertEquals(View.VISIBLE, main.get().rangeBar.getVisibility());

        //A later visit that changes nothing leaves the generator running.
        main.get().generatorArea.performClick();
        settings = openSettings(main);
        settings.get().onBackPressed();
        returnToMain(main, settings);
        assertTrue(main.get().generator.isRunning());

        //Bounds lowered below the old minimum reach the bar too.
        settings = openSettings(main);
        fragment = fragment(settings);
        // ProgressBar.setMax raises a max that is below the current min up to that min. A max of 5
        // rather than 10 therefore shows that the new minimum, 0, reached the bar first.
        fragment.<EditTextPreference>findPreference(key(R.string.pref_minRangeKey)).setText("0");
        fragment.<EditTextPreference>findPreference(key(R.string.pref_maxRangeKey)).setText("5");
        settings.get().onBackPressed();
        returnToMain(main, settings);
        assertEquals(5, main.get().rangeBar.getMax());
    }

    //The first number shows one interval after the tap.
    private long firstNumberAfter(MainActivity main) {
        main.generatorArea.performClick();
        return nextNumberAfter(main);
    }

    private long nextNumberAfter(MainActivity main) {
        // The text is cleared first, so the loop waits for the next number to be written and
        // counts virtual milliseconds meanwhile. It has no limit and ends only when a number
        // appears.
        main.resultText.setText("");
        long waited = 0;
        while (main.resultText.getText().length() == 0) {
            idleFor(1);
            waited++;
        }
        return waited;
    }

    @Test
    public void speedSetsTheTickingInterval() {
        ShadowChoreographer.setPaused(true); //frames then take no time, so only the ticker moves the clock
        ActivityController<MainActivity> main = launchMain();
        // 50 ms is the interval when no speed is stored.
        assertEquals(50, firstNumberAfter(main.get()));
        ActivityController<SettingsActivity> settings = openSettings(main);
        // setValue stores the slow value; the toolbar back button then finishes Settings for
        // returnToMain.
        fragment(settings).<ListPreference>findPreference(key(R.string.pref_key_feedbackFreq)).setValue(key(R.string.pref_value_slow));
        settings.get().findViewById(R.id.settings_back_btn).performClick();
        returnToMain(main, settings);
        // No tap here: a return that changed only the speed leaves the generator from
        // firstNumberAfter running, now every 300 ms. A new launch reads the same 300.
        assertEquals(300, nextNumberAfter(main.get()));
        assertEquals(300, firstNumberAfter(launchMain().get()));

        // Written straight to preferences with no Settings visit; a new launch reads average as
        // 150 ms.
        prefs().edit().putString(key(R.string.pref_key_feedbackFreq), key(R.string.pref_value_average)).apply();
        assertEquals(150, firstNumberAfter(launchMain().get()));
    }

    @Test
    public void darkThemeAppliesInSettingsAtOnceAndInMainOnReturn() {
        ActivityController<MainActivity> main = launchMain();
        MainActivity before = main.get();
        ActivityController<SettingsActivity> settings = openSettings(main);
        ListPreference theme = fragment(settings).findPreference(key(R.string.pref_key_theme));
        // The three values offered, in this order. The next test shows the first mapping to
        // MODE_NIGHT_NO and the third to MODE_NIGHT_FOLLOW_SYSTEM.
        assertArrayEquals(new CharSequence[]{key(R.string.pref_defaultValueTheme_pre_Q), key(R.string.pref_key_theme_dark), key(R.string.pref_defaultValueTheme_Q)}, theme.getEntryValues());

        // Dark changes AppCompat's process-wide default night mode at once, so Settings is already
        // in night mode before it is left.
        theme.setValue(key(R.string.pref_key_theme_dark));
        idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(isNight(settings.get()));

        settings.get().findViewById(R.id.settings_back_btn).performClick();
        returnToMain(main, settings);
        // On return Main is a new instance, recreated in night mode.
        assertNotSame(before, main.get());
        assertTrue(isNight(main.get()));
    }

    @Test
    public void storedThemeSetsTheNightModeOnLaunch() {
        // Each launch sets the default night mode from the stored theme, so the assertion after
        // each launch shows that theme's mapping.
        prefs().edit().putString(key(R.string.pref_key_theme), key(R.string.pref_defaultValueTheme_pre_Q)).apply();
        launchMain();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());

        prefs().edit().putString(key(R.string.pref_key_theme), key(R.string.pref_defaultValueTheme_Q)).apply();
        launchMain();
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void consentPreferenceGivesConsentAndAnswersTheDialog() {
        ActivityController<SettingsActivity> settings = openSettings(launchMain());
        PreferenceScreen screen = fragment(settings).getPreferenceScreen();
        // Six top-level entries, each with a non-empty title.
        assertEquals(6, screen.getPreferenceCount());
        for (int i = 0; i < 6; i++) {
            assertFalse(screen.getPreference(i).getTitle().toString().isEmpty());
        }

        // The pref_key_clean_purchase entry writes both consent flags, the same pair that the
        // dialog's positive button sets in MainActivityTest.
        fragment(settings).findPreference(key(R.string.pref_key_clean_purchase)).performClick();
        assertTrue(state().getBoolean(key(R.string.personalizedConsent), false));
        assertTrue(state().getBoolean(key(R.string.consentDialogDisplayed), false));
    }

    @Test
    public void removeAdsIsBoughtOnlyWhenTheStorePaysAndRestoredFromHistory() {
        ActivityController<MainActivity> main = launchMain();
        ActivityController<SettingsActivity> settings = openSettings(main);
        // AppTest reset the store as unpaid, so this purchase ends as cancelled; idle runs the
        // posted outcome.
        fragment(settings).findPreference(key(R.string.pref_key_remove_ads)).performClick();
        idle();
        assertFalse(prefs().getBoolean(key(R.string.removeAds), false));

        // Purchases launched from now on succeed.
        a_2.resetStore(true);
        fragment(settings).findPreference(key(R.string.pref_key_remove_ads)).performClick();
        idle();
        assertTrue(prefs().getBoolean(key(R.string.removeAds), false));
        settings.get().findViewById(R.id.settings_back_btn).performClick();
        returnToMain(main, settings);
        // The banner is gone on return, taking no space, and is not merely hidden.
        assertEquals(View.GONE, main.get().adView.getVisibility());

        // With the flag removed, a new launch must restore it from the store's history, which
        // still holds the purchase because the store was not reset.
        prefs().edit().remove(key(R.string.removeAds)).apply();
        MainActivity restored = launchMain().get();
        assertTrue(prefs().getBoolean(key(R.string.removeAds), false));
        assertEquals(View.GONE, restored.adView.getVisibility());
    }
}
