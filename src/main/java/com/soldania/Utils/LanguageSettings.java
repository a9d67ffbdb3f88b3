/*
 * Stores the chosen UI language through StorageHelper and, when none is stored, returns a default
 * worked out from the device locale. The default maps the device language onto the game's
 * supported codes: Chinese becomes ch and Greek gr, codes in the listed group fall back to ru, and
 * anything else falls back to en.
 */
package com.soldania.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class LanguageSettings {
    private StorageHelper helper;

    public LanguageSettings(StorageHelper helper){
        this.helper = helper;
    }

    private final String languageSettingKey = "languageSettingKey";
    /**
     * Computed once per instance during field initialization, so a later device locale change
     * isn't seen by this object; it doesn't use helper, which is still unset at that point.
     */
    private final String defaultLanguage = getDefaultLanguage();

    public String getLanguage() {
        return helper.getSetting(languageSettingKey, defaultLanguage);
    }

    public String setLanguage(String lang) {
        // Lower-cases before storing and returns the stored form, so "RU" is saved and returned as
        // "ru".
        lang = lang.toLowerCase();
        helper.storeSetting(languageSettingKey, lang);
        return lang;
    }

    private String getDefaultLanguage() {
        String defaultLanguage = "en";
        String lang = Locale.getDefault().getLanguage();
        // The game's codes for Chinese and Greek are not the device's zh and el.
        if (lang.equals("zh"))
            lang = "ch";
        else if (lang.equals("el"))
            lang = "gr";
        // The game's supported language codes; a device code found here is used as is, so German
        // "de" gives "de".
        ArrayList<String> availableLanguages = new ArrayList<String>();
        availableLanguages.add("en");
        availableLanguages.add("ru");
        availableLanguages.add("pl");
        availableLanguages.add("de");
        availableLanguages.add("fr");
        availableLanguages.add("ch");
        availableLanguages.add("gr");

        if (availableLanguages.contains(lang))
            defaultLanguage = lang;
        else {
            ArrayList<String> ruLanguages = new ArrayList<String>();
            // Built through Locale so the codes match the normalized form that
            // Locale.getDefault().getLanguage() returns; for example a device in "uk" gives "ru",
            // while "es" matches neither list and stays "en".
            ruLanguages.add(new Locale("hy").getLanguage());
            ruLanguages.add(new Locale("az").getLanguage());
            ruLanguages.add(new Locale("be").getLanguage());
            ruLanguages.add(new Locale("kk").getLanguage());
            ruLanguages.add(new Locale("ky").getLanguage());
            ruLanguages.add(new Locale("ru").getLanguage());
            ruLanguages.add(new Locale("tg").getLanguage());
            ruLanguages.add(new Locale("tk").getLanguage());
            ruLanguages.add(new Locale("uk").getLanguage());
            ruLanguages.add(new Locale("uz").getLanguage());
            if (ruLanguages.contains(lang))
                defaultLanguage = new Locale("ru").getLanguage();
        }
        return defaultLanguage;
    }
}
