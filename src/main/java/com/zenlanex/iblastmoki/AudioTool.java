/*
 * Manages two kinds of audio behind static methods: short effects loaded into a SoundPool from the
 * raw resources in m_sndIDList, and up to fifteen MediaPlayer slots for longer tracks read from
 * assets. Constructing an AudioTool resets every slot array, builds the completion listener and
 * the SoundPool, and stores the Context and Resources that addSound and setup later read, so it
 * has to run before the slot and effect calls. A slot is claimed with newID, filled by setup,
 * driven with play, stop, pause and the volume calls, and freed by dispose. Chaining and mute both
 * work through the shared static arrays under the class lock.
 */
package com.zenlanex.iblastmoki;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;

public class AudioTool {
	
	/**
	 * Releasing the old pool and creating a fresh map drops every loaded effect, and addSound
	 * reloads each one on its next use. The pool plays at most MAX_SND_SOUNDS effects at once.
	 */
	public static synchronized void initSounds(Context theContext) {
	  if (m_sndPool != null)
		  releaseSound();
	  
	  m_sndPool = new SoundPool (MAX_SND_SOUNDS, AudioManager.STREAM_MUSIC, 0);
	  m_sndPoolMap = new HashMap<Integer, Integer>();
	  m_audioManager = (AudioManager)theContext.getSystemService(Context.AUDIO_SERVICE);
	}

	// Sound management stuff
	public static synchronized void addSound(int index) {
		// Loading is skipped while muted and for an index already mapped, so each effect is loaded
		// once per pool. The index selects an entry of m_sndIDList, and the map stores the pool's
		// own sound id for it.
		if(!m_mute && !m_sndPoolMap.containsKey(index)) {
			int resourceID = m_sndIDList[index];
			int soundID = m_sndPool.load(m_context, resourceID, 1);
			m_sndPoolMap.put(index, soundID);
		}
	}

    public static synchronized void playSound(int index, int loop) {
    	addSound(index);
		// While muted, addSound loads nothing, and an effect not loaded yet is dropped.
		if (!m_sndPoolMap.containsKey(index))
			return;
		int soundID = m_sndPoolMap.get(index);
		float sndVolume = m_sndVolume;
		int playingID = 0;	    
	    // Any positive loop value repeats the effect without end (-1), and zero or less plays it
	    // once; the same volume goes to both channels.
	    try {
	    	// SoundPool.play( int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate )
	    	playingID = m_sndPool.play(soundID, sndVolume, sndVolume, 1, loop > 0 ? -1 : 0, 1.0f );
	    } catch(Exception e) {
	    	System.out.println("AudioTool playSound Error");
	    }
	    // SoundPool.play returns 0 when it could not start the effect, and playingID also stays 0
	    // after an exception.
	    if(playingID == 0) {
	    	System.out.println("AudioTool playSound Error2");
	    }
    }

