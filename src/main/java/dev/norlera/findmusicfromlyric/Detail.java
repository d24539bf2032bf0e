/*
 * Shows one song's page: it reads the "link" extra from the starting intent, downloads that page
 * on a background thread, parses it with SongDetailParser and fills the title, artist, album,
 * lyrics and album art views on the UI thread. The copy preference is read once in onCreate and
 * decides whether the lyrics can be selected. The connection is kept in a field so that onDestroy
 * can disconnect a download that is still running when the screen closes.
 */
package dev.norlera.findmusicfromlyric;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import dev.norlera.findmusicfromlyric.parse.SongDetailParser;
import dev.norlera.findmusicfromlyric.parse.SongInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class Detail extends AppCompatActivity
{

   /**
    * Written by the worker thread and read by onDestroy on the main thread. It stays null until
    * the thread opens the link.
    */
   private HttpURLConnection connection;

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.detail);
      final String link = getIntent().getStringExtra("link");
      // Written by SettingsFragment's copy lyrics preference.
      final boolean copyLyrics = getSharedPreferences("settings", MODE_PRIVATE).getBoolean("copy", false);

      // The page is fetched off the main thread, as in Main.fetchResults.
      new Thread(new Runnable()
      {
         @Override
         public void run()
         {
            // Stays empty if any step below throws, because the catch is empty. In that case the
            // parser is called with an empty string.
            String html = "";
            try
            {
               connection = (HttpURLConnection) new URL(link).openConnection();
               connection.connect();
               InputStream inputStream = connection.getInputStream();
               // The body is decoded as UTF-8, whatever charset the response declares.
               BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
               String line;
               StringBuilder result = new StringBuilder();
               // Line breaks are kept, since the lyrics show them.
               while ((line = bufferedReader.readLine()) != null) result.append(line).append("\n");
               // Only the stream is closed here. The connection itself is disconnected only in
               // onDestroy.
               inputStream.close();
               html = result.toString();
            }
            catch (Exception e)
            {
            }
            // Parsing also runs on the worker thread, so only the view updates are posted to the
            // UI thread.
            final SongInfo song = SongDetailParser.parseSongDetail(html);

            runOnUiThread(new Runnable()
            {
               @Override
               public void run()
               {
                  ((TextView) findViewById(R.id.titleView)).setText(song.getTitle());
                  ((TextView) findViewById(R.id.artistView)).setText(song.getArtist());
                  ((TextView) findViewById(R.id.albumNameView)).setText(song.getAlbum());
                  TextView lyricView = findViewById(R.id.lyricView);
                  lyricView.setText(song.getLyrics());
                  // Uses the value read in onCreate, so a change to the setting shows on the next
                  // Detail that is opened.
                  lyricView.setTextIsSelectable(copyLyrics);
                  // Glide fetches the album image itself and sets it on the view once it arrives.
                  Glide.with(Detail.this).load(song.getImageUrl()).into((ImageView) findViewById(R.id.albumView));
               }
            });
         }
      }).start();
   }

   @Override
   public void onDestroy()
   {
      super.onDestroy();
      // Null if the worker thread has not opened the link yet.
      if (connection != null) connection.disconnect();
   }
}
