/*
 * Settings screen with a notifications switch backed by NotificationsSettings and a language
 * spinner backed by the application's LanguageManager. Choosing a different language saves it and
 * restarts into MainActivity, and Back also opens MainActivity.
 */
package com.soldania.fairyrpg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Switch;

import com.soldania.ApplicationEx;
import com.soldania.Utils.AppUtil;
import com.soldania.Utils.LanguageManager;
import com.soldania.Utils.NotificationsSettings;
import com.soldania.Utils.StorageHelper;

public class SettingsActivity extends Activity {

    private ApplicationEx application;
    private Switch receiveNotificationsControl;
    private NotificationsSettings notificationSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (ApplicationEx)getApplication();
        notificationSettings = new NotificationsSettings(new StorageHelper(this));

        setContentView(R.layout.activity_settings);

        receiveNotificationsControl = (Switch)findViewById(R.id.receiveNotificationsId);
        // The switch starts from the stored preference.
        receiveNotificationsControl.setChecked(notificationSettings.receiveNotification());

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.langList, R.layout.spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner langList = (Spinner)findViewById(R.id.selectLanguageId);
        langList.setAdapter(adapter);

        final LanguageManager languageManager = application.getLanguageManager();
        String language = languageManager.getLanguage();
        // Spinner positions and language codes are mapped by langToNumber and numberToLang, so the
        // langList entries must follow that same order.
        langList.setSelection(LanguageManager.langToNumber(language));
        langList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // ArrayAdapter uses each item's position as its id, so id is the selected position
                // here.
                String lang = LanguageManager.numberToLang((int) id);
                // The spinner can call this listener for the initial selection too, and this check
                // stops a save and restart when the language has not changed.
                if (!languageManager.getLanguage().equals(lang))
                {
                    application.getLanguageManager().saveAndUpdateLanguage(SettingsActivity.this, lang, new Runnable() {
                        @Override
                        public void run() {
                            AppUtil.restartApp(SettingsActivity.this, MainActivity.class);
                        }
                    });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    @Override
    public void onBackPressed() {
        // Back starts a MainActivity instead of finishing this screen.
        startActivity(new Intent(this, MainActivity.class));
    }

    public void toggleReceiveNotifications(View v)
    {
        // The switch is set from the value the toggle returns, so the switch shows the stored
        // setting.
        boolean newValue = notificationSettings.toggleReceiveNotifications();
        receiveNotificationsControl.setChecked(newValue);
    }
}
