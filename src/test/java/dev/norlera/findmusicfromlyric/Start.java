package dev.norlera.findmusicfromlyric;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start here: opens Main as a user would, against the lyrics site stand-in, and prints
 * what the screen shows. With -Dq=… it types that query, searches it and prints the songs shown.
 * Its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
   @Test
   public void start() throws Exception
   {
      Main main = Steps.startMain();
      System.out.println("== Main ==\n" + Steps.screen(main.getWindow().getDecorView()));
      System.out.println("== Dialog ==\n" + Steps.screen(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
      String query = System.getProperty("q");
      if (query == null) return;
      ShadowDialog.getLatestDialog().dismiss();
      Steps.search(main, query);
      System.out.println("== Search: " + query + " ==\n" + Steps.screen(main.getWindow().getDecorView()));
   }
}
