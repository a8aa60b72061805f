/*
 * Hosts a native game in a full-screen GL surface view and forwards lifecycle, key, touch and
 * accelerometer input to the library loaded in the static initializer. Static fields hold the
 * current activity, resources and context, which onCreate sets, so the static helpers rely on
 * onCreate having run. Helpers copy asset bytes, user files, the package version, the locale and
 * the player name into caller-supplied byte buffers, returning a byte count or a 1/0 status.
 * Dialog requests store their text in static fields and post showDialog to the view, and
 * onCreateDialog reads those fields when it builds each dialog by id. m_paused links pausing in
 * onPause and onStop with resuming when window focus is regained.
 */
package com.zenlanex.iblastmoki;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;
import com.openfeint.api.resource.User;
import com.openfeint.api.ui.Dashboard;
import com.tapjoy.TapjoyConnect;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Locale;

public class iBlastMoki extends Activity
{
	/**
	 * Holds ROTATION_90 until onCreate reads the display rotation; the sensor listener reads it on
	 * every event to remap axes.
	 */
	public static int m_rotation = Surface.ROTATION_90;
	private SensorManager mSensorManager;
	/**
	 * These three are assigned in onCreate, and the static helpers below read them.
	 */
	private static iBlastMoki m_activity = null;
	private static Resources m_res = null;
	private static Context m_context = null;
	private static AudioTool m_audioTool = null;
	/**
	 * True means native code is paused and audio is muted; onCreate starts it as true so the first
	 * focus gain performs the first resume.
	 */
	private static boolean m_paused = false;
	/**
	 * Set when Back opens the exit dialog; onDestroy reads it.
	 */
	private static boolean m_exit = false;
	/**
	 * Text placed into the rename box each time that dialog is shown; it is reset to empty after a
	 * name is accepted.
	 */
	private static String m_editName = "";

	/**
	 * Separate locks let asset reads and user-file I/O each run one at a time without blocking
	 * each other.
	 */
	private static Object assetFileLock = new Object ();
	private static Object userFileLock = new Object ();

	/**
	 * Opens the asset, takes available() as its length, and copies up to dataLength bytes into
	 * data when a buffer is given, returning that count. For example, a 300-byte asset with
	 * dataLength 256 copies and returns 256. A missing asset leaves ins null and returns 0. A null
	 * buffer or a zero dataLength only reports the length.
	 */
	private static int loadAssetFile(String fullName, byte [] data, int dataLength)
	{
		int fileLength = 0;
		boolean wasError = false;
		InputStream ins = null;

		synchronized (assetFileLock)
		{
			try
			{
				ins = m_res.getAssets().open(fullName);
			} catch (Exception e) {}

			if (ins != null)
			{
				try
				{
					fileLength = ins.available();
				} catch (Exception e) { wasError = true;}

				// A failure while querying the size reports the file as empty.
				if (wasError)
					fileLength = 0;
				else if (fileLength > 0 && data != null && dataLength > 0)
				{
					// Clamps to the buffer, so the caller's array is never written past
					// dataLength.
					if (fileLength > dataLength)
						fileLength = dataLength;

					try
					{
						ins.read(data, 0, fileLength);
					} catch (Exception e) { wasError = true;}

					if (wasError)
						fileLength = 0;
				}
				// Closed whether or not the read succeeded.
				try
				{
					ins.close();
				} catch (Exception e) {}
			}
		}
		return fileLength;
	}

	/**
	 * Passing a null buffer turns the loader into a size query.
	 */
	private static int getAssetFileLength(String fullName)
	{
		return loadAssetFile(fullName, null, 0);
	}

