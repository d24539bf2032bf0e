/*
 * Builds the settings screen from R.xml.settings and attaches click handlers that edit the same
 * "history" and "settings" preference files Main reads. Deleting history clears the whole history
 * file after a confirmation dialog, so Main's loadHistory falls back to its placeholder. The two
 * checkboxes store their checked state under "ads" and "copy". The help item opens a dialog
 * showing a bundled page, and the more-apps item opens a store search. Dialogs and toasts use
 * context, which is taken from Settings.instance when the fragment is constructed, so Settings
 * must set instance before the fragment is created.
 */
package dev.norlera.findmusicfromlyric;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

public class SettingsFragment extends PreferenceFragmentCompat
{

   /**
    * Read once, at construction, from the static field. It is null if the fragment is constructed
    * while no Settings activity has set it.
    */
   private Context context = Settings.instance;
   private SharedPreferences.Editor historyEditor, settingsEditor;

   @Override
   public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
   {
      addPreferencesFromResource(R.xml.settings);

      SharedPreferences historyPrefs = getActivity().getSharedPreferences("history", Context.MODE_PRIVATE);
      SharedPreferences settingsPrefs = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
      historyEditor = historyPrefs.edit();
      settingsEditor = settingsPrefs.edit();

      Preference delHistoryPref = findPreference("delhis");
      final CheckBoxPreference copyPref = (CheckBoxPreference) findPreference("copyly");
      final CheckBoxPreference adsPref = (CheckBoxPreference) findPreference("delads");
      Preference helpPref = findPreference("help");
      Preference moreAppsPref = findPreference("moreapps");
      Preference appInfoPref = findPreference("appinfo");
      // Shows the same version string that Main stores under "update".
      appInfoPref.setSummary("6.10");

      delHistoryPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
      {
         @Override
         public boolean onPreferenceClick(Preference preference)
         {
            new android.support.v7.app.AlertDialog.Builder(context).setTitle(SettingsFragment.this.getString(R.string.delhistory)).setMessage(SettingsFragment.this.getString(R.string.delhistoryhelp)).setNegativeButton(SettingsFragment.this.getString(android.R.string.cancel), null).setPositiveButton(SettingsFragment.this.getString(android.R.string.ok), new DialogInterface.OnClickListener()
            {
               @Override
               public void onClick(DialogInterface dialog, int which)
               {
                  // clear removes every key, including "size", so Main's loadHistory returns the
                  // placeholder until the next search is saved.
                  historyEditor.clear();
                  historyEditor.apply();
                  Toast.makeText(context, SettingsFragment.this.getString(R.string.deledhis), Toast.LENGTH_LONG).show();
               }
            }).show();
            // Returning false lets the preference's default click handling continue after this
            // listener.
            return false;
         }
      });

      helpPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
      {
         @Override
         public boolean onPreferenceClick(Preference preference)
         {
            View helpView = LayoutInflater.from(context).inflate(R.layout.help, null);
            ((WebView) helpView.findViewById(R.id.helpView)).loadUrl("file:///android_asset/help.html");
            helpView.invalidate();
            new android.support.v7.app.AlertDialog.Builder(context).setTitle(SettingsFragment.this.getString(R.string.delhistory)).setView(helpView, 32, 24, 32, 8).setTitle(SettingsFragment.this.getString(R.string.help)).setPositiveButton(SettingsFragment.this.getString(android.R.string.ok), null).show();
            return false;
         }
      });

      moreAppsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
      {
         @Override
         public boolean onPreferenceClick(Preference preference)
         {
            Intent devAppsIntent = new Intent(Intent.ACTION_VIEW);
            // The market scheme asks an installed store app to run a publisher search.
            devAppsIntent.setData(Uri.parse("market://search?q=pub:SampleStudio"));
            startActivity(devAppsIntent);
            return false;
         }
      });

      adsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
      {
         @Override
         public boolean onPreferenceClick(Preference preference)
         {
            // The checkbox has already toggled when this listener runs, so isChecked gives the new
            // state.
            boolean hasRemovedAds = adsPref.isChecked();
            settingsEditor.putBoolean("ads", hasRemovedAds);
            settingsEditor.apply();
            // Main reads "ads" only when it is created, so this notice is shown right after the
            // change is saved.
            Toast.makeText(context, SettingsFragment.this.getString(R.string.ad_notice), Toast.LENGTH_LONG).show();
            return false;
         }
      });

      copyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
      {
         @Override
         public boolean onPreferenceClick(Preference preference)
         {
            boolean copyLyrics = copyPref.isChecked();
            // Stored in the same "settings" file as "ads", and saved asynchronously by apply.
            settingsEditor.putBoolean("copy", copyLyrics);
            settingsEditor.apply();
            return false;
         }
      });
   }

   @Override
   public void onDestroy()
   {
      super.onDestroy();
   }
}
