/*
 * Robolectric tests of Main's search screen, driven through Steps against the lyrics server that
 * LyricsSite runs. They cover the toolbar, spinner, field and ad at start, the update log that is
 * shown only once, results with the query in bold, and the snackbars for an empty field, no match
 * and no network. They also cover paging through the footer card, re-sorting and history
 * suggestions. The server answers three songs per page, which fixes the item counts checked below.
 */
package dev.norlera.findmusicfromlyric;

import static dev.norlera.findmusicfromlyric.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest
{
   @Test
   public void startShowsToolbarSpinnerFieldAdAndUpdateLogOnce() throws Exception
   {
      Main main = startMain();
      assertEquals(main.getString(R.string.app_name), main.getSupportActionBar().getTitle());
      assertEquals("Accuracy", ((Spinner) main.findViewById(R.id.spinner)).getSelectedItem());
      assertTrue(main.findViewById(R.id.input).isShown());
      assertEquals("Ad", text(main.getWindow().getDecorView(), R.id.adView1));
      // The first start opens the update log dialog, and its WebView loads the bundled update
      // page.
      WebView log = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.updateView);
      assertEquals("file:///android_asset/update.html", shadowOf(log).getLastLoadedUrl());

      // Clears the recorded dialog so that the null check below sees only what the second start
      // opens.
      ShadowDialog.reset();
      Robolectric.buildActivity(Main.class).setup();
      assertNull(ShadowDialog.getLatestDialog());
   }

   @Test
   public void searchListsMatchingSongsWithTheQueryInBold() throws Exception
   {
      Main main = startMain();
      search(main, "love");
      View first = songViews(main).get(0);
      assertEquals("Paper Boats", text(first, R.id.titleView));
      assertEquals("Mira Lane / Harbor Lights", text(first, R.id.infoView));
      Spanned lyric = (Spanned) ((TextView) first.findViewById(R.id.lyricView)).getText();
      // Html.toHtml turns the bold span on the matched word back into a b tag.
      assertTrue(Html.toHtml(lyric).contains("We fold our <b>love</b> in paper boats"));

      AutoCompleteTextView input = main.findViewById(R.id.input);
      input.setText("GLASS");
      // The keyboard's search action also runs a search, and the upper-case query still finds
      // exactly one song.
      input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
      awaitFetch();
      assertEquals(1, songViews(main).size());
      assertEquals("Glass Garden", text(songViews(main).get(0), R.id.titleView));
   }

   @Test
   public void emptyFieldNoMatchAndNoNetworkShowTheirSnackbars() throws Exception
   {
      Main main = startMain();
      search(main, "");
      assertEquals(main.getString(R.string.puteditp), snackbar(main));

      // A fresh Main each time, so the snackbar read below can't be the one left by the previous
      // search.
      main = startMain();
      search(main, "xylophone");
      assertEquals(main.getString(R.string.noresult), snackbar(main));

      // With no active network, the next search shows the check-internet snackbar instead of
      // results.
      shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
      main = startMain();
      search(main, "love");
      assertEquals(main.getString(R.string.chkinternet), snackbar(main));
   }

   @Test
   public void footerAppendsTheNextPageUntilNothingIsNew() throws Exception
   {
      Main main = startMain();
      search(main, "love");
      RecyclerView list = main.findViewById(R.id.recyclerView);
      // Three songs from page one, plus one item for the footer card.
      assertEquals(3 + 1, list.getAdapter().getItemCount());
      loadMore(main);
      // Page two adds the last two of the five songs that match "love".
      assertEquals(5 + 1, list.getAdapter().getItemCount());
      assertNull(snackbar(main));

      // A third page brings nothing new, so the count stays at six and the no-more-results
      // snackbar appears.
      loadMore(main);
      assertEquals(5 + 1, list.getAdapter().getItemCount());
      assertEquals(main.getString(R.string.nomoreresult), snackbar(main));
   }

   @Test
   public void sortRerunsPageOneWithThatSortWithoutSavingHistory() throws Exception
   {
      Main main = startMain();
      search(main, "love");
      RecyclerView list = main.findViewById(R.id.recyclerView);
      loadMore(main);
      // Choosing another sort runs the query again from page one and drops the page loaded before.
      sortBy(main, 1);
      // loadMore left the list scrolled to the footer, so it is scrolled back to make the first
      // child the first song.
      list.scrollToPosition(0);
      idle();
      assertEquals("Lantern", text(songViews(main).get(0), R.id.titleView));
      assertEquals(3 + 1, list.getAdapter().getItemCount());
      sortBy(main, 0);
      assertEquals("Neon Rain", text(songViews(main).get(0), R.id.titleView));
      // Re-sorting saved nothing, so the history still holds only the one typed search.
      assertArrayEquals(new String[] {"love"}, main.loadHistory());
   }

   @Test
   public void historyIsSuggestedNewestFirstOrNohis() throws Exception
   {
      Main main = startMain();
      AutoCompleteTextView input = main.findViewById(R.id.input);
      // Before any search, the only suggestion is the no-history text.
      assertArrayEquals(new String[] {main.getString(R.string.nohis)}, suggestions(input));
      search(main, "love");
      search(main, "rain");
      search(main, "glass");
      // Suggestions list the newest search first.
      assertArrayEquals(new String[] {"glass", "rain", "love"}, suggestions(input));
   }

   private static void sortBy(Main main, int position) throws Exception
   {
      // The two-argument form notifies once, through layout, as on a device; Robolectric's shadow of
      // the one-argument form notifies at once as well.
      ((Spinner) main.findViewById(R.id.spinner)).setSelection(position, false);
      // Lets layout deliver the selection callback before awaitFetch looks for the progress
      // dialog.
      idle();
      awaitFetch();
   }

   private static String[] suggestions(AutoCompleteTextView input)
   {
      // Touches the field, as a user would, before the suggestion adapter is read.
      input.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
      ListAdapter adapter = input.getAdapter();
      String[] items = new String[adapter.getCount()];
      // Each item is cast to String, so this expects the adapter to hold strings.
      for (int i = 0; i < items.length; i++) items[i] = (String) adapter.getItem(i);
      return items;
   }
}
