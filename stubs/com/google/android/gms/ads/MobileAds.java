// Stand-in for the ad service's MobileAds: ads are a service that is not rebuilt here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds
{
   public static void initialize(Context context, String appId)
   {
   }
}
