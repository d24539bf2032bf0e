package dev.norlera.findmusicfromlyric;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import lyricsite.LyricsSite;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * What a user does in the app, against the lyrics site stand-in.
 */
class Steps
{
   static Main startMain() throws Exception
   {
      RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("site", LyricsSite.start()).apply();
      Main main = Robolectric.buildActivity(Main.class).setup().get();
      idle();
      return main;
   }

   /**
    * Types the text, presses the search button and waits until the progress dialog, if any, is gone.
    */
   static void search(Main main, String text) throws Exception
   {
      ((TextView) main.findViewById(R.id.input)).setText(text);
      main.findViewById(R.id.searchbtn).performClick();
      awaitFetch();
   }

   /**
    * Scrolls to the footer card under the list and clicks it.
    */
   static void loadMore(Main main) throws Exception
   {
      RecyclerView list = main.findViewById(R.id.recyclerView);
      list.scrollToPosition(list.getAdapter().getItemCount() - 1);
      idle();
      main.findViewById(R.id.footer).performClick();
      awaitFetch();
   }

   static void awaitFetch() throws Exception
   {
      final Dialog dialog = ShadowDialog.getLatestDialog();
      if (dialog instanceof ProgressDialog) until(() -> !dialog.isShowing());
      idle();
   }

   static void until(Callable<Boolean> done) throws Exception
   {
      for (int i = 0; i < 1000 && !done.call(); i++)
      {
         Thread.sleep(10);
         idle();
      }
   }

   static void idle()
   {
      // Long enough for a frame, so the list lays out what it was given.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
   }

   /**
    * The songs' views in the list, without the footer.
    */
   static List<View> songViews(Main main)
   {
      RecyclerView list = main.findViewById(R.id.recyclerView);
      List<View> views = new ArrayList<>();
      for (int i = 0; i < list.getChildCount(); i++) if (list.getChildAt(i).findViewById(R.id.titleView) != null) views.add(list.getChildAt(i));
      return views;
   }

   static String text(View view, int id)
   {
      return ((TextView) view.findViewById(id)).getText().toString();
   }

   static String snackbar(Activity activity)
   {
      TextView view = activity.findViewById(android.support.design.R.id.snackbar_text);
      return view == null ? null : view.getText().toString();
   }

   /**
    * Every text that the view shows, a line each.
    */
   static String screen(View view)
   {
      if (view.getVisibility() != View.VISIBLE) return "";
      if (view instanceof TextView) return ((TextView) view).getText() + "\n";
      StringBuilder texts = new StringBuilder();
      if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.append(screen(((ViewGroup) view).getChildAt(i)));
      return texts.toString();
   }
}
