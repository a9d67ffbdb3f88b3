/*
 * Settings screen with a notifications switch and a language spinner. onCreate loads the stored
 * notification preference into the switch, fills the spinner from the langList resource and
 * selects the entry for the current language. Choosing a different language saves it through
 * LanguageManager and restarts the app at MainActivity. Pressing back opens MainActivity instead
 * of returning.
 */
package com.soldania;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Switch;

import com.soldania.Application.BaseApplication;
import com.soldania.Utils.AppUtil;
import com.soldania.Utils.LanguageManager;
import com.soldania.Utils.NotificationsSettings;
import com.soldania.Utils.StorageHelper;
import com.soldania.sharedlib.R;

public class SettingsActivity extends Activity {

    private BaseApplication application;
    private NotificationsSettings notificationSettings;
    private Switch receiveNotificationsControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.application =  (BaseApplication) this.getApplication();

        StorageHelper storageHelper = new StorageHelper(this);
        this.notificationSettings = new NotificationsSettings(storageHelper);

        setContentView(R.layout.activity_settings);

        this.receiveNotificationsControl = findViewById(R.id.receiveNotificationsId);
        this.receiveNotificationsControl.setChecked(this.notificationSettings.receiveNotification());

        final LanguageManager languageManager = this.application.getLanguageManager();

        ArrayAdapter<CharSequence> adapter = ArrayAdapter
                .createFromResource(this, R.array.langList, R.layout.spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        final Spinner spinner = findViewById(R.id.selectLanguageId);

        spinner.setAdapter(adapter);
        // Spinner positions must line up with LanguageManager's number mapping, because both
        // directions of the conversion go through it.
        spinner.setSelection(LanguageManager.langToNumber(languageManager.getLanguage()));


        // A Spinner also reports its initial selection, so this listener runs once right after
        // setup.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
                // ArrayAdapter uses the position as the item id, so selectedId equals the chosen
                // position.
                String language = LanguageManager.numberToLang((int)selectedId);
                // Returning when the language is unchanged keeps the initial selection callback
                // from restarting the app.
                if(languageManager.getLanguage().equals(language)) {
                    return;
                }
                // The restart is handed to saveAndUpdateLanguage as a callback for it to run.
                SettingsActivity.this.application.getLanguageManager().saveAndUpdateLanguage(SettingsActivity.this, language, new Runnable() {

                    @Override
                    public void run() {AppUtil.restartApp(SettingsActivity.this, MainActivity.class);
                    }
                });
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    @Override
    public void onBackPressed() {
        // super is not called, so this activity is not finished; a MainActivity is started on top
        // of it instead.
        startActivity(new Intent(this, MainActivity.class));
    }

    /**
     * Has the signature Android needs for a layout onClick handler. The switch is set from the
     * toggled value so that it mirrors the stored setting.
     */
    public void toggleReceiveNotifications(View view) {
        boolean receiveNotification = this.notificationSettings.toggleReceiveNotifications();
        this.receiveNotificationsControl.setChecked(receiveNotification);
    }
}
