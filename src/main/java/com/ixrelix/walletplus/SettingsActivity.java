/*
 * Shows the app settings as an animated list and turns taps on some rows into actions: a
 * backup-option picker, a password change, app sharing, an about dialog with feedback and terms
 * links, and opening ApplyNowActivity. onCreate reads each setting's stored integer from the
 * "settings" preferences into values[], fills in the database size and backup-option summaries,
 * and builds one SettingsItem per title for SettingsAdapter. A single click listener then switches
 * on the row index. Fields such as choice, selectedSetting and options carry state from that
 * listener into the dialog buttons it creates.
 */
package com.ixrelix.walletplus;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    ListView list;
    List<SettingsItem> items;
    String[] titles, summaries;
    /**
     * values holds each setting's stored integer by index. It is read once in onCreate and changed
     * only when the backup dialog is confirmed. flags decides per row whether a tap is handled;
     * only rows whose flag is 0 react.
     */
    int[] flags, values;
    SettingsAdapter adapter;
    /**
     * choice is the option picked in the open single-choice dialog and is written only when OK is
     * pressed. selectedSetting is the index of the last tapped row, which the OK handler uses to
     * pick the preference key and the values slot.
     */
    int choice, selectedSetting;
    String[] options;
    SharedPreferences settings;
    WalletDatabaseHandler db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.action_settings));
        list = (ListView) findViewById(R.id.settings_list);
        Animation slideDown= AnimationUtils.loadAnimation(this, R.anim.slide_down);
        list.startAnimation(slideDown);
        titles = getResources().getStringArray(R.array.settings_titles);
        summaries = getResources().getStringArray(R.array.settings_summaries);
        flags = getResources().getIntArray(R.array.settings_flags);
        items = new ArrayList<SettingsItem>();
        values = new int[WalletPlusTools.NUMBER_OF_SETTINGS];
        // This is the same "settings" file that StartActivity reads its isMasterPasswordSet flag
        // from.
        settings = getSharedPreferences("settings", 0);
        db = new WalletDatabaseHandler(this);
        int i;
        for (i = 0; i < WalletPlusTools.NUMBER_OF_SETTINGS; i++) {
            // Setting index 3 falls back to 1 when it was never saved; every other setting falls
            // back to 0.
            if (i == 3) {
                values[i] = settings.getInt(WalletPlusTools.settingsNames[i], 1);
            } else {
                values[i] = settings.getInt(WalletPlusTools.settingsNames[i], 0);
            }
        }
        // The summary of row 0 is the database file size in whole kilobytes. The long length is
        // cast to int before the integer division, so a 5000-byte file shows "4 KB".
        File dbFile = getDatabasePath("walletData");
        summaries[0] = String.valueOf((int)dbFile.length() / 1024) + " KB";
        // The stored backup value is used directly as an index into the backup option names. It
        // must therefore stay within that array, and with the default 0 the first option is shown.
        summaries[2] = getResources().getStringArray(R.array.settings_options_backup)[values[2]];
        // The loop runs over titles.length but indexes summaries, flags and values with the same
        // i. Those arrays, and NUMBER_OF_SETTINGS, must have at least as many entries as there are
        // titles.
        for (i = 0; i < titles.length; i++) {
            items.add(new SettingsItem(titles[i], summaries[i], flags[i], values[i]));
        }
        adapter = new SettingsAdapter(this, R.layout.settings_item, items);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                selectedSetting = i;
                // tv is the summary view of the tapped row, so the backup dialog can update the
                // visible text without rebuilding the adapter.
                final TextView tv = (TextView) view.findViewById(R.id.summary);
                if (flags[i] == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                    // Starting choice at the current value means pressing OK without picking
                    // anything rewrites the same value.
                    choice = values[i];
                    switch (i) {
                        case 2: // backup option
                            options = getResources().getStringArray(R.array.settings_options_backup);
                            builder.setTitle(items.get(i).getTitle())
                                    .setSingleChoiceItems(options, values[i], new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            choice = which;
                                        }
                                    }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Writes under the key of the tapped row, keeps it in
                                    // values[] for the next dialog and updates that row's
                                    // summary view directly.
                                    settings.edit().putInt(WalletPlusTools.settingsNames[selectedSetting], choice).apply();
                                    values[selectedSetting] = choice;
                                    tv.setText(options[choice]);
                                    dialog.dismiss();
                                }
                            })
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                            break;
                        case 4: // change password
                            // The stored password is read when the dialog opens, and the OK
                            // handler compares the typed current password against this snapshot.
                            final String existingPassword = db.getPassword();
                            LayoutInflater inflater = (LayoutInflater)SettingsActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View newView = inflater.inflate(R.layout.dialog_change_password, null);
                            final EditText currentPassword = (EditText) newView.findViewById(R.id.existing_password);
                            final EditText newPassword = (EditText) newView.findViewById(R.id.new_password);
                            builder.setTitle(titles[i])
                                    .setView(newView)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            if (WalletDatabaseHandler.matchesPassword(currentPassword.getText().toString(), existingPassword)) {
                                                // A new password made only of whitespace is
                                                // rejected, but any other input is saved exactly as
                                                // typed, untrimmed.
                                                if (newPassword.getText().toString().trim().equals("")) {
                                                    Snackbar.make(list, R.string.new_password_cannot_be_blank, Snackbar.LENGTH_SHORT)
                                                            .setAction(R.string.action, null).show();
                                                } else {
                                                    db.updatePassword(newPassword.getText().toString());
                                                    Snackbar.make(list, R.string.password_changed, Snackbar.LENGTH_SHORT)
                                                            .setAction(R.string.action, null).show();
                                                    dialog.dismiss();
                                                }
                                            } else {
                                                // A wrong current password only shows a message; the
                                                // database is not touched.
                                                Snackbar.make(list, R.string.password_mismatch, Snackbar.LENGTH_SHORT)
                                                        .setAction(R.string.action, null).show();
                                            }
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                            break;
                        case 5: // share this app
                            String message = getResources().getString(R.string.app_share_message);
                            // The shared helper builds the share action from the localized message
                            // and uses list as the view to anchor any feedback on.
                            WalletPlusTools.shareApplication(SettingsActivity.this, message, list);
                            break;
                        case 6: // about
                            LayoutInflater aboutInflater = (LayoutInflater)SettingsActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View aboutView = aboutInflater.inflate(R.layout.dialog_about, null);
                            TextView feedback = (TextView) aboutView.findViewById(R.id.feedback);
                            TextView terms = (TextView) aboutView.findViewById(R.id.terms);
                            // The recipient array and the localized subject are captured for the
                            // feedback link, which hands them to the shared mail helper.
                            final String [] emailID = {"feedback@mail.example"};
                            final String subject = getResources().getString(R.string.wallet_feedback);
                            feedback.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    WalletPlusTools.sendMail(SettingsActivity.this, emailID, subject, list);
                                }
                            });
                            terms.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AlertDialog.Builder termsBuilder = new AlertDialog.Builder(SettingsActivity.this);
                                    // The terms text is loaded from the same "eula.fai" asset that
                                    // StartActivity shows before a wallet is created.
                                    termsBuilder.setMessage(WalletPlusTools.getAssetContents(SettingsActivity.this, "eula.fai"))
                                            .setTitle(R.string.terms_of_service)
                                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                }
                            });
                            builder.setTitle(titles[i])
                                    .setView(aboutView)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                            break;
                        case 7: // apply now
                            Intent newIntent = new Intent(SettingsActivity.this, ApplyNowActivity.class);
                            newIntent.putExtra("position", 0);
                            newIntent.putExtra("color", 1);
                            startActivity(newIntent);
                            break;
                        // Flag-0 rows whose index has no case here do nothing when tapped.
                        default:
                            break;
                    }
                }
            }
        });
    }
}
