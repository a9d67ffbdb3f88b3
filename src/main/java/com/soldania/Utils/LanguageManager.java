package com.soldania.Utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.soldania.Http.RestApi;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Keeps the game language: stored through LanguageSettings, applied to the app's resources and,
 * on a change from the settings screen, sent to the server.
 */
public class LanguageManager {
    /**
     * The order of the langList array that the settings spinner shows.
     */
    private static final List<String> languages = Arrays.asList("en", "ru", "pl", "de", "fr", "ch", "gr");

    private final LanguageSettings languageSettings;
    private final RestApi restApi;
    private final UserContext userContext;

    public LanguageManager(LanguageSettings languageSettings, RestApi restApi, UserContext userContext) {
        this.languageSettings = languageSettings;
        this.restApi = restApi;
        this.userContext = userContext;
    }

    public String getLanguage() {
        return languageSettings.getLanguage();
    }

    public void setLanguage(Context context, String language) {
        updateResources(context, languageSettings.setLanguage(language));
    }

    /**
     * Saves and applies the language, then tells the server; the callback runs once it has
     * answered.
     */
    public void saveAndUpdateLanguage(Context context, String language, Runnable callback) {
        setLanguage(context, language);
        restApi.changeLanguage(userContext.getUserId(), getLanguage(), callback);
    }

    /**
     * Returns a context whose resources use the saved language.
     */
    public Context onAttach(Context context) {
        return updateResources(context, getLanguage());
    }

    public static int langToNumber(String language) {
        return languages.indexOf(language);
    }

    public static String numberToLang(int number) {
        return languages.get(number);
    }

    private static Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context.createConfigurationContext(configuration);
    }
}
