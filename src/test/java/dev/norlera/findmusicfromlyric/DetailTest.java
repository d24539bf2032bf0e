/*
 * Robolectric tests for the song page. Each one searches in Main, taps the first listed song,
 * builds Detail from the intent that Main starts and checks what it shows. SettingsTest reuses
 * tapFirstSong.
 */
package dev.norlera.findmusicfromlyric;

import static dev.norlera.findmusicfromlyric.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetailTest
{
   /**
    * Taps the first listed song for the query and opens what it starts, or returns null.
    */
   static Detail tapFirstSong(String query) throws Exception
   {
      Main main = startMain();
      search(main, query);
      // The row's container view is what takes the tap.
      songViews(main).get(0).findViewById(R.id.container).performClick();
      Intent intent = shadowOf(main).getNextStartedActivity();
      // A song without a page of its own starts nothing, and songWithoutPageOpensNothing relies on
      // this null.
      if (intent == null) return null;
      final Detail detail = Robolectric.buildActivity(Detail.class, intent).setup().get();
      // Detail fills its views from a background thread, so this polls until lyrics appear, at
      // most 1000 times with 10 ms sleeps in between.
      until(() -> text(detail.getWindow().getDecorView(), R.id.lyricView).length() > 0);
      return detail;
   }

   @Test
   public void tappedSongShowsItsPage() throws Exception
   {
      Detail detail = tapFirstSong("orchard");
      assertTrue(detail.getIntent().getStringExtra("link").endsWith("/track/104"));
      assertEquals("Winter Orchard", text(detail.getWindow().getDecorView(), R.id.titleView));
      assertEquals("Mira Lane", text(detail.getWindow().getDecorView(), R.id.artistView));
      assertEquals("Harbor Lights", text(detail.getWindow().getDecorView(), R.id.albumNameView));
      TextView lyrics = detail.findViewById(R.id.lyricView);
      // The lyric lines stay separated by newlines, as the page gives them.
      assertEquals("Snow on the branches, bare and white\nI carried your love through the longest night\nlove keeps the orchard alive", lyrics.getText().toString());
      // The copy setting defaults to false, so with nothing saved the lyrics can't be selected.
      assertFalse(lyrics.isTextSelectable());
   }

   @Test
   public void songWithoutPageOpensNothing() throws Exception
   {
      assertNull(tapFirstSong("old radio"));
   }
}
