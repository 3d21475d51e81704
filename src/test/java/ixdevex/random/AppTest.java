/*
 * Base class for the Robolectric tests. Each test starts with an emptied store and no cached
 * remove-ads product, and every activity launched here is recorded so it can be closed afterwards.
 * Settings is opened from the intent that MainActivity's settings button starts for a result, and
 * returnToMain later hands Settings' result back. Tests advance the main looper by hand with idle
 * and idleFor.
 */
package ixdevex.random;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.a_2;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

//Starts the app's activities as Android would, from their real intents, and closes them after
//each test.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    final Context app = RuntimeEnvironment.getApplication();
    /**
     * Every controller built here, so closeActivities can close them even after a test has failed
     * partway.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void emptyTheStore() {
        // The store's purchases and paying flag are static and would outlive a test. false makes
        // launched purchases end as cancelled.
        a_2.resetStore(false);
        // The field is static on MainActivity, so a product cached by an earlier test would
        // otherwise carry over.
        MainActivity.removeAdsProduct = null;
    }

    @After
    public void closeActivities() {
        for (ActivityController<?> controller : controllers) {
            controller.close();
        }
    }

    String key(int id) {
        return app.getString(id);
    }

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    //The file that the launch count and the consent answers live in.
    SharedPreferences state() {
        return app.getSharedPreferences(key(R.string.shared_preferences), Context.MODE_PRIVATE);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    ActivityController<MainActivity> launchMain() {
        // Null if the manifest declares no launcher activity for the package.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launcher);
        controllers.add(main);
        // setup() runs create, start, postCreate, resume and visible, so the returned controller
        // is already resumed.
        return main.setup();
    }

    //Taps the settings button and opens the screen that it asked for.
    ActivityController<SettingsActivity> openSettings(ActivityController<MainActivity> main) {
        main.get().settingsButton.performClick();
        // Peeked, not taken, so returnToMain can still take this same request later.
        Intent intent = shadowOf(main.get()).peekNextStartedActivityForResult().intent;
        // Main is paused and stopped as Android would do when Settings covers it, before Settings
        // starts.
        main.pause().stop();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent);
        controllers.add(settings);
        return settings.setup();
    }

    SettingsActivity.SettingsFragment fragment(ActivityController<SettingsActivity> settings) {
        return (SettingsActivity.SettingsFragment) settings.get().getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    //Hands Settings' result back to MainActivity once Settings has finished.
    void returnToMain(ActivityController<MainActivity> main, ActivityController<SettingsActivity> settings) {
        assertTrue(settings.get().isFinishing());
        ShadowActivity.IntentForResult request = shadowOf(main.get()).getNextStartedActivityForResult();
        ShadowActivity finished = shadowOf(settings.get());
        // restart() runs onRestart and onStart before the result is delivered, and resume()
        // follows it, which keeps Android's order.
        main.restart();
        shadowOf(main.get()).receiveResult(request.intent, finished.getResultCode(), finished.getResultIntent());
        main.resume();
        // Runs whatever MainActivity posted while it handled the result.
        idle();
    }
}
