/*
 * Robolectric tests of the Settings screen. Each one clicks a preference by its key through click:
 * app info, history deletion with its confirm dialog, copy lyrics, ad removal, help and more apps,
 * plus recreation as on rotation. Settings is opened from Main's menu on the first click and kept
 * in the settings field, so later clicks in the same test reuse it even when they pass a null
 * Main.
 */
package dev.norlera.findmusicfromlyric;

import static dev.norlera.findmusicfromlyric.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
   /**
    * Null until the first click or until a test builds Settings itself. Once it is set, click
    * ignores its Main argument.
    */
   private Settings settings;

   /**
    * Opens Settings from Main's menu and clicks the preference with this key.
    */
   private Preference click(Main main, String key)
   {
      if (settings == null)
      {
         shadowOf(main).clickMenuItem(R.id.action_settings);
         // Builds Settings from the intent that Main's settings menu item started.
         settings = Robolectric.buildActivity(Settings.class, shadowOf(main).getNextStartedActivity()).setup().get();
      }
      // Looks the preference up in the fragment held by settings_frame.
      Preference preference = ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings_frame)).findPreference(key);
      preference.performClick();
      // Lets the dialogs, toasts and started activities posted by the click happen before the test
      // reads them.
      idle();
      return preference;
   }

   @Test
   public void appInfoShowsTheVersion() throws Exception
   {
      assertEquals("6.10", click(startMain(), "appinfo").getSummary());
   }

   @Test
   public void rotationKeepsOneScreenAndShowsDialogsOnTheNewWindow() throws Exception
   {
      // recreate rebuilds the activity as a rotation does, and afterwards exactly one fragment
      // must be attached, not a second one on top.
      settings = Robolectric.buildActivity(Settings.class).setup().recreate().get();
      assertEquals(1, settings.getSupportFragmentManager().getFragments().size());
      // A null Main works here because settings is already set.
      click(null, "delhis");
      Context owner = ShadowDialog.getLatestDialog().getContext();
      while (!(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
      assertSame(settings, owner);
   }

   @Test
   public void deleteHistoryAsksFirst() throws Exception
   {
      Main main = startMain();
      search(main, "love");
      click(main, "delhis");
      ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
      idle();
      assertArrayEquals(new String[] {"love"}, main.loadHistory());

      click(main, "delhis");
      ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      idle();
      assertEquals(main.getString(R.string.deledhis), ShadowToast.getTextOfLatestToast());
      // After deletion, the history reads back as only the no-history text.
      assertArrayEquals(new String[] {main.getString(R.string.nohis)}, main.loadHistory());
   }

   @Test
   public void copyLyricsMakesDetailLyricsSelectable() throws Exception
   {
      // Turns the copy setting on before Detail reads it in onCreate.
      click(startMain(), "copyly");
      assertTrue(((TextView) DetailTest.tapFirstSong("love").findViewById(R.id.lyricView)).isTextSelectable());
   }

   @Test
   public void removeAdsTakesEffectOnTheNextStart() throws Exception
   {
      click(startMain(), "delads");
      assertEquals(settings.getString(R.string.ad_notice), ShadowToast.getTextOfLatestToast());
      // Only a Main started after the click shows no ad text, so the setting takes effect at the
      // next start.
      assertEquals("", text(startMain().getWindow().getDecorView(), R.id.adView1));
      // A second click turns ads back on for the next Main.
      click(null, "delads");
      assertEquals("Ad", text(startMain().getWindow().getDecorView(), R.id.adView1));
   }

   @Test
   public void helpShowsItsPageAndMoreAppsOpensTheMarket() throws Exception
   {
      click(startMain(), "help");
      WebView help = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.helpView);
      assertEquals("file:///android_asset/help.html", shadowOf(help).getLastLoadedUrl());

      click(null, "moreapps");
      // More apps starts an ACTION_VIEW intent whose data uses the market scheme.
      Intent market = shadowOf(settings).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, market.getAction());
      assertEquals("market", market.getData().getScheme());
   }
}
