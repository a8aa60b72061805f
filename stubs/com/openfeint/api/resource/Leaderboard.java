package com.openfeint.api.resource;

/**
 * Stand-in for the OpenFeint service's leaderboard (see OpenFeint): its id only.
 */
public class Leaderboard
{
	final String m_id;

	public Leaderboard(String resourceID)
	{
		m_id = resourceID;
	}
}