	/**
	 * MODE_PRIVATE opens the file private to the app and overwrites it. Returns 1 on success and
	 * 0 on any exception.
	 */
	private static int saveUserFile(String fullName, byte [] data, int dataLength)
	{
		boolean wasError = false;
		synchronized (userFileLock)
		{
			try (FileOutputStream fout = m_context.openFileOutput(fullName, Context.MODE_PRIVATE))
			{
				DataOutputStream dout = new DataOutputStream(fout);

				// Writes exactly the first dataLength bytes of data, with no length header, so the
				// reader must know the size in advance.
				dout.write(data, 0, dataLength);
				dout.flush();
				dout.close();
				fout.flush();
				fout.close();
			} catch (Exception e) { wasError = true;}
		}

		return wasError ? 0 : 1;
	}

	/**
	 * Fills exactly dataLength bytes with readFully, so a file shorter than that raises
	 * EOFException and yields 0, as a missing file does. It returns 1 on success, not a byte
	 * count.
	 */
	private static int loadUserFile(String fullName, byte [] data, int dataLength)
	{
		boolean wasError = false;
		synchronized (userFileLock)
		{
			try (FileInputStream fin = m_context.openFileInput(fullName))
			{
				if (fin != null)
				{
					DataInputStream din = new DataInputStream(fin);
					din.readFully(data, 0, dataLength);
					din.close();
				}
			} catch (Exception e) { wasError = true;}
		}

		return wasError ? 0 : 1;
	}

	/**
	 * Bodies come from the iblastmoki library; the static ones take no instance, and the rest
	 * receive this activity.
	 */
	private static native void nativeInitActivity();
	private static native int nativePause();
	private static native void nativeResume();
	private static native void nativeDoneActivity();
	private native void initActivity();
	private native void nativeEditName(String name);
	private native void nativeOnAccelerate(double x, double y, double z);
	private native void nativeSetRatediBlastMoki();
	private native void nativeSetRatedLevel(int key, int rate);

	/**
	 * Does nothing before onCreate sets m_activity; ACTION_VIEW lets the system choose the app
	 * that opens the URI.
	 */
	private static void openWebURL(String url)
	{
		if (m_activity != null)
		{
			Uri uriUrl = Uri.parse(url);
			Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
			m_activity.startActivity(launchBrowser);
		}
	}

	private void openWebEdHelpInternal()
	{
		Intent edHelp = new Intent(this, EdHelpActivity.class);
		startActivity(edHelp);
	}

	/**
	 * Static entry point that reaches the instance method through the stored activity.
	 */
	private static void openWebEdHelp()
	{
		m_activity.openWebEdHelpInternal();
	}

	/**
	 * Shared by the info dialog and the rate-app dialog, so the most recent request sets the text
	 * both will read.
	 */
	private static String m_alertTitle = "";
	private static String m_alertMsg = "";

	/**
	 * Stores the text first, then posts showDialog to the view, so the dialog is created on the UI
	 * thread even when the caller runs on another thread.
	 */
	private static void openAlertDialog(String title, String msg)
	{
		m_alertTitle = title;
		m_alertMsg = msg;

		m_activity.mView.post(new Runnable() {
			public void run () {
				m_activity.showDialog(DIALOG_INFO);
			}
		});
	}

	private static String m_strButton1 = "";
	private static String m_strButton2 = "";
	/**
	 * Title and message are fixed here, and the caller supplies only the two button labels.
	 */
	private static void openRatingiBlastMokiDialog(String strButton1, String strButton2)
	{
		m_alertTitle = "Do you love iBlast Moki?";
		m_alertMsg = "If you like the latest update and want more free updates please rate it 5 stars in the market. If you have some cool ideas for the next update, please add them to your review!";
		m_strButton1 = strButton1;
		m_strButton2 = strButton2;
		m_activity.mView.post(new Runnable() {
			public void run () {
				m_activity.showDialog(DIALOG_RATE_APP);
			}
		});
	}

	/**
	 * Level index handed back to native code together with the chosen rating.
	 */
	private static int m_levelKey = 0;
	private static void openRatingLevelDialog(int index)
	{
		m_levelKey = index;
		m_activity.mView.post(new Runnable() {
			public void run () {
				m_activity.showDialog(DIALOG_RATE_LEVEL);
			}
		});
	}

