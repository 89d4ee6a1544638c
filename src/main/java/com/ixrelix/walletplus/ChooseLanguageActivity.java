package com.ixrelix.walletplus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Launcher. Lists the languages the app ships strings for (R.array.language_codes, one code per
 * values folder) and stores the choice as "locale" in the "settings" preferences, which
 * MainActivity later saves in the database. Once a language is stored it is applied and
 * StartActivity opens straight away. On a fresh install it first asks for the permissions the
 * manifest declares that are not granted yet (the dangerous ones); the list stays whatever the
 * answer, and a job whose permission was refused tells the user when it runs.
 */
public class ChooseLanguageActivity extends AppCompatActivity {

    SharedPreferences settings;
    String[] languageCodes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        settings = getSharedPreferences("settings", 0);
        if (settings.contains("locale")) {
            startWallet(settings.getString("locale", "en_US"));
            return;
        }
        setContentView(R.layout.activity_choose_language);
        askPermissions();
        languageCodes = getResources().getStringArray(R.array.language_codes);
        String[] languageNames = new String[languageCodes.length];
        for (int i = 0; i < languageCodes.length; i++) {
            Locale locale = toLocale(languageCodes[i]);
            languageNames[i] = locale.getDisplayName(locale);
        }
        ListView languageList = (ListView) findViewById(R.id.language_list);
        languageList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, languageNames));
        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                settings.edit().putString("locale", languageCodes[position]).apply();
                startWallet(languageCodes[position]);
            }
        });
    }

    private void askPermissions() {
        try {
            List<String> missing = new ArrayList<>();
            for (String permission : getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                    missing.add(permission);
            }
            if (!missing.isEmpty())
                ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // the app's own package is always there
        }
    }

    // Codes are stored as language_COUNTRY, e.g. "en_US"
    private Locale toLocale(String code) {
        String[] parts = code.split("_");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    private void startWallet(String code) {
        Locale locale = toLocale(code);
        Locale.setDefault(locale);
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
        startActivity(new Intent(this, StartActivity.class));
        finish();
    }
}
