package com.tapjoy;

import android.content.Context;

/**
 * Stand-in for the Tapjoy ad service, which no registry serves: the one call the game makes,
 * connecting nowhere.
 */
public class TapjoyConnect
{
	public static void requestTapjoyConnect(Context context, String appID, String secretKey)
	{
	}
}
