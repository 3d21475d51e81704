/*
 * Robolectric tests of the main screen: launch state and the banner, the generator that taps on
 * generatorArea start and stop, long-press copying, the range bar's label, the consent dialog's
 * launch schedule and a recreate on a night-mode change. Preferences and the launch count are
 * written before launchMain, so the new activity starts from them. Time passes only on the virtual
 * clock, through idleFor.
 */
package ixdevex.random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

public class MainActivityTest extends AppTest {

    private static String text(android.widget.TextView view) {
        return view.getText().toString();
    }

    /**
     * Waits in real time as well as on the looper: up to 500 rounds of a 10 ms sleep followed by
     * an idle, about five seconds in all. It ends early once the banner has text; if none comes,
     * the caller's assertion fails.
     */
    private static void waitForBanner(MainActivity main) throws InterruptedException {
        for (int i = 0; i < 500 && text(main.adView).isEmpty(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    @Test
    public void launchShowsThePickerAndTheBannerAndQueriesRemoveAds() throws InterruptedException {
        // Robolectric built the Application class that the manifest names, not a plain
        // Application.
        assertTrue(app instanceof CustomApplication);
        MainActivity main = launchMain().get();
        assertEquals(key(R.string.pick_range), text(main.titleText));
        assertEquals(View.VISIBLE, main.rangeBar.getVisibility());
        assertEquals(View.INVISIBLE, main.resultText.getVisibility());
        waitForBanner(main);
        assertEquals("Ad", text(main.adView));
        assertEquals(View.VISIBLE, main.adView.getVisibility());
        // The field is static and is cleared in AppTest before each test, so a value here comes
        // from this launch's product query.
        assertNotNull(MainActivity.removeAdsProduct);
    }

    @Test
    public void tapsStartAndStopNumbersBelowTheBar() {
        // Both values are stored as strings. With minimum 10 and bar 15 the results run from 10 to
        // 14, so 15, the bar's own value, never appears.
        prefs().edit().putString(key(R.string.pref_minRangeKey), "10").putString(key(R.string.rangeBarProgress), "15").apply();
        MainActivity main = launchMain().get();
        main.generatorArea.performClick();
        assertEquals(key(R.string.generator_title_running), text(main.titleText));
        Set<String> seen = new HashSet<>();
        // At the default 50 ms interval this is about 200 draws, so missing one of the five values
        // is very unlikely. The set also proves that no result falls outside 10 to 14.
        for (int tick = 0; tick < 200; tick++) {
            idleFor(50);
            seen.add(text(main.resultText));
        }
        assertEquals(Set.of("10", "11", "12", "13", "14"), seen);

        // A second tap stops the ticking. The number left on screen stays through a further second
        // of virtual time.
        main.generatorArea.performClick();
        String last = text(main.resultText);
        idleFor(1000);
        assertEquals(last, text(main.resultText));
        assertEquals(View.VISIBLE, main.resultText.getVisibility());
        assertEquals(key(R.string.generator_title_absent), text(main.titleText));
    }

    @Test
    public void barAtTheMinimumYieldsOnlyTheMinimum() {
        // Unlike the 10 and 15 case, where 15 never shows, a bar equal to the minimum still yields
        // that minimum, 7, on every tick.
        prefs().edit().putString(key(R.string.pref_minRangeKey), "7").putString(key(R.string.rangeBarProgress), "7").apply();
        MainActivity main = launchMain().get();
        main.generatorArea.performClick();
        for (int tick = 0; tick < 20; tick++) {
            idleFor(50);
            assertEquals("7", text(main.resultText));
        }
    }

    @Test
    public void longPressCopiesTheNumberOnlyAfterAStop() {
        MainActivity main = launchMain().get();
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        // performLongClick reports whether the press was consumed, so false means copying is
        // refused before any stop.
        assertFalse(main.generatorArea.performLongClick());
        assertFalse(clipboard.hasPrimaryClip());

        main.generatorArea.performClick();
        // About four ticks at 50 ms, so a number is on screen when the second tap stops the
        // generator.
        idleFor(200);
        main.generatorArea.performClick();
        assertTrue(main.generatorArea.performLongClick());
        assertEquals(text(main.resultText), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void newNumberButtonBringsBackThePicker() {
        MainActivity main = launchMain().get();
        main.generatorArea.performClick();
        idleFor(100);
        main.generatorArea.performClick();
        // Once the generator is stopped, the new-number button is offered; tapping it restores the
        // picker state that a launch shows.
        assertEquals(View.VISIBLE, main.generateButton.getVisibility());

        main.generateButton.performClick();
        assertEquals(key(R.string.pick_range), text(main.titleText));
        assertEquals(View.VISIBLE, main.rangeBar.getVisibility());
        assertEquals(View.INVISIBLE, main.resultText.getVisibility());
    }

    @Test
    public void rangeBarShowsItsValueForTwoSecondsAndIsRestored() {
        MainActivity main = launchMain().get();
        // A drag is imitated by calling the bar's own listener around setProgress, in the order a
        // touch would call it.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(main.rangeBar).getOnSeekBarChangeListener();
        View progress = main.findViewById(R.id.range_progress);
        drag.onStartTrackingTouch(main.rangeBar);
        main.rangeBar.setProgress(42);
        drag.onStopTrackingTouch(main.rangeBar);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals("42", text(main.findViewById(R.id.range_progress)));
        idleFor(2000);
        assertEquals(View.INVISIBLE, progress.getVisibility());

        // A fresh launch reads 42 back, so the value was stored and not only shown.
        assertEquals(42, launchMain().get().rangeBar.getProgress());
    }

    @Test
    public void consentDialogShowsOnFifthLaunchesUntilAnswered() {
        // Traced through the counts: this launch reads 4 and stores 5 with no dialog, and the next
        // launch reads 5 and shows it. Stored counts of 10 and 15 then test later launches.
        state().edit().putInt(key(R.string.launch_count), 4).apply();
        launchMain().pause().stop();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        launchMain();
        // Neutral closes the dialog without an answer and stores false, so the dialog may show
        // again.
        answerConsent(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(state().getBoolean(key(R.string.consentDialogDisplayed), true));

        state().edit().putInt(key(R.string.launch_count), 10).apply();
        launchMain();
        answerConsent(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(state().getBoolean(key(R.string.consentDialogDisplayed), false));
        assertFalse(state().getBoolean(key(R.string.personalizedConsent), false));

        state().edit().putInt(key(R.string.launch_count), 15).apply();
        launchMain();
        // Still two dialogs in all: once the dialog has been answered, the launch at 15 shows
        // none.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void consentToAllAdsIsStored() {
        state().edit().putInt(key(R.string.launch_count), 5).apply();
        launchMain();
        answerConsent(DialogInterface.BUTTON_POSITIVE);
        assertTrue(state().getBoolean(key(R.string.personalizedConsent), false));
        assertTrue(state().getBoolean(key(R.string.consentDialogDisplayed), false));
    }

    private void answerConsent(int button) {
        // Idles after the click so that anything the button posted has run before the caller reads
        // preferences.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void nightModeChangeRecreatesWithoutTheConsentDialog() {
        state().edit().putInt(key(R.string.launch_count), 4).apply();
        ActivityController<MainActivity> controller = launchMain();
        MainActivity first = controller.get();
        Configuration night = new Configuration(first.getResources().getConfiguration());
        // Only the night bits of uiMode change; the type bits, such as car or television, are
        // kept.
        night.uiMode = Configuration.UI_MODE_NIGHT_YES | (night.uiMode & ~Configuration.UI_MODE_NIGHT_MASK);
        controller.configurationChange(night);
        idle();
        // A new instance shows that the activity was recreated, yet the count stays 5 and no
        // dialog shows. So a recreate is not counted as a launch: counted, it would have read 5
        // and shown the dialog.
        assertNotSame(first, controller.get());
        assertEquals(5, state().getInt(key(R.string.launch_count), 0));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }
}
