package ixdevex.random;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;

import java.util.Objects;

import common.AdConsent;
import common.ThemeChangeListener;

/**
 * Edits preferences through SettingsFragment and returns IS_RUNNING and IS_MIN_MAX_DIRTY to
 * MainActivity. Both ways out are blocked while the range is invalid.
 */
public class SettingsActivity extends AppCompatActivity implements ThemeChangeListener, RangeValidityListener{

    /**
     * These flags are static, so they outlive one instance. onCreate clears isMinMaxDirty when the
     * screen opens anew, but not when it is recreated.
     */
    private static boolean isRunning = false; //A flag to indicate if the generator was running before opening the setting activity.
    private static boolean isMinMaxDirty = false; //Determines whether min/max values have changed. Used to indicate to main activity to show the range bar
    private static boolean rangeValid = true; //Determines if the current min/max values in preferences are valid - max is greater than min.

    private void setResultExtras() {
        Intent result = new Intent(); //Creates an intent to pass back to the main activity.

        result.putExtra("IS_RUNNING", isRunning); //is the generator running.
        result.putExtra("IS_MIN_MAX_DIRTY", isMinMaxDirty); //Indicate to main activity that range may have shifted, and the generator should be reset.
        // 1402 is sent as the result code. MainActivity checks only the request code.
        setResult(1402, result);
    }

    /**
     * Unlike MainActivity, matching here ignores case.
     */
    private void applyTheme(String themeName){
        int mode;
        if(themeName.equalsIgnoreCase(getString(R.string.pref_defaultValueTheme_Q)))
            mode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
        else if(themeName.equalsIgnoreCase(getString(R.string.pref_key_theme_dark)))
            mode = AppCompatDelegate.MODE_NIGHT_YES;
        else
            mode = AppCompatDelegate.MODE_NIGHT_NO;

        if(mode != AppCompatDelegate.getDefaultNightMode()){
            AppCompatDelegate.setDefaultNightMode(mode);
        }
    }

    //Apply the saved theme in Shared preferences.
    private void applySavedTheme(){
        String defaultValue = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? getString(R.string.pref_defaultValueTheme_Q) : getString(R.string.pref_defaultValueTheme_pre_Q);

        String themeName = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(getString(R.string.pref_key_theme), defaultValue);

        applyTheme(Objects.requireNonNull(themeName));
    }

    //Callback from the settings fragment. Tells setting activity to apply a specified theme
    @Override
    public void onThemeChanged(String theme){
        applyTheme(theme);
    }


    @Override
    public void onRangeValidated(boolean valid) {
        isMinMaxDirty = true; //The min/max values may have changed

        rangeValid = valid;
        if(!valid){
            Toast.makeText(getApplicationContext(), R.string.error_invalid_range, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The back press and the back arrow share the same check, and both set the result extras
     * before leaving.
     */
    @Override
    public void onBackPressed(){
        if(!rangeValid){
            //Don't proceed with going back to main activity
            Snackbar.make(findViewById(R.id.settings_layout),R.string.error_invalid_range, Snackbar.LENGTH_LONG).show();
            return;
        }

        setResultExtras();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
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
    protected void onCreate(Bundle savedInstanceState) {
        applySavedTheme();
        // Passing null instead of the saved state stops fragments from being restored. The
        // transaction below then adds the only SettingsFragment, which has no no-argument
        // constructor for restoring.
        super.onCreate(null);
        setContentView(R.layout.activity_settings);

        //Need to pass listener to SettingsFragment constructor in order to know when preferences values changed
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings_container, new SettingsFragment(getApplicationContext(), this, this))
                .commit();

        ImageButton confirmButton = findViewById(R.id.settings_back_btn);
        //When back arrow clicked - set intent extras - and exit settings activity in preparation to go back to main activity.
        confirmButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){

                if(!rangeValid){
                    Snackbar.make(v,R.string.error_invalid_range, Snackbar.LENGTH_LONG).show();
                    return;
                }

                setResultExtras();
                finish();
            }
        });

        // The value is only sent back through setResultExtras.
        isRunning = getIntent().getBooleanExtra("IS_RUNNING", false);
        if(savedInstanceState == null)
            isMinMaxDirty = false;
    }

