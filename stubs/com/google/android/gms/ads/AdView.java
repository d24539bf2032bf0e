// Stand-in for the ad service's AdView: loadAd shows a plain "Ad" banner instead of a real ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView
{
   public AdView(Context context, AttributeSet attrs)
   {
      super(context, attrs);
   }

   public void loadAd(AdRequest request)
   {
      setText("Ad");
      setGravity(Gravity.CENTER);
      setTextColor(Color.WHITE);
      setBackgroundColor(Color.DKGRAY);
      setMinHeight(120);
   }
}
