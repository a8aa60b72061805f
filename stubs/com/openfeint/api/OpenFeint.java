package com.openfeint.api;

import com.openfeint.api.resource.User;

/**
 * Stand-in for the OpenFeint social-game and sign-in service, which is not rebuilt: no network,
 * and nobody is signed in unless a test signs a user in.
 */
public class OpenFeint
{
	private static User m_currentUser = null;

	public static User getCurrentUser()
	{
		return m_currentUser;
	}

	/** For tests only: signs a user in, or out with null. */
	public static void setCurrentUser(User user)
	{
		m_currentUser = user;
	}
}
