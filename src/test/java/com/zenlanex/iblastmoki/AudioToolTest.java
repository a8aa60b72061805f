/*
 * Drives AudioTool's static sound-effect pool and music players inside a running game, and checks
 * them through Robolectric's shadow SoundPool and MediaPlayer. Effects are played by number and
 * their loads and playbacks are counted per raw resource. Music players are addressed by ids from
 * newID and are freed again at the end, so later tests get ids from 0.
 */
package com.zenlanex.iblastmoki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

public class AudioToolTest extends GameTest
{
	@Before
	public void start()
	{
		// Focus unmutes, as a game paused by an earlier test is still muted.
		startGame();
		m_controller.windowFocusChanged(true);
	}

	@Test
	public void aSoundEffectLoadsOnceAndPlays()
	{
		AudioTool.setSndVolume(0.5f);
		// The second argument sets looping: 0 plays once (SoundPool loop 0) and 1 repeats forever
		// (loop -1), as the checks on hits show.
		AudioTool.playSound(3, 0);
		AudioTool.playSound(3, 1);
		AudioTool.playSound(46, 0);
		// Two different effects were played, so the map holds two entries: effect 3 was loaded
		// once although it was played twice.
		assertEquals(2, AudioTool.m_sndPoolMap.size());
		List<ShadowSoundPool.Playback> hits = shadowOf(AudioTool.m_sndPool).getResourcePlaybacks(R.raw.a_hit_1);
		assertEquals(2, hits.size());
		assertEquals(0, hits.get(0).loop);
		assertEquals(-1, hits.get(1).loop);
		// The volume set above reaches the left channel unchanged, and the delta of 0 demands an
		// exact match.
		assertEquals(0.5f, hits.get(0).leftVolume, 0);
		assertEquals(1, shadowOf(AudioTool.m_sndPool).getResourcePlaybacks(R.raw.z_splash1).size());

		// While muted, an effect not loaded yet is neither loaded nor played.
		AudioTool.setMute(true);
		AudioTool.playSound(4, 0);
		assertEquals(0, shadowOf(AudioTool.m_sndPool).getResourcePlaybacks(R.raw.a_hit_2).size());
		AudioTool.setMute(false);

		// Released, a pool is only made again by initSounds, and its effects are loaded anew.
		AudioTool.releaseSound();
		assertNull(AudioTool.m_sndPool);
		// A count of 1 on the next check shows the new pool starts with no playbacks from the
		// released one.
		new AudioTool(m_game.getApplicationContext(), m_game.getResources());
		AudioTool.playSound(3, 0);
		assertEquals(1, shadowOf(AudioTool.m_sndPool).getResourcePlaybacks(R.raw.a_hit_1).size());
	}

	@Test
	public void musicPlaysPausesStopsAndChains()
	{
		// Any asset serves, as the host's player does not decode it: one second long.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		int first = AudioTool.newID();
		AudioTool.setup(first, "edhelp.html", 0);
		int second = AudioTool.newID();
		AudioTool.setup(second, "edhelp.html", 1);
		// Ids are handed out in sequence, so the second is one above the first.
		assertEquals(first + 1, second);

		AudioTool.play(first);
		assertEquals(1, AudioTool.isPlaying(first));
		AudioTool.pause(first);
		assertEquals(0, AudioTool.isPlaying(first));
		AudioTool.play(first);
		// Muting pauses the player that is playing. A play call on another player while muted does
		// not make it sound, and unmuting resumes the first.
		AudioTool.setMute(true);
		assertEquals(0, AudioTool.isPlaying(first));
		AudioTool.play(second);
		assertEquals(0, AudioTool.isPlaying(second));
		AudioTool.setMute(false);
		assertEquals(1, AudioTool.isPlaying(first));
		AudioTool.stop(first);
		assertEquals(0, AudioTool.isPlaying(first));
		// Music stopped while muted stays stopped on unmute.
		AudioTool.play(first);
		AudioTool.setMute(true);
		AudioTool.stop(first);
		AudioTool.setMute(false);
		assertEquals(0, AudioTool.isPlaying(first));

		AudioTool.setLoop(first, 1);
		assertEquals(1, AudioTool.isLoop(first));
		AudioTool.setLoop(first, 0);
		AudioTool.setNextPlayer(first, second);
		AudioTool.rewind(first);
		AudioTool.play(first);
		// With looping off, the first player ends after its one second. Idling 1100 ms lets its
		// completion run, which starts the chained second player and sets it looping.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(0, AudioTool.isPlaying(first));
		assertEquals(1, AudioTool.isPlaying(second));
		assertEquals(1, AudioTool.isLoop(second));

		AudioTool.dispose(first);
		// Disposing frees the first id, so newID hands it out again.
		assertEquals(first, AudioTool.newID());
		AudioTool.stopAll();
		AudioTool.deallocAll();
		// deallocAll frees every id, so numbering starts again at 0.
		assertEquals(0, AudioTool.newID());
	}
}