    public static synchronized void releaseSound() {
		if (m_sndPool != null) {
			m_sndPool.release();
			m_sndPool = null;
		}
	}

	
	// Starts the chained player when a player finishes
    class AudioCompletion implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Finds which slot finished by comparing player objects; a player held by no slot
			// leaves playerID1 at -1, and nothing is chained.
			int playerID1 = -1;
			for(int i = 0; i < MAX_BGM_SOUNDS; i++) {
				if (mp == m_sfxPlayer[i]) {
					playerID1 = i;
					break;
				}
			}
			if(playerID1 >= 0 && MAX_BGM_SOUNDS > playerID1) {
				int playerID2 = m_sfxNextPlayer[playerID1];
				if(playerID2 >= 0 && MAX_BGM_SOUNDS > playerID2) {
					// play still checks mute, null and loaded state, so a chained slot that was
					// emptied or is muted does not start.
					play(playerID2);
				}
			}
		}
    	
    }
    
    /**
     * Slot arrays are static, so a second instance stops and frees every existing player before
     * replacing the arrays. AudioCompletion is an inner class, so it can only be built here, from
     * an instance.
     */
    public AudioTool(Context context, Resources res) {
    	if(m_initialized) {
    		stopAll();
    		deallocAll();
    	}
    	m_context = context;
    	m_res = res;
    	m_sfxPlayer = new MediaPlayer[MAX_BGM_SOUNDS];
    	m_sfxIsLoaded = new boolean[MAX_BGM_SOUNDS];
    	m_sfxLoop = new boolean[MAX_BGM_SOUNDS];
    	m_sfxNextPlayer = new int[MAX_BGM_SOUNDS];
    	m_AudioCompletion = new AudioCompletion();
    	for(int i = 0; i < MAX_BGM_SOUNDS; i++) {
    		m_sfxPlayer[i] = null;
    		m_sfxIsLoaded[i] = false;
    		m_sfxLoop[i] = false;
    		m_sfxNextPlayer[i] = -1;
    	}
    	
    	initSounds(m_context);
    	
    	m_initialized = true;
    }
    
    /**
     * Returns the lowest empty slot, or -1 when all MAX_BGM_SOUNDS are taken. The slot stays empty
     * until setup fills it, so two calls with no setup between them return the same index.
     * m_sfxMaxNum grows to one past the highest index handed out.
     */
    public static synchronized int newID() {
    	int outID = -1;
        for (int i = 0; i < MAX_BGM_SOUNDS; i++) {
            if (m_sfxPlayer[i] == null) {
                outID = i;
                if (m_sfxMaxNum <= i) {
                    m_sfxMaxNum = i+1;
                }
                break;
            }
        }

        return outID;
    }

    public static synchronized void setup(int playerID, String resName, int loop) {
        if (0 <= playerID && MAX_BGM_SOUNDS > playerID) {
            // An already loaded slot is left alone; dispose it first to load a different asset
            // into it.
            if (!m_sfxIsLoaded[playerID]) {
            	
                if (m_sfxPlayer[playerID] != null) {
                    m_sfxPlayer[playerID].release();
                }
                m_sfxPlayer[playerID] = new MediaPlayer();
                AssetFileDescriptor afd = null;
                try {
            		// A missing asset leaves afd null; the new player then stays in the slot
            		// unprepared, with m_sfxIsLoaded false, so play ignores it.
            		afd = m_res.getAssets().openFd(resName);
                } catch(Exception ex) {
                }
                if(afd != null) {
                    try {
                    	m_sfxPlayer[playerID].setDataSource(afd.getFileDescriptor(), 
                    			afd.getStartOffset(), 
                    			afd.getLength());
                        // prepare runs synchronously, so the slot is ready to start as soon as
                        // setup returns.
                        m_sfxPlayer[playerID].prepare();
                        m_sfxIsLoaded[playerID] = true;
                        // The loop flag is only stored here and is applied in play; a fresh load
                        // also clears any chain from this slot.
                        m_sfxLoop[playerID] = (loop!=0);
                        m_sfxNextPlayer[playerID] = -1;
                        m_sfxPlayer[playerID].setOnCompletionListener(m_AudioCompletion);
                    } catch (Exception ex) {
                        // On a failed load the slot is emptied again, so newID can hand it out.
                        m_sfxPlayer[playerID].release();
                        m_sfxPlayer[playerID] = null;
                        m_sfxIsLoaded[playerID] = false;
                        m_sfxLoop[playerID] = false;
                    }
                    try {
                    	afd.close();
                    } catch (Exception ex) {
                    }
                }
                
                if (m_sfxPlayer[playerID] == null) {
                    System.out.println("Error AudioTool.setup " + playerID + " " + loop + " " + resName);
                }
            }
        }
    }
    
    public static synchronized void dispose(int playerID) {
        if (0 <= playerID && MAX_BGM_SOUNDS > playerID) {
            if (m_sfxPlayer[playerID] != null) {
                m_sfxPlayer[playerID].release();
                m_sfxPlayer[playerID] = null;
                m_sfxIsLoaded[playerID] = false;
                m_sfxNextPlayer[playerID] = -1;
            }
        }
    }

    public static synchronized void setVolume(int playerID, float vol) {
        if (0 <= playerID && MAX_BGM_SOUNDS > playerID) {
            if (m_sfxPlayer[playerID] != null) {
            	// The given volume is scaled by m_maxVolume: 0.5 with the default 1.0 stays 0.5.
            	// play later resets the player to m_sfxVolume without this scaling.
            	vol *= m_maxVolume;
            	m_sfxPlayer[playerID].setVolume(vol, vol);
            }
        }
    }

    public static synchronized void setNextPlayer(int playerID1, int playerID2) {
        if (0 <= playerID1 && MAX_BGM_SOUNDS > playerID1) {
            if (m_sfxPlayer[playerID1] != null) {
            	if(playerID2 >= 0 && MAX_BGM_SOUNDS > playerID2) {
	            	if (m_sfxPlayer[playerID2] != null) {
	            		// The link is stored only when both slots hold players; when playerID1
	            		// completes, the listener starts playerID2.
	            		m_sfxNextPlayer[playerID1] = playerID2;
	            	}
            	}
            }
        }
    }

    public static synchronized int isLoop(int playerID) {
        if (0 <= playerID && MAX_BGM_SOUNDS > playerID) {
            if (m_sfxPlayer[playerID] != null) {
            	// Reports the player's own looping state, which differs from m_sfxLoop after setup
            	// until play applies the flag.
            	return m_sfxPlayer[playerID].isLooping() ? 1 : 0;
            }
        }

        return 0;
    }

    public static synchronized void setLoop(int playerID, int sw) {
        if (0 <= playerID && MAX_BGM_SOUNDS > playerID) {
            if (m_sfxPlayer[playerID] != null) {
            	m_sfxLoop[playerID] = (sw != 0);
            	m_sfxPlayer[playerID].setLooping(sw != 0);
            }
        }
    }

    public static synchronized void play(int playerID) {
    	if (!m_mute) {
	        if (0 <= playerID && MAX_BGM_SOUNDS > playerID) {
	            if (m_sfxPlayer[playerID] != null && m_sfxIsLoaded[playerID]) {
	                // A slot already playing is neither restarted nor rewound; the looping flag
	                // and the shared m_sfxVolume are applied on each start.
	                if (!m_sfxPlayer[playerID].isPlaying()) {
	                	m_sfxPlayer[playerID].setLooping(m_sfxLoop[playerID]);
	                	m_sfxPlayer[playerID].setVolume(m_sfxVolume, m_sfxVolume);
	            		m_sfxPlayer[playerID].start();
	                }
	            }
	        }
    	}
    }

    public static synchronized void stop(int playerID) {
        if (0 <= playerID && MAX_BGM_SOUNDS > playerID) {
            if (m_sfxPlayer[playerID] != null && m_sfxIsLoaded[playerID]) {
                if (m_sfxPlayer[playerID].isPlaying() || m_playingMusic == playerID) {
                	// prepare after stop returns the player to the prepared state, so a later
                	// start is legal. A failed prepare is ignored. A slot paused by setMute is
                	// stopped too, and unmute no longer restarts it.
                	m_playingMusic = -1;
                	m_sfxPlayer[playerID].stop();
                	try {
						m_sfxPlayer[playerID].prepare();
					} catch (Exception e) {
					}
                }
            }
        }
    }
    
    public static synchronized void rewind(int playerID) {
        if (0 <= playerID && MAX_BGM_SOUNDS > playerID) {
            if (m_sfxPlayer[playerID] != null && m_sfxIsLoaded[playerID]) {
            	m_sfxPlayer[playerID].seekTo(0);
            }
        }
    }
    
    public static synchronized void pause(int playerID) {
        if (0 <= playerID && MAX_BGM_SOUNDS > playerID) {
            if (m_sfxPlayer[playerID] != null && m_sfxIsLoaded[playerID]) {
            	// Unlike the pause in setMute, this one is not recorded in m_playingMusic, so
            	// unmuting does not resume it.
            	m_sfxPlayer[playerID].pause();
            }
        }
    }

    public static synchronized int isPlaying(int playerID) {
        if (0 <= playerID && MAX_BGM_SOUNDS > playerID) {
            if (m_sfxPlayer[playerID] != null && m_sfxIsLoaded[playerID]) {
                if (m_sfxPlayer[playerID].isPlaying()) {
                    return 1;
                }
            }
        }

        return 0;
    }

    /**
     * Not synchronized itself: each stop takes the class lock separately, so another thread can
     * act between slots.
     */
    public static void stopAll() {
        for (int i=0; i<MAX_BGM_SOUNDS; i++) {
            stop(i);
        }
    }

    public static void deallocAll() {
        for (int i=0; i<MAX_BGM_SOUNDS; i++) {
            dispose(i);
        }
    }

    public static synchronized void setSndVolume(float vol) {
        m_sndVolume = vol;
    }
    
    public static synchronized void setSfxVolume(float vol) {
        // Changes of 0.00001 or less are ignored: from 1.0, a request for 0.999995 leaves every
        // player untouched.
        if (m_sfxVolume + 0.00001 < vol || m_sfxVolume - 0.00001 > vol) {
        	m_sfxVolume = vol; 
        	
        	for (int i = 0; i < MAX_BGM_SOUNDS; i++) {
	            if (m_sfxPlayer[i] != null) {
	                // Every existing player gets the new volume, whether loaded, playing or not.
	                m_sfxPlayer[i].setVolume(vol, vol);
	            }
        	}
        }
    }
    
    public static synchronized void setMute(boolean value) {
        if (value != m_mute) {
            m_mute = value; 
            
            if(m_mute) {
            	m_playingMusic = -1;
            	// Muting pauses every playing slot but remembers only the last: with slots 2 and 5
            	// playing, m_playingMusic ends at 5, and unmuting restarts only slot 5.
            	for (int i = 0; i < MAX_BGM_SOUNDS; i++) {
		            if (m_sfxPlayer[i] != null) {
		                if(m_sfxPlayer[i].isPlaying()) {
		                	m_playingMusic = i;
		                	m_sfxPlayer[i].pause();
		                }
		            }
            	}
            }
            else {
            	if(0 <= m_playingMusic && MAX_BGM_SOUNDS > m_playingMusic) {
            		if(m_sfxPlayer[m_playingMusic] != null) {
            			// start on a paused player continues from where it was paused.
            			m_sfxPlayer[m_playingMusic].start();
            		}
            	}
            	m_playingMusic = -1;
            }
        }
    }
	
	
    /**
     * Number of MediaPlayer slots; every slot index is checked against it.
     */
    public final static int MAX_BGM_SOUNDS = 15;
    
    public final static int MAX_SND_SOUNDS = 5;
    
    public static Context m_context = null;
    
    public static AudioManager m_audioManager;
    
    // Sound Stuff
	public static SoundPool m_sndPool = null;
	
	/**
	 * Maps an m_sndIDList index to the id SoundPool.load returned for it.
	 */
	public static HashMap<Integer, Integer> m_sndPoolMap;

    public static float m_sndVolume = 1.0f;
	
    public static MediaPlayer[] m_sfxPlayer = null;
    
    public static boolean[] m_sfxIsLoaded = null;
    
    public static boolean[] m_sfxLoop = null;
    
    /**
     * Per slot, the slot to start when it finishes, or -1 for none.
     */
    public static int[] m_sfxNextPlayer = null;
    
    public static float m_sfxVolume = 1.0f;
    
    /**
     * Scale applied only by setVolume.
     */
    public static float m_maxVolume = 1.0f;

    public static boolean m_initialized = false;
    
    public static int m_sfxMaxNum = 0;
    
    public static AudioCompletion m_AudioCompletion = null;
    
    public static boolean m_mute = false;
    
    /**
     * Slot paused by setMute and resumed on unmute, or -1 when there is none.
     */
    public static int m_playingMusic = -1;

    /**
     * An effect's index is its position in this list, so reordering entries changes which sound
     * each index plays.
     */
    public static int[] m_sndIDList = {R.raw.a_balloon_1,
			R.raw.a_balloon_2,
			R.raw.a_balloon_3,
			R.raw.a_hit_1,
			R.raw.a_hit_2,
			R.raw.a_hit_3,
			R.raw.a_hit_4,
			R.raw.a_hit_5,
			R.raw.a_relief,
			R.raw.a_scream_1,
			R.raw.a_scream_2,
			R.raw.a_scream_3,
			R.raw.a_scream_4,
			R.raw.a_scream_5,
			R.raw.a_surprise_1,
			R.raw.a_surprise_2,
			R.raw.a_surprise_3,
			R.raw.a_surprise_4,
			R.raw.backward,
			R.raw.balloon_pop,
    		R.raw.bomb_explosion,
    		R.raw.bomb_ignit,
    		R.raw.bomb_on,
    		R.raw.bonus,
    		R.raw.bonus_1,
    		R.raw.bonus_2,
    		R.raw.bonus_3,
    		R.raw.edit_attach,
    		R.raw.edit_balloon,
    		R.raw.edit_bomb,
    		R.raw.edit_generic,
    		R.raw.edit_wheel,
    		R.raw.erase,
    		R.raw.godzilab,
    		R.raw.menu_clic,
    		R.raw.menu_scroll,
    		R.raw.spiral,
    		R.raw.stamp,
    		R.raw.start_stop,
    		R.raw.tic,
    		R.raw.z_bal_pop,
    		R.raw.z_bal_pull1,
    		R.raw.z_bal_pull2,
    		R.raw.z_detached,
    		R.raw.z_rope_attach,
    		R.raw.z_snap1,
    		R.raw.z_splash1};
    
    public static Resources m_res = null;
}
