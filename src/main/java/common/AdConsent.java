/*
 * Both writers find the same private preferences file through preferences() and store one boolean
 * under a key read from string resources. apply() updates the in-memory copy at once and writes to
 * disk in the background, so no failure is reported here.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;

import ixdevex.random.R;

/**
 * Stores the user's answers about ads in the app's own preferences file, the one
 * MainActivity.maybeShowConsentDialog reads.
 */
public class AdConsent {

    private static SharedPreferences preferences(Context context){
        return context.getSharedPreferences(context.getString(R.string.shared_preferences), Context.MODE_PRIVATE);
    }

    /**
     * Only ever writes true, so nothing in this class withdraws the consent.
     */
    public static void givePersonalizedConsent(Context context){
        preferences(context).edit().putBoolean(context.getString(R.string.personalizedConsent), true).apply();
    }

    //Once answered, the consent dialog no longer shows.
    public static void setDialogAnswered(Context context, boolean answered){
        preferences(context).edit().putBoolean(context.getString(R.string.consentDialogDisplayed), answered).apply();
    }
}