	/**
	 * Copies the package versionName into data and adds a 0 terminator when there is room. For
	 * example, "1.2.3" with dataLength 16 copies 5 bytes, sets data[5] to 0 and returns 5. With
	 * dataLength 3 it copies "1.2", adds no terminator and returns 3. Any exception returns 0.
	 */
	private static int loadPKGVersion(byte [] data, int dataLength)
	{
		int result = 0;
		PackageManager pkgManager = m_context.getPackageManager();
		String pkgName = m_context.getPackageName();
		boolean wasError = false;

		try
		{
			PackageInfo pkgInfo = pkgManager.getPackageInfo(pkgName, 0);
			result = pkgInfo.versionName.length();
			if (dataLength < result)
				result = dataLength;

			byte[] strBytes = pkgInfo.versionName.getBytes();
			if (data != null && result > 0)
			{
				for (int i = 0; i < result; i++)
					data[i] = strBytes[i];

				// The terminator is written only when the buffer has a spare byte, so a truncated
				// result is not 0-terminated.
				if (dataLength > result)
					data[result] = 0;
			}
		} catch (Exception e) {wasError = true;}

		return wasError ? 0 : result;
	}

	/**
	 * Same copy-and-terminate scheme as loadPKGVersion, applied to the lowercased default language
	 * code; for example, "en" returns 2.
	 */
	private static int loadLocale(byte [] data, int dataLength)
	{
		int result = 0;
		String curLocale = Locale.getDefault().getLanguage().toLowerCase();
		boolean wasError = false;
		try
		{
			result = curLocale.length();
			if (dataLength < result)
				result = dataLength;

			byte[] strBytes = curLocale.getBytes();
			if (data != null && result > 0)
			{
				for (int i = 0; i < result; i++)
					data[i] = strBytes[i];

				if (dataLength > result)
					data[result] = 0;
			}
		} catch (Exception e) {wasError = true;}

		return wasError ? 0 : result;
	}

	/**
	 * Returns 0 when OpenFeint has no current user. Otherwise the name is measured in bytes of the
	 * default charset, so a multi-byte character counts once for each of its bytes.
	 */
	private static int loadUserName(byte [] data, int dataLength)
	{
		User u = OpenFeint.getCurrentUser();
		if (u == null)
			return 0;

		String strName = u.name;

		int result = 0;
		boolean wasError = false;
		try
		{
			byte[] strBytes = strName.getBytes();
			result = strBytes.length;
			if (dataLength < result)
				result = dataLength;

			if (data != null && result > 0)
			{
				for (int i = 0; i < result; i++)
					data[i] = strBytes[i];

				if (dataLength > result)
					data[result] = 0;
			}
		} catch (Exception e) {wasError = true;}

		return wasError ? 0 : result;
	}

	/**
	 * Presets the text that the rename dialog's onShow listener will put into the edit box.
	 */
	private static void renameLevel(String levelName)
	{
		m_editName = levelName;
		m_activity.mView.post(new Runnable() {
			public void run () {
				m_activity.showDialog(DIALOG_EDIT_NAME);
			}
		});
	}

	private static void openAchievements()
	{
		Dashboard.openAchievements();
	}

	private static void openLeaderboards()
	{
		Dashboard.openLeaderboards();
	}

	private static void openDashboard()
	{
		Dashboard.open();
	}

