package com.openfeint.api.resource;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the OpenFeint service's achievements (see OpenFeint): they are kept in this
 * process, and every callback answers at once on the calling thread.
 */
public class Achievement
{
	public interface UnlockCB
	{
		void onSuccess(boolean newUnlock);
		void onFailure(String exceptionMessage);
	}

	public interface ListCB
	{
		void onSuccess(List<Achievement> achievements);
		void onFailure(String exceptionMessage);
	}

	private static final Map<String, Achievement> m_unlocked = new LinkedHashMap<String, Achievement>();

	private final String m_id;
	public String title;
	public boolean isUnlocked = false;
	public Date unlockDate = null;

	public Achievement(String resourceID)
	{
		m_id = resourceID;
		title = resourceID;
	}

	public String resourceID()
	{
		return m_id;
	}

	public void unlock(UnlockCB cb)
	{
		if (m_id == null || m_id.length() == 0)
		{
			cb.onFailure("no achievement id");
			return;
		}
		boolean newUnlock;
		synchronized (m_unlocked)
		{
			newUnlock = !m_unlocked.containsKey(m_id);
			if (newUnlock)
			{
				isUnlocked = true;
				unlockDate = new Date();
				m_unlocked.put(m_id, this);
			}
		}
		cb.onSuccess(newUnlock);
	}

	public static void list(ListCB cb)
	{
		List<Achievement> achievements;
		synchronized (m_unlocked)
		{
			achievements = new ArrayList<Achievement>(m_unlocked.values());
		}
		cb.onSuccess(achievements);
	}
}
