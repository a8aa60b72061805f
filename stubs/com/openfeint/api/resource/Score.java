package com.openfeint.api.resource;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the OpenFeint service's scores (see OpenFeint): the best score of each
 * leaderboard is kept in this process, and the callback answers at once on the calling thread.
 * The blob delegate is only kept, as no dashboard downloads blobs here.
 */
public class Score
{
	public interface SubmitToCB
	{
		void onSuccess(boolean newHighScore);
		void onFailure(String exceptionMessage);
	}

	public interface BlobDownloadedDelegate
	{
		void blobDownloadedForScore(Score score);
	}

	private static final Map<String, Long> m_best = new HashMap<String, Long>();
	private static BlobDownloadedDelegate m_blobDelegate = null;

	public long score;
	public String displayText;
	public byte[] blob;

	public Score(long score, String displayText)
	{
		this.score = score;
		this.displayText = displayText;
	}

	public void submitTo(Leaderboard leaderboard, SubmitToCB cb)
	{
		if (leaderboard.m_id == null || leaderboard.m_id.length() == 0)
		{
			cb.onFailure("no leaderboard id");
			return;
		}
		boolean newHighScore;
		synchronized (m_best)
		{
			Long best = m_best.get(leaderboard.m_id);
			newHighScore = best == null || best < score;
			if (newHighScore)
				m_best.put(leaderboard.m_id, score);
		}
		cb.onSuccess(newHighScore);
	}

	public static void setBlobDownloadedDelegate(BlobDownloadedDelegate delegate)
	{
		m_blobDelegate = delegate;
	}
}
