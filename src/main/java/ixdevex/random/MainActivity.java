/*
 * Drives the app's single generator screen. It applies the saved night mode before the layout
 * inflates, binds the range seek bar to string-valued default preferences, and hands tap,
 * long-press and reset gestures to a RandomCycler, which calls back through the RandomDisplay
 * methods to swap the slider and result controls and to show each value. A billing client is built
 * on each create, and once its connection callback gets 0 it looks up the remove_ads product and
 * the purchase history; a match stores the removeAds preference, which loadAd and onResume read to
 * hide the banner. Settings opens with request code 1402, and its returned extras decide whether
 * the generator restarts or the slider comes back. A counter in a separate private preferences
 * file grows in each onStop and gates the ad consent dialog.
 */
package ixdevex.random;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;
import java.util.Objects;

import common.AdConsent;
import me.grantland.widget.AutofitTextView;

public class MainActivity extends AppCompatActivity implements RandomDisplay {

    /**
     * Static so it survives recreate(). onConfigurationChanged sets it before recreating, and the
     * next onCreate reads it to skip the consent check, then clears it.
     */
    private static boolean configurationChanging = false;

    AutofitTextView resultText;
    TextView rangeLabel;
    TextView titleText;
    SeekBar rangeBar;
    ImageButton generateButton;
    private CharSequence themeName;
    /**
     * Kept in the private preferences file, not the default one. maybeShowConsentDialog reads it
     * and incrementLaunchCount writes back the stored value plus one, so with the default of 1 the
     * first onStop stores 2.
     */
    private int launchCount;
    RelativeLayout generatorArea;
    ImageButton settingsButton;
    RandomCycler generator;
    AdView adView;
    /**
     * Static so SettingsFragment can reach both through MainActivity. Each startBillingClient call
     * replaces the client, and removeAdsProduct stays null until a product query returns at least
     * one item.
     */
    public static com.android.billingclient.api.a_2 billingClient;
    public static com.android.billingclient.api.f_2 removeAdsProduct;
    /**
     * Passed to the history query only after a connection reports 0. For each record whose b()
     * contains "remove_ads" it stores removeAds as true and hides the banner, so a later loadAd
     * skips the ad request.
     */
    private r0.e_2 purchaseHistoryListener = new r0.e_2() {
        @Override
        public void a(com.android.billingclient.api.d_2 billingResult, List list) {
            if(billingResult.b() == 0) {
                for (PurchaseHistoryRecord rec : (List<PurchaseHistoryRecord>) list) {
                    if(rec.b().contains("remove_ads")) {
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean(getString(R.string.removeAds), true).apply();
                        hideAd();
                    }
                }
            }
        }
    };

