/*
 * One callback that receives the picked theme as its string value.
 */
package common;

//Told by the settings screen which theme the user picked.
public interface ThemeChangeListener {
    void onThemeChanged(String theme);
}