    //Preferences screen that reports theme and range changes back to the activity.
    public static class SettingsFragment extends PreferenceFragmentCompat
            implements SharedPreferences.OnSharedPreferenceChangeListener {

        ThemeChangeListener themeListener;
        RangeValidityListener rangeListener;
        Context appContext;

        /**
         * Both listeners are required; a null one throws at construction.
         */
        SettingsFragment(Context context, ThemeChangeListener themeChangeListener, RangeValidityListener rangeValidityListener){
            if(themeChangeListener == null)
                throw new NullPointerException("Object" + ThemeChangeListener.class.getName() + "is NULL");
            if(rangeValidityListener == null)
                throw new NullPointerException("Object" + RangeValidityListener.class.getName() + "is NULL");

            themeListener = themeChangeListener;
            rangeListener = rangeValidityListener;
            appContext = context;
        }

        /**
         * The min and max fields share one bind listener. It allows signed numeric input, enables
         * OK only for text that parses as an int, and preselects all text so typing replaces it.
         */
        private void bindPreferences(){
            //Inject EditTextPreference with code that will allow me to add text changed listener to its underlying EditText.
            //Allows me to disable 'OK' button and set error on invalid values.
            EditTextPreference.OnBindEditTextListener editTextOnBindListener = new EditTextPreference.OnBindEditTextListener(){

                @Override
                public void onBindEditText(final EditText editText) {
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                    editText.addTextChangedListener(new TextWatcher() {
                       @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Empty text, a lone minus sign, or a value outside int range fails
                            // parsing. That disables the dialog's positive button
                            // (android.R.id.button1).
                            boolean valid = false;
                            try {
                                Integer.parseInt(s.toString());
                                valid = true;
                            } catch(NumberFormatException e){
                                editText.setError(getString(R.string.error_not_a_number));
                            } finally {
                                editText.getRootView().findViewById(android.R.id.button1).setEnabled(valid);
                            }
                        }
                   });
                    String contents = editText.getText().toString();
                    editText.setSelection(0, contents.length());
                    editText.requestFocus();
                }
            };

            EditTextPreference maxPref = getPreferenceManager().findPreference(getString(R.string.pref_maxRangeKey));
            if(maxPref != null)
                maxPref.setOnBindEditTextListener(editTextOnBindListener);

            EditTextPreference minPref = getPreferenceManager().findPreference(getString(R.string.pref_minRangeKey));
            if(minPref != null)
                minPref.setOnBindEditTextListener(editTextOnBindListener);

            // Set a default theme value when none is selected.
            ListPreference themeListPref = getPreferenceManager().findPreference(getString(R.string.pref_key_theme));
            if(themeListPref != null && themeListPref.getValue() == null){
                String defaultValue = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                        getString(R.string.pref_defaultValueTheme_Q) :
                        getString(R.string.pref_defaultValueTheme_pre_Q);
                themeListPref.setValue(defaultValue);
            }

            // Gives personalized consent and marks the dialog answered, the same as the positive
            // button of MainActivity's consent dialog.
            getPreferenceManager().findPreference(getString(R.string.pref_key_clean_purchase)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
                @Override
                public boolean onPreferenceClick(Preference preference){
                    Context appCont = getActivity().getApplicationContext();
                    AdConsent.givePersonalizedConsent(appCont);
                    AdConsent.setDialogAnswered(appCont, true);

                    return false;
                }
            });

            // Uses MainActivity's static billingClient and removeAdsProduct. Returns true only
            // when the launch call reports code 0. The purchase outcome arrives in MainActivity's
            // purchasesUpdatedListener.
            getPreferenceManager().findPreference(getString(R.string.pref_key_remove_ads)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    com.android.billingclient.api.c_2.b_2 productDetailsParams = com.android.billingclient.api.c_2.b_2.a()
                            .b(MainActivity.removeAdsProduct)
                            .a();

                    com.android.billingclient.api.c_2 billingFlowParams = com.android.billingclient.api.c_2.a()
                            .b(com.google.common.collect.ImmutableList.of(productDetailsParams))
                            .a();

                    com.android.billingclient.api.d_2 responseCode = MainActivity.billingClient.b(getActivity(),
                            billingFlowParams);
                    return responseCode.b() == 0;
                }
            });
        }

        /**
         * Unregisters the listener from the application context's preferences, and onResume registers it
         * again, so each registration has a matching removal.
         */
        @Override
        public void onPause(){
            PreferenceManager.getDefaultSharedPreferences(appContext).unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }

        @Override
        public void onResume() {
            super.onResume();
            PreferenceManager.getDefaultSharedPreferences(appContext).registerOnSharedPreferenceChangeListener(this);

        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

            setPreferencesFromResource(R.xml.root_preferences, rootKey);
            bindPreferences();
        }
        //Description: Change listener for the preferences. Serves to validate min/max values, and trigger theme change.
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key){
            // Values are read from appContext's preferences rather than from the sharedPreferences
            // argument.
            SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);

            if(key.equalsIgnoreCase(getString(R.string.pref_key_theme))){
                String defaultTheme = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? getString(R.string.pref_defaultValueTheme_Q) : getString(R.string.pref_defaultValueTheme_pre_Q);
                String themeName = appPreferences.getString(getString(R.string.pref_key_theme), defaultTheme);
                themeListener.onThemeChanged(themeName); //triggers theme change
            } else if(key.equalsIgnoreCase(getString(R.string.pref_minRangeKey))
                    || key.equalsIgnoreCase(getString(R.string.pref_maxRangeKey))) {
                // Equal bounds are invalid: min 10 with max 10 reports false. Missing values
                // default to 0 and 100, which is valid. A non-numeric stored value throws
                // NumberFormatException.
                int max = Integer.parseInt(Objects.requireNonNull(appPreferences.getString(getString(R.string.pref_maxRangeKey), String.valueOf(100))));
                int min = Integer.parseInt(Objects.requireNonNull(appPreferences.getString(getString(R.string.pref_minRangeKey), String.valueOf(0))));
                rangeListener.onRangeValidated(max > min);
            }
        }
    }
}