    /**
     * All three buttons share one listener that switches on which. Only the positive button
     * records personalized consent; negative passes true and neutral passes false to
     * setDialogAnswered.
     */
    private void showConsentDialog(){
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        //consent to all ads
                        AdConsent.givePersonalizedConsent(getApplicationContext());
                        AdConsent.setDialogAnswered(getApplicationContext(), true);

                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        AdConsent.setDialogAnswered(getApplicationContext(), true);

                        break;

                    case DialogInterface.BUTTON_NEUTRAL:
                        AdConsent.setDialogAnswered(getApplicationContext(), false);

                        break;
                }
            }
        };

        // The ContextThemeWrapper gives the dialog the AppCompat alert style whatever the
        // activity's own theme is.
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_AppCompat_Dialog_Alert))
                .setTitle(getString(R.string.dialog_title))
                .setMessage(getString(R.string.dialog_content))
                .setPositiveButton(getString(R.string.dialog_consent_all), listener)
                .setNegativeButton(getString(R.string.dialog_consent_non_peronal), listener)
                .setNeutralButton(getString(R.string.dialog_consent_learn), listener)
                .show();
    }

    private void maybeShowConsentDialog(){
        //check number of app launches and display consent dialog if needed.
        SharedPreferences sp = getSharedPreferences(getString(R.string.shared_preferences), MODE_PRIVATE);
        launchCount = sp.getInt(getString(R.string.launch_count), 1);

        // Returns before the modulo test once consentDialogDisplayed is true in the private file;
        // an absent key reads as false and the test goes on.
        if(sp.getBoolean(getString(R.string.consentDialogDisplayed), false))
            return;

        // launchCount is advanced in onStop, so starting from the default of 1 the fourth stop
        // stores 5, and the next create shows the dialog; counts 10, 15 and so on show it again.
        if(launchCount % 5 == 0){ //every 5th launch - display consent dialog
            showConsentDialog();
        }
    }

    private void copyToClipboard(String text){
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // getSystemService can return null; then nothing is copied and no toast appears.
        if(clipboard != null) {
            ClipData clip = ClipData.newPlainText("Random", text);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getApplicationContext(), "Copied to clipboard", Toast.LENGTH_SHORT).show();
        }
    }

    private void applyTheme(){
        // The default depends on API level. Q and later default to the value applyNightMode maps
        // to MODE_NIGHT_FOLLOW_SYSTEM.
        String defaultValue = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? getString(R.string.pref_defaultValueTheme_Q) : getString(R.string.pref_defaultValueTheme_pre_Q);

        String currentTheme = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(getString(R.string.pref_key_theme), defaultValue);

        // False on the first call because themeName starts null. On later calls from
        // onActivityResult, the stored name is compared with the one read at create, and a
        // difference recreates the activity; that new instance starts with a null themeName and
        // goes straight to applyNightMode.
        boolean changedThemeOnRun = themeName != null && !themeName.toString().equals(currentTheme);
        themeName = currentTheme;

        if(changedThemeOnRun){
            recreate();
            return;
        }

        applyNightMode();

    }

    /**
     * Must run after setContentView, since every lookup searches the inflated activity_main
     * layout.
     */
    private void bindViews(){
        //find views
        generatorArea = findViewById(R.id.generatorArea);
        settingsButton = findViewById(R.id.settings_btn);
        resultText = findViewById(R.id.resultTextView);
        rangeLabel = findViewById(R.id.range_label);
        titleText = findViewById(R.id.title_txt);
        generateButton = findViewById(R.id.generate_btn);
        rangeBar = findViewById(R.id.rangeBar);

        //bind range bar to shared preferences
        SharedPreferences sharePreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Range values are stored as strings and parsed here, so a non-numeric stored value throws
        // NumberFormatException. Each bound is clamped to the other's old value, so the max is set
        // again after the min. Progress is set last so it falls inside the new max and min.
        // SeekBar.setMin needs API 26.
        rangeBar.setMax(Integer.parseInt(Objects.requireNonNull(sharePreferences.getString(getString(R.string.pref_maxRangeKey), String.valueOf(100)))));
        rangeBar.setMin(Integer.parseInt(Objects.requireNonNull(sharePreferences.getString(getString(R.string.pref_minRangeKey), String.valueOf(0)))));
        rangeBar.setMax(Integer.parseInt(Objects.requireNonNull(sharePreferences.getString(getString(R.string.pref_maxRangeKey), String.valueOf(100)))));
        // The default of 100 applies when no drag has been saved yet.
        rangeBar.setProgress(Integer.parseInt(Objects.requireNonNull(sharePreferences.getString(getString(R.string.rangeBarProgress), String.valueOf(100)))));
    }

    private void loadAd(){
        // The banner is looked up once and kept in adView, so hideAd and later calls reuse it.
        if(adView == null){ //first load - find the ad view
            adView = findViewById(R.id.adView);
        }

        boolean hideAd = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(getString(R.string.removeAds), false);

        // With removeAds stored as true no request is ever built.
        if(hideAd){ //if remove ads was purchased - don't load ad
            hideAd();
            return;
        }

        // The request is built on a background thread, and adView.b is then called on the UI
        // thread through runOnUiThread.
        final Thread adMobThread = new Thread(){
            @Override
            public void run() {
                final G0.g_2 adRequest = new G0.g_2.a_2().g();
                //load add on UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adView.b(adRequest);
                    }
                });
            }
        };
        adMobThread.start();



    }

    /**
     * Asks for the single product id remove_ads of type inapp. The callback keeps only the first
     * item, and an empty list leaves removeAdsProduct unchanged.
     */
    private void queryRemoveAdsProduct() {
        //query the 'remove ads' product
        com.android.billingclient.api.g_2 queryProductDetails = com.android.billingclient.api.g_2.a().b(com.google.common.collect.ImmutableList.of(com.android.billingclient.api.g_2.b_2.a().b("remove_ads").c("inapp").a())).a();
        billingClient.d(queryProductDetails, new r0.d_2() {
            @Override
            public void a(com.android.billingclient.api.d_2 billingResult, List productDetailsList) {
                // keep the first returned product
                if(productDetailsList.size() > 0)
                    removeAdsProduct = (com.android.billingclient.api.f_2) productDetailsList.get(0);
            }
        });
    }

    /**
     * Attaches the five listeners that clearListeners detaches. They use generator, which onCreate
     * assigns right after this call, before any user input can arrive.
     */
    private void setupListeners() {
        //set click listeners for the generator square. Start/Stop the generator.
        generatorArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap toggles: it stops a running generator; otherwise it re-reads the
                // preferences and starts anew.
                if(generator.isRunning()){
                    generator.stopTicking();
                } else {
                    startGenerator();
                }
            }
        });

        generatorArea.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Copies only when the generator has been started and is now stopped, so the
                // frozen value on screen is what goes to the clipboard; otherwise false leaves the
                // long press unconsumed.
                if(!generator.isRunning() && generator.isStarted()){
                    copyToClipboard(String.valueOf(generator.getCurrentValue()));
                    return true;
                }

                return false;
            }
        });

        //listener for range bar serves to display the current selected value of the progress of the bar.
        rangeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser) {

                // Each change shows the number and posts its own hide two seconds later; earlier
                // posts are not removed.
                TextView progressLabelView = findViewById(R.id.range_progress);
                progressLabelView.setText(String.valueOf(seekBar.getProgress()));
                progressLabelView.setVisibility(View.VISIBLE);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.range_progress).setVisibility(View.INVISIBLE);
                            }
                        });
                    }
                }, 2000);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is saved only when a drag ends, as a string under rangeBarProgress,
                // which bindViews and startGenerator parse back.
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString(getString(R.string.rangeBarProgress), String.valueOf(seekBar.getProgress())).apply();
            }
        });

        //open Settings activity and pass in whether the generator was already running
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent launchSettings = new Intent(getApplicationContext(), SettingsActivity.class);
                // SettingsActivity copies IS_RUNNING back into its result, and onActivityResult
                // matches request code 1402.
                launchSettings.putExtra("IS_RUNNING", generator.isRunning());
                startActivityForResult(launchSettings,1402);
            }
        });

        generateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generator.reset(); //resets state of the generator and displays range bar
            }
        });
    }

    /**
     * themeName must already be set, which applyTheme does. Any string other than the two compared
     * values falls through to MODE_NIGHT_NO.
     */
    private void applyNightMode(){
        int mode;

        if(themeName.toString().equals(getString(R.string.pref_defaultValueTheme_Q))) {
            mode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
        }
        else if(themeName.toString().equals(getString(R.string.pref_key_theme_dark))) {
            mode = AppCompatDelegate.MODE_NIGHT_YES;
        }
        else {
            mode = AppCompatDelegate.MODE_NIGHT_NO;
        }

        // The default mode is set only when it differs from the current one.
        if(mode != AppCompatDelegate.getDefaultNightMode()){
            AppCompatDelegate.setDefaultNightMode(mode);
        }
    }

    /**
     * Builds a new client on each onCreate and stores it in the static field.
     * purchasesUpdatedListener is declared further down, but as an instance field initializer it
     * is already set before onCreate runs.
     */
    private void startBillingClient() {
        com.android.billingclient.api.e_2 billingClientStateListener = com.android.billingclient.api.e_2.c().b().a();
        billingClient = com.android.billingclient.api.a_2.c(this)
                .b(billingClientStateListener)
                .c(purchasesUpdatedListener)
                .a();
        connectBillingClient();

    }

    private void connectBillingClient() {
        // On a 0 result from b() it queries the product and the inapp purchase history. When
        // callback b fires, this method is called again, and each such call starts a new attempt
        // at once.
        billingClient.f(new r0.a_2() {

            @Override
            public void a(com.android.billingclient.api.d_2 billingResult) {
                if (billingResult.b() == 0) {
                    // The BillingClient is ready. You can query purchases here.
                    queryRemoveAdsProduct();
                    billingClient.e(r0.g_2.a().b("inapp").a(), purchaseHistoryListener);
                }
            }

            @Override
            public void b() {
                // Try to restart the connection.
                connectBillingClient();
            }
        });
    }

    private r0.f_2 purchasesUpdatedListener = new r0.f_2() {
        @Override
        public void a(com.android.billingclient.api.d_2 billingResult, List purchases) {
            // Each purchase in a 0 result goes to handlePurchase; a null list is skipped.
            if (billingResult.b() == 0
                    && purchases != null) {
                for (Purchase purchase : (List<Purchase>) purchases) {
                    handlePurchase(purchase);
                }
            } else {
                // Other response codes are not handled.
                billingResult.b();
            }
        }
    };

    private void startGenerator(){
        //read feedback and min/max value from preferences, start the generator
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // The default is the fastest speed value, which RandomCycler maps to 50 ms.
        String feedbackFreq = sharedPreferences.getString(getString(R.string.pref_key_feedbackFreq), getString(R.string.pref_vaule_fastest));
        int progress = Integer.parseInt(Objects.requireNonNull(sharedPreferences.getString(getString(R.string.rangeBarProgress), String.valueOf(100))));
        // The saved progress caps the stored max. Example: progress 40, max 100, min 0 gives max
        // 40, and since RandomCycler treats max as exclusive the values run 0 to 39.
        int max = Math.min(progress, Integer.parseInt(Objects.requireNonNull(sharedPreferences.getString(getString(R.string.pref_maxRangeKey), String.valueOf(100)))));
        int min = Integer.parseInt(Objects.requireNonNull(sharedPreferences.getString(getString(R.string.pref_minRangeKey), String.valueOf(0))));
        // Keeps min < max for nextInt. Example: progress 0 and min 0 give max 0, which becomes 1,
        // so every tick yields 0; min 50 with progress 30 gives max 51, so only 50.
        max = max <= min ? min + 1 : max;

        generator.start(min, max, feedbackFreq);
    }

    private void hideAd(){
        // Does nothing until loadAd has found the banner. GONE also frees its layout space.
        if(adView != null){
            adView.setEnabled(false);
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Lets onActivityResult reset the seek bar bounds without the listeners firing.
     */
    private void clearListeners(){
        generatorArea.setOnClickListener(null);
        generatorArea.setOnLongClickListener(null);
        rangeBar.setOnSeekBarChangeListener(null);
        settingsButton.setOnClickListener(null);
        generateButton.setOnClickListener(null);
    }

    /**
     * Reads the stored count (default 1), adds one, then writes it back and keeps it in the field.
     * It is called from onStop, so the count rises on each stop.
     */
    private void incrementLaunchCount(){
        launchCount = getSharedPreferences(getString(R.string.shared_preferences), MODE_PRIVATE).getInt(getString(R.string.launch_count), 1) + 1;
        //update launch count in shared preferences
        getSharedPreferences(getString(R.string.shared_preferences), MODE_PRIVATE).edit().putInt(getString(R.string.launch_count), launchCount).apply();

    }

    private void setResultText(int num){
        resultText.setText(String.valueOf(num));
    }

    /**
     * Builds the acknowledge params from the purchase's b() value. Only a 0 result in the callback
     * stores removeAds; the banner stays until onResume or a later loadAd reads that flag.
     */
    void handlePurchase(Purchase purchase) {

        r0.b_2 acknowledgePurchaseParams =
                r0.b_2.b()
                        .b(purchase.b())
                        .a();
        r0.c_2 acknowledgePurchaseResponseListener = new r0.c_2() {
            @Override
            public void a(com.android.billingclient.api.d_2 billingResult, String s) {
                //save in 'shared_preferences' that 'remove_ads' was purchased
                if (billingResult.b() == 0) {
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean(getString(R.string.removeAds), true).apply();
                }

            }
        };
        billingClient.a(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
    }

    /**
     * Slider mode shows the range bar, the range label and the pick-range title, and hides the
     * result and the generate button; showResultControls flips the same five views.
     */
    @Override
    public void showSliderControls(){
        rangeBar.setVisibility(View.VISIBLE);
        titleText.setText(R.string.pick_range);
        resultText.setVisibility(View.INVISIBLE);
        rangeLabel.setVisibility(View.VISIBLE);
        generateButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showResultControls(){
        resultText.setVisibility(View.VISIBLE);
        rangeLabel.setVisibility(View.INVISIBLE);
        titleText.setText(R.string.generator_title_running);
        rangeBar.setVisibility(View.INVISIBLE);
        generateButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1402){
            //reload the range from preferences and re-apply the generator state
            SharedPreferences sharePreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // Detaching first keeps progress clamping from the new bounds from firing the seek bar
            // listener. As in bindViews, the max is set again after the min. setupListeners then
            // reattaches all five listeners.
            clearListeners();
            rangeBar.setMax(Integer.parseInt(Objects.requireNonNull(sharePreferences.getString(getString(R.string.pref_maxRangeKey), String.valueOf(100)))));
            rangeBar.setMin(Integer.parseInt(Objects.requireNonNull(sharePreferences.getString(getString(R.string.pref_minRangeKey), String.valueOf(0)))));
            rangeBar.setMax(Integer.parseInt(Objects.requireNonNull(sharePreferences.getString(getString(R.string.pref_maxRangeKey), String.valueOf(100)))));
            setupListeners();
            // Acts only if the generator was running when Settings opened. A dirty range stops it
            // and brings back the slider; an unchanged range restarts it from the preferences,
            // picking up a new speed. A missing dirty extra counts as changed.
            if(data != null && data.getBooleanExtra("IS_RUNNING", false)){
                if(data.getBooleanExtra("IS_MIN_MAX_DIRTY", true)){
                    generator.stopTicking();
                    showSliderControls();
                } else {
                    startGenerator();
                }
            }
            // If the theme preference changed in Settings, this recreates the activity.
            applyTheme();

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Set before recreate so the next onCreate skips the consent check.
        configurationChanging = true;

        switch (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK){
            case Configuration.UI_MODE_NIGHT_YES:
                recreate();
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                recreate();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Runs before super.onCreate so the default night mode is settled before the activity's
        // setup.
        applyTheme();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        startBillingClient();
        FirebaseAnalytics.getInstance(this);
        loadAd();
        // Must precede creating the RandomCycler, whose constructor calls showSliderControls on
        // these views.
        bindViews();

        //set all the click listeners to the different controllers
        setupListeners();

        //create a generator with this main activity as it's listener - the generator will perform all computation work
        generator = new RandomCycler(getApplicationContext(), this);

        // The consent check runs only on a fresh start, not after a state restore or a night-mode
        // recreate.
        if(!configurationChanging && savedInstanceState == null){
            maybeShowConsentDialog();
        }

        configurationChanging = false;
    }

    protected void onResume(){
        super.onResume();

        // Picks up a removeAds flag stored while paused, since handlePurchase sets it without
        // touching the view.
        if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(getString(R.string.removeAds), false))
        {
            hideAd();
        }
    }
    protected void onStop(){
        super.onStop();
        // Each stop advances the counter that maybeShowConsentDialog tests.
        incrementLaunchCount();
    }

    /**
     * RandomCycler calls this on every tick with the new value.
     */
    @Override
    public void showResult(int num) {
        setResultText(num);
    }

    /**
     * Called from stopTicking. It leaves the result text and the generate button as they are, so
     * the last value stays on screen; reset then calls showSliderControls to switch back.
     */
    @Override
    public void hideControls() {
        titleText.setText(R.string.generator_title_absent);
        rangeBar.setVisibility(View.INVISIBLE);
        rangeLabel.setVisibility(View.INVISIBLE);
    }
}
