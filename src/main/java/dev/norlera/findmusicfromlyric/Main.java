/*
 * Searches a lyrics website for songs that match the typed text and lists them in a paged
 * RecyclerView, with a tappable footer that loads the next page. A search starts from the button,
 * the keyboard's search action or a sort change. It encodes the input into query, resets page to 1
 * and clears songs. fetchResults then downloads the page on a background thread, passes the HTML
 * and the current list to TrackListParser, and updates the adapter on the UI thread. search,
 * fetchResults and the footer click share query, sort, page and songs, so the footer reuses the
 * last query and sort. Past searches are stored in the "history" preferences file and offered as
 * drop-down suggestions.
 */
package dev.norlera.findmusicfromlyric;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import dev.norlera.findmusicfromlyric.parse.SongInfo;
import dev.norlera.findmusicfromlyric.parse.TrackListParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class Main extends AppCompatActivity
{

   /**
    * The "settings" file holds the "ads" flag, the "update" marker and an optional "site" base
    * URL. The "history" file holds the numbered search entries.
    */
   private SharedPreferences settingsPrefs, historyPrefs;
   private SharedPreferences.Editor settingsEditor, historyEditor;
   private RelativeLayout mainLayout;
   private RecyclerView recyclerView;
   private AutoCompleteTextView inputView;
   private ProgressDialog progressDialog;
   private SongAdapter adapter;
   private List<SongInfo> songs;
   private LayoutInflater inflater;
   /**
    * Each fetch overwrites this field, so onDestroy can reach only the most recent request, and
    * the field stays null until the first fetch.
    */
   private HttpURLConnection connection;
   /**
    * Indexed by spinner position, so it needs an entry for every item in R.array.spinner_array.
    * The chosen value is sent unchanged as the sort parameter.
    */
   private String[] sortList = {"A", "O"};
   private String query = "";
   /**
    * Stays empty until the user picks a sort, so earlier requests end in "&sort=" with no value.
    */
   private String sort = "";
   /**
    * One-based page number. search resets it to 1, and the footer click increments it.
    */
   private int page = 1;

   /**
    * Installed only after the spinner's initial selection. Each later pick stores its code and
    * reruns the search with isSorting true, so history is not touched, though non-empty input is
    * still required.
    */
   AdapterView.OnItemSelectedListener sortListener = new AdapterView.OnItemSelectedListener()
   {
      @Override
      public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
      {
         sort = sortList[position];
         search(true);
      }

      @Override
      public void onNothingSelected(AdapterView<?> arg0)
      {
      }
   };

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.main);
      MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
      setupSpinner();
      initViews();
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      getMenuInflater().inflate(R.menu.menu, menu);
      return true;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      int id = item.getItemId();
      if (id == R.id.action_settings) startActivity(new Intent(this, Settings.class));
      return super.onOptionsItemSelected(item);
   }

   @Override
   public void onDestroy()
   {
      super.onDestroy();
      // Only the last opened connection is closed here.
      if (connection != null) connection.disconnect();
   }

   private void initViews()
   {
      mainLayout = findViewById(R.id.mainLayout);
      recyclerView = findViewById(R.id.recyclerView);
      LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext());
      recyclerView.setHasFixedSize(true);
      recyclerView.setLayoutManager(manager);
      inputView = findViewById(R.id.input);
      Button searchButton = findViewById(R.id.searchbtn);
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      inflater = LayoutInflater.from(this);

      // SettingsFragment opens the same two files: it clears "history" and
      // writes "ads" and "copy" into "settings".
      settingsPrefs = getSharedPreferences("settings", MODE_PRIVATE);
      historyPrefs = getSharedPreferences("history", MODE_PRIVATE);
      settingsEditor = settingsPrefs.edit();
      historyEditor = historyPrefs.edit();

      songs = new ArrayList<>();
      // The adapter keeps the list object passed here, so it reflects changes only while the songs
      // field still refers to this same object.
      adapter = new SongAdapter(Main.this, songs);

      progressDialog = new ProgressDialog(Main.this);
      progressDialog.setTitle("");
      progressDialog.setMessage(getString(R.string.searching));
      // It cannot be dismissed by the user; the UI-thread step at the end of fetchResults is what
      // dismisses it.
      progressDialog.setCancelable(false);

      // Read once at creation, so a change in Settings takes effect only when this activity is
      // created again.
      boolean hasRemovedAds = settingsPrefs.getBoolean("ads", false);
      AdView adView = findViewById(R.id.adView1);
      if (!hasRemovedAds && adView != null)
      {
         AdRequest adRequest = new AdRequest.Builder().build();
         adView.loadAd(adRequest);
      }

      // Show the update log once per app version
      if (!settingsPrefs.getString("update", "").equals("6.10"))
      {
         View updateView = inflater.inflate(R.layout.update, null);
         ((WebView) updateView.findViewById(R.id.updateView)).loadUrl("file:///android_asset/update.html");
         updateView.invalidate();
         new android.support.v7.app.AlertDialog.Builder(Main.this).setView(updateView, 32, 24, 32, 8).setTitle(getString(R.string.updatelog)).setPositiveButton(getString(android.R.string.ok), null).show();
         // This must equal the string compared above, or the update dialog would appear on every
         // launch.
         settingsEditor.putString("update", "6.10");
         settingsEditor.apply();
      }

      imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
      // With no saved history, loadHistory returns the single nohis placeholder, which then
      // appears as a suggestion.
      ArrayAdapter<String> historyAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, loadHistory());
      inputView.setAdapter(historyAdapter);

      inputView.setOnTouchListener(new View.OnTouchListener()
      {
         @Override
         public boolean onTouch(View v, MotionEvent event)
         {
            // Rebuilt on every touch so that searches saved since the last touch appear. Returning
            // false lets the touch still reach the text view for focus and cursor handling.
            ArrayAdapter<String> historyAdapter = new ArrayAdapter<>(Main.this, android.R.layout.simple_dropdown_item_1line, loadHistory());
            historyAdapter.notifyDataSetChanged();
            inputView.setAdapter(historyAdapter);
            inputView.showDropDown();
            return false;
         }
      });

      inputView.setOnEditorActionListener(new TextView.OnEditorActionListener()
      {
         @Override
         public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
         {
            boolean handled = false;
            // Other editor actions return false so their default handling still runs.
            if (actionId == EditorInfo.IME_ACTION_SEARCH)
            {
               search(false);
               handled = true;
            }
            return handled;
         }
      });

      if (searchButton != null)
      {
         searchButton.setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(View view)
            {
               search(false);
            }
         });
      }
   }

   private void setupSpinner()
   {
      Toolbar toolbar = findViewById(R.id.toolbar);
      setSupportActionBar(toolbar);
      final Spinner sortSpinner = findViewById(R.id.spinner);
      ArrayAdapter sortAdapter = ArrayAdapter.createFromResource(this, R.array.spinner_array, R.layout.spinner_dropdown);
      if (sortSpinner != null)
      {
         sortSpinner.setAdapter(sortAdapter);
         // The first selection happens on setup; only later selections trigger a sorted search
         sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
         {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
            {
               // The listener replaces itself on its first callback, so the selection made during
               // setup starts no search.
               sortSpinner.setOnItemSelectedListener(sortListener);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {
            }
         });
      }
   }

   /**
    * Both checks must pass: an active network and non-empty text. Otherwise only a Snackbar is
    * shown and the list, query and page stay unchanged.
    */
   private void search(boolean isSorting)
   {
      ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo networkInfo = cm.getActiveNetworkInfo();
      if (networkInfo != null)
      {
         String input = inputView.getText().toString();
         if (!input.equals(""))
         {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
            // Sort reruns skip this step so the same text is not stored twice. A repeated manual
            // search is stored again as a new newest entry.
            if (!isSorting) saveHistory(loadHistory(), input);
            try
            {
               // Example: "love you" becomes "love+you". UTF-8 is a charset every Java platform
               // must support, so the catch branch is not expected to run.
               query = URLEncoder.encode(input, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
            }
            // The list is cleared before fetching so that fetchResults' size comparison treats
            // every parsed item as new.
            page = 1;
            songs.clear();
            progressDialog.show();
            fetchResults();
         }
         else Snackbar.make(mainLayout, R.string.puteditp, Snackbar.LENGTH_LONG).show();
      }
      else Snackbar.make(mainLayout, R.string.chkinternet, Snackbar.LENGTH_LONG).show();
   }

   private void fetchResults()
   {
      Thread thread = new Thread(new Runnable()
      {
         @Override
         public void run()
         {
            // Any failure leaves this empty and sets failed; the code below still runs, so the
            // progress dialog still gets dismissed.
            String html = "";
            boolean failed = false;
            try
            {
               // Example: with no "site" saved, query "love+you", page 2 and sort "", the URL is
               // the default base + "/search/lyrics?q=love+you&page=2&sort=".
               URL url = new URL(settingsPrefs.getString("site", "https://music.bugs.co.kr") + "/search/lyrics?q=" + query + "&page=" + page + "&sort=" + sort);
               connection = (HttpURLConnection) url.openConnection();
               connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/602.2.14 (KHTML, like Gecko) Version/10.0.1 Safari/602.2.14");
               connection.connect();
               InputStream inputStream = connection.getInputStream();
               if (inputStream != null)
               {
                  BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                  String line;
                  StringBuilder result = new StringBuilder();
                  while ((line = bufferedReader.readLine()) != null) result.append(line).append(" ");
                  inputStream.close();
                  html = result.toString();
               }
            }
            catch (Exception e)
            {
               failed = true;
            }
            // Copied into a final local so the UI-thread runnable below can read it.
            final boolean networkError = failed;

            // A snapshot taken before parsing, so the UI step can count how many items the parse
            // added.
            final List<SongInfo> previous = new ArrayList<>(songs);
            // Strip comment markers and collapse doubled quotes before parsing
            songs = TrackListParser.parseTrackList(html.replace("<!--", "").replace("-->", "").replace("\"\"j", "\"j"), songs);

            runOnUiThread(new Runnable()
            {
               @Override
               public void run()
               {
                  // The adapter is attached on the first result, so the footer row does not show
                  // before any search has run.
                  if (recyclerView.getAdapter() == null) recyclerView.setAdapter(adapter);
                  // The branches run in order. A failed download shows chkinternet. An empty list
                  // shows noresult. A grown list is refreshed. An unchanged size means the page
                  // added nothing and shows nomoreresult.
                  if (networkError) Snackbar.make(mainLayout, R.string.chkinternet, Snackbar.LENGTH_LONG).show();
                  else if (songs.isEmpty()) Snackbar.make(mainLayout, R.string.noresult, Snackbar.LENGTH_LONG).show();
                  else if (previous.size() != songs.size())
                  {
                     // Page 1 started from a cleared list, so the whole data set changed. For
                     // later pages only the new tail is inserted; for example, 20 before and 40
                     // after gives notifyItemRangeInserted(20, 20), which moves the footer to
                     // position 40.
                     if (page == 1) adapter.notifyDataSetChanged();
                     else adapter.notifyItemRangeInserted(previous.size(), songs.size() - previous.size());
                  }
                  else Snackbar.make(mainLayout, R.string.nomoreresult, Snackbar.LENGTH_LONG).show();
                  // Reached in all four branches, including an empty or failed response.
                  progressDialog.dismiss();
               }
            });
         }
      });
      thread.start();
   }

   // History entries are stored as "_0".."_n" with the newest first; "size" holds the count
   public void saveHistory(String[] history, String latest)
   {
      // loadHistory returns only the placeholder when nothing is stored, so the first real entry
      // is written alone with size 1.
      if (history[0].equals(getString(R.string.nohis)))
      {
         historyEditor.putString("_" + 0, latest);
         historyEditor.putInt("size", 1);
      }
      else
      {
         // The existing entries shift down by one. Example: history ["b","a"] and latest "c" give
         // size 3, _0="c", _1="b", _2="a". The list grows by one on every save.
         int len = history.length + 1;
         historyEditor.putInt("size", len);
         for (int i = 0; i < len; i++)
         {
            if (i == 0) historyEditor.putString("_" + i, latest);
            else historyEditor.putString("_" + i, history[i - 1]);
         }
      }
      historyEditor.apply();
   }

   public String[] loadHistory()
   {
      String[] toReturn = new String[] {getString(R.string.nohis)};
      // "size" is absent (-1) until the first save, and again after SettingsFragment clears the
      // file, so the placeholder array is returned in those cases.
      int len = historyPrefs.getInt("size", -1);
      if (len == -1) return toReturn;
      else toReturn = new String[len];
      // An entry missing for an index below size loads as an empty string.
      for (int i = 0; i < len; i++) toReturn[i] = historyPrefs.getString("_" + i, "");
      return toReturn;
   }

   /**
    * Reports one more row than there are songs, and that last row is the footer, so the footer
    * shows even when the list is empty.
    */
   public class SongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
   {
      private List<SongInfo> songs;
      private Context context;

      public class SongHolder extends RecyclerView.ViewHolder
      {
         public TextView titleView, infoView, lyricView;
         public ImageView albumView;
         public CardView container;

         public SongHolder(View itemView)
         {
            super(itemView);
            titleView = itemView.findViewById(R.id.titleView);
            albumView = itemView.findViewById(R.id.albumView);
            infoView = itemView.findViewById(R.id.infoView);
            lyricView = itemView.findViewById(R.id.lyricView);
            container = itemView.findViewById(R.id.container);
         }
      }

      public class FooterHolder extends RecyclerView.ViewHolder
      {
         public CardView footer;

         public FooterHolder(View v)
         {
            super(v);
            footer = v.findViewById(R.id.footer);
         }
      }

      public SongAdapter(Context context, List<SongInfo> songs)
      {
         this.context = context;
         this.songs = songs;
      }

      // The last position holds the "load more" footer
      @Override
      public int getItemViewType(int position)
      {
         // Example: with 3 songs, positions 0 to 2 are type 0 (song) and position 3 is type 1
         // (footer).
         if (position == songs.size()) return 1;
         return 0;
      }

      @Override
      public int getItemCount()
      {
         return songs.size() + 1;
      }

      @Override
      public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
      {
         RecyclerView.ViewHolder viewHolder;
         if (viewType == 1)
         {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_footer, parent, false);
            viewHolder = new FooterHolder(view);
         }
         else
         {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item, parent, false);
            viewHolder = new SongHolder(view);
         }
         return viewHolder;
      }

      @Override
      public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
      {
         if (holder instanceof FooterHolder)
         {
            FooterHolder fh = (FooterHolder) holder;
            fh.footer.setOnClickListener(new View.OnClickListener()
            {
               @Override
               public void onClick(View view)
               {
                  // Fetches the next page of the same query and sort. The result either appends
                  // rows or, if the size stays the same, shows nomoreresult.
                  page++;
                  progressDialog.show();
                  fetchResults();
               }
            });
         }
         else
         {
            try
            {
               final SongHolder sh = (SongHolder) holder;
               final SongInfo song = songs.get(position);
               // Glide loads the album image asynchronously into the view. onViewRecycled clears
               // it when the holder is reused.
               com.bumptech.glide.Glide.with(context).load(song.getImageUrl()).into(sh.albumView);
               sh.titleView.setText(song.getTitle());
               sh.infoView.setText(String.format(getString(R.string.info_song), song.getArtist(), song.getAlbum()));
               // The lyric text is trimmed and then rendered as HTML, so markup in it is shown as
               // formatted text.
               sh.lyricView.setText(Html.fromHtml(song.getLyrics().trim()));
               sh.container.setOnClickListener(new View.OnClickListener()
               {
                  @Override
                  public void onClick(View view)
                  {
                     String link = song.getTrackUrl();
                     // A "javascript:;" link means the song has no track page, so the tap is
                     // ignored. Any other link is passed to Detail as the "link" extra.
                     if (link.equals("javascript:;")) return;
                     Intent intent = new Intent(context, Detail.class);
                     intent.putExtra("link", link);
                     startActivity(intent);
                  }
               });
            }
            catch (Exception e)
            {
            }
         }
      }

      // Clears the album image of a song item
      @Override
      public void onViewRecycled(RecyclerView.ViewHolder holder)
      {
         // Clearing the image keeps a reused holder from showing the previous song's art while
         // Glide loads the new one.
         if (holder instanceof SongHolder) ((SongHolder) holder).albumView.setImageDrawable(null);
      }
   }
}
