/*
 * Stand-in for the AdMob SDK (play-services-ads), which no registry here serves: only the members
 * that GoogleHandler calls, serving no ads.
 */
package com.google.android.gms.ads;

public class LoadAdError {
}