	/**
	 * Success is ignored, and a failure shows the library's message in a short toast.
	 */
	private static void unlockAchievement(String achievementID)
	{
		new Achievement(achievementID).unlock(new Achievement.UnlockCB()
		{
			public void onSuccess(boolean newUnlock)
			{

			}

			public void onFailure(String exceptionMessage)
			{
				Toast.makeText(m_activity, "Error (" + exceptionMessage + ") unlocking achievement.", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Submits the value to the leaderboard with that id; only a failure is reported to the user.
	 */
	private static void submitLeaderboard(String leaderboardID, int scoreValue)
	{
		Score s = new Score(scoreValue, null);
		Leaderboard l = new Leaderboard(leaderboardID);
		s.submitTo(l, new Score.SubmitToCB()
		{
			public void onSuccess(boolean newHighScore)
			{

			}

			public void onFailure(String exceptionMessage)
			{
				Toast.makeText(m_activity, "Error (" + exceptionMessage + ") posting score.", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Replaces the cached list in iBlastMokiApplication only when the download is non-empty, so a
	 * null or empty result leaves the old cache as it was. Each entry is printed to standard
	 * output.
	 */
	private static void achievementsDownloaded(List<Achievement> achievements)
	{
		if (achievements == null || achievements.size() == 0)
		{
			System.out.println("No Achievements.");
		}
		else
		{
			iBlastMokiApplication.achievements = achievements;
			for (int i = 0; i < achievements.size(); i++)
			{
				Achievement achievement = achievements.get(i);
				System.out.println(achievement.resourceID() + ", " + achievement.title + ", " + achievement.isUnlocked + ", " + achievement.unlockDate);
			}
		}
	}

	/**
	 * On failure it replays the cached list through the same path, so with no cache it only prints
	 * "No Achievements.".
	 */
	private static void downloadAchievements()
	{
		Achievement.list(new Achievement.ListCB()
		{
			public void onSuccess(List<Achievement> achievements)
			{
				achievementsDownloaded(achievements);
			}

			public void onFailure(String exceptionMessage)
			{
				Toast.makeText(m_activity, "Error (" + exceptionMessage + ").  Using cached data.", Toast.LENGTH_SHORT).show();
				achievementsDownloaded(iBlastMokiApplication.achievements);
			}
		});
	}

	/**
	 * Ids passed to showDialog and matched in onCreateDialog; any other id makes onCreateDialog
	 * return null.
	 */
	static final int DIALOG_EXIT_FORCE = 0;
	static final int DIALOG_EXIT_NORMAL = 1;
	static final int DIALOG_EDIT_NAME = 2;
	static final int DIALOG_INFO = 3;
	static final int DIALOG_RATE_APP = 4;
	static final int DIALOG_RATE_LEVEL = 5;

	/**
	 * GL surface that receives touch and key input, pause and resume calls, and the posted dialog
	 * requests.
	 */
	private AppGLSurfaceView mView;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Statics outlive the activity instance, so each creation resets them.
		m_activity = this;
		m_res = getResources();
		m_context = getApplicationContext();
		m_paused = true;
		m_exit = false;
		m_editName = "";

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// The rotation is read only here, so the sensor remapping keeps this value until the
		// activity is created again.
		m_rotation = display.getRotation();

		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// When a score's blob arrives, it closes the dashboard and shows the blob, decoded as
		// UTF-8, in a toast.
		Score.setBlobDownloadedDelegate(new Score.BlobDownloadedDelegate()
				{
					public void blobDownloadedForScore(Score score)
					{
						Dashboard.close();
						String str;
						try
						{
							str = new String(score.blob, "UTF-8");
						} catch (UnsupportedEncodingException uee) {
							str = "decode error";
						}
						Toast.makeText(iBlastMoki.this, str, Toast.LENGTH_SHORT).show();
					}
				});

		m_audioTool = new AudioTool(m_context, m_res);
		// Get an instance of the SensorManager
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		TapjoyConnect.requestTapjoyConnect(getApplicationContext(), "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");
		mView = new AppGLSurfaceView(this);
        setContentView(mView);

		// Native initialisation runs last, after the statics, audio, sensor manager and view
		// exist.
		initActivity();
	}

	/**
	 * Returns false when no installer is recorded; otherwise it compares the installer's package
	 * name with a fixed value.
	 */
	private boolean InstalledFromMarketEasy()
	{
		String pname = getPackageName();
		PackageManager pm = getPackageManager();
		String installPM = pm.getInstallerPackageName(pname);

		if (installPM == null)
			return false;

		return installPM.equals("com.google.android.feedback");
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		mView.onPause();
		nativePause();
		AudioTool.setMute(true);
		m_paused = true;
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		mView.onResume();
	}

	@Override
	protected void onStop()
	{
		// Unregister the listener
		mSensorManager.unregisterListener(mEventListener);
		super.onStop();

		if (! m_paused)
		{
			nativePause();
			AudioTool.setMute(true);
			m_paused = true;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if (m_paused && ! m_exit)
			m_paused = false;

		nativeDoneActivity();

		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus && m_paused) 
		{
			// Register the listener for the accelerometer sensor
			mSensorManager.registerListener(mEventListener,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);

			nativeResume();
			AudioTool.setMute(false);
			m_paused = false;
		}
	}

	public boolean onTouchEvent(final MotionEvent event)
	{
		super.onTouchEvent(event);
		return mView.onTouchEvent(event);
	}

	/**
	 * Volume keys change the music stream and show the volume UI, Back sets m_exit and asks for
	 * confirmation, and every other key goes to the view, whose result is returned.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = true;
		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

		switch (keyCode)
		{
			case KeyEvent.KEYCODE_VOLUME_UP:
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
				break;
			case KeyEvent.KEYCODE_BACK:
				m_exit = true;
				showDialog(DIALOG_EXIT_NORMAL);
				break;
			default:
				result = mView.onKeyDown(keyCode, event);
				break;
		}
		return result;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Kills the process after 5 seconds; the tick interval equals the total time, so onTick does
	 * no work.
	 */
	private void exitCountDown()
	{
		new CountDownTimer(5000, 5000)
		{
			@Override 
			public void onTick(long millisUntilFinished) { } 
			@Override 
			public void onFinish() { android.os.Process.killProcess(android.os.Process.myPid()); } 
		}.start(); 
	}

	private String resMsg;

	/**
	 * Builds the dialog for the given id. Activity keeps the dialog it returns and reuses it for
	 * later showDialog calls with the same id, so text that changes between showings must be
	 * reapplied in onShow.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		AlertDialog alertDialog = null;

		// Pressing OK or cancelling ends the whole process.
		if (DIALOG_EXIT_FORCE == id)
		{
			alertDialog = new AlertDialog.Builder(this)
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle("INFO")
				.setMessage(resMsg)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
   						@Override public void onCancel(DialogInterface d) {
   							android.os.Process.killProcess(android.os.Process.myPid());
					}})
				.create();
		}
		else if (DIALOG_EXIT_NORMAL == id)
		{
			alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setIcon(R.drawable.alert_dialog_icon);
			alertDialog.setTitle("Exit iBlast Moki");
			alertDialog.setMessage("Do you really want to exit the application iBlast Moki?");

			// Tears down native state before killing the process.
			alertDialog.setButton("Yes", new DialogInterface.OnClickListener()
			{
                public void onClick(DialogInterface dialog, int which)
                {
					nativeDoneActivity();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });

			alertDialog.setButton2("No", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{

				}
			});

			alertDialog.show();
		}
		else if (DIALOG_EDIT_NAME == id)
		{
			// Inflated once each time the dialog is created; every listener below finds the edit
			// box through this view.
			final View textEntryView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_text_entry, null);

			alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setIcon(R.drawable.alert_dialog_icon);
			alertDialog.setTitle(R.string.alert_dialog_name);
			alertDialog.setView(textEntryView);

			alertDialog.setButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					EditText textBox = textEntryView.findViewById(R.id.name_edit);

					// Empty input is ignored, so the dialog closes without calling native code.
					if (textBox != null && textBox.length() > 0)
					{
						String s = textBox.getText().toString();
						m_editName = s;
						nativeEditName(s);
						textBox.setText("");
						m_editName = "";
					}
				}
			});

			alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					EditText textBox = textEntryView.findViewById(R.id.name_edit);
					if (textBox != null)
						textBox.setText("");
				}
			});

			alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface d)
				{
					EditText textBox = textEntryView.findViewById(R.id.name_edit);
					if (textBox != null)
						textBox.setText("");
				}
			});

			alertDialog.setOnShowListener(new DialogInterface.OnShowListener()
			{
				@Override
				public void onShow(DialogInterface dialog)
				{
					// Runs on every showing, so a reused dialog shows the name most recently
					// passed to renameLevel.
					EditText textBox = textEntryView.findViewById(R.id.name_edit);
					if (textBox != null)
						textBox.setText(m_editName);
				}
			});

			alertDialog.show();
		}
		else if (DIALOG_INFO == id)
		{
			alertDialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(m_alertTitle)
					.setMessage(m_alertMsg)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override public void onCancel(DialogInterface d) {
						}})

					.create();

			// The reused dialog keeps the title and message from its creation, so this copies the
			// current static text each time it is shown.
			alertDialog.setOnShowListener(new DialogInterface.OnShowListener()
			{
				@Override
				public void onShow(DialogInterface dialog)
				{
					AlertDialog ad = (AlertDialog)dialog;
					ad.setTitle(m_alertTitle);
					ad.setMessage(m_alertMsg);
				}
			});
			alertDialog.show();
		}
		else if (DIALOG_RATE_APP == id)
		{
			alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setIcon(R.drawable.alert_dialog_icon);
			alertDialog.setTitle(m_alertTitle);
			alertDialog.setMessage(m_alertMsg);

			alertDialog.setButton(m_strButton1, new DialogInterface.OnClickListener()
			{
                public void onClick(DialogInterface dialog, int which)
                {
					// Marks the app as rated on the native side before opening the store page.
					nativeSetRatediBlastMoki();
					openWebURL("http://market.android.com/details?id=com.zenlanex.iblastmoki");
                }
            });

			alertDialog.setButton2(m_strButton2, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{

				}
			});

			alertDialog.show();
		}
		else if (DIALOG_RATE_LEVEL == id)
		{
			final CharSequence[] select_dialog_items =
				{"Five stars - Highest", "Four stars", "Three stars", "Two stars", "One star - Lowest"};

			alertDialog = new AlertDialog.Builder(this)
				.setTitle("Rating")
				.setItems(select_dialog_items, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Items are listed from highest to lowest, so index 0 gives 5 stars and
						// index 4 gives 1 star.
						int rated = 5 - which;
						nativeSetRatedLevel(m_levelKey, rated);
					}
				}).create();
			alertDialog.show();
		}

		return alertDialog;
    }

	/**
	 * Remaps accelerometer axes to the screen orientation stored in m_rotation and forwards the
	 * result to native code. For example, at ROTATION_90 device values (1, 2, z) arrive as (-2, 1,
	 * z); z is never changed.
	 */
	private final SensorEventListener mEventListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (Sensor.TYPE_ACCELEROMETER == event.sensor.getType())
			{
				// Remap the axes to match the display rotation
				switch (iBlastMoki.m_rotation)
				{
				case Surface.ROTATION_0:
					nativeOnAccelerate(event.values[0], event.values[1], event.values[2]);
					break;
				case Surface.ROTATION_90:
					nativeOnAccelerate(-event.values[1], event.values[0], event.values[2]);
					break;
				case Surface.ROTATION_180:
					nativeOnAccelerate(-event.values[0], -event.values[1], event.values[2]);
					break;
				case Surface.ROTATION_270:
					nativeOnAccelerate(event.values[1], -event.values[0], event.values[2]);
					break;
				// Any rotation value not listed passes the raw axes through, as ROTATION_0 does.
				default:
					nativeOnAccelerate(event.values[0], event.values[1], event.values[2]);
					break;
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	static
	{
		// Runs when the class is initialised, so the native methods are bound before any of them
		// can be called.
		System.loadLibrary("iblastmoki");
	}
}
