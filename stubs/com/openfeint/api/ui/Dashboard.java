package com.openfeint.api.ui;

/**
 * Stand-in for the OpenFeint service's dashboard (see OpenFeint): it opens no screen and writes
 * one line naming the page to standard error.
 */
public class Dashboard
{
	public static void open()
	{
		System.err.println("Dashboard.open");
	}

	public static void openAchievements()
	{
		System.err.println("Dashboard.openAchievements");
	}

	public static void openLeaderboards()
	{
		System.err.println("Dashboard.openLeaderboards");
	}

	public static void close()
	{
		System.err.println("Dashboard.close");
	}
}
