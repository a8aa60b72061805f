package com.zenlanex.iblastmoki;

import android.app.Application;

import com.openfeint.api.resource.Achievement;

import java.util.List;

public class iBlastMokiApplication extends Application
{
	/**
	 * The last downloaded achievements, kept for when the service fails.
	 */
	public static List<Achievement> achievements = null;
}
