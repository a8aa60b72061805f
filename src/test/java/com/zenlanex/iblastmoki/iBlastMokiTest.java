/*
 * Drives the game activity through Robolectric's ActivityController and system shadows, and checks
 * what the engine is told. The checks cover lifecycle calls, renderer callbacks, touch pointers,
 * keys and accelerometer values, each read back from the logged native-call lines. There is no
 * shared setup here: each test starts the game itself before view() can find the AppGLSurfaceView
 * as the first child of the content frame.
 */
package com.zenlanex.iblastmoki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

public class iBlastMokiTest extends GameTest
{
	private AppGLSurfaceView view()
	{
		ViewGroup content = m_game.findViewById(android.R.id.content);
		return (AppGLSurfaceView)content.getChildAt(0);
	}

	@Test
	public void launchShowsTheGameViewFullScreen()
	{
		startGame();
		Window window = m_game.getWindow();
		int flags = window.getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue(view() instanceof AppGLSurfaceView);
		assertTrue(m_game.getApplication() instanceof iBlastMokiApplication);
		assertEquals(List.of("initActivity"), calls("initActivity"));
	}

	@Test
	public void pauseMutesTheMusicAndTheNextFocusResumes()
	{
		startGame();
		ShadowSensorManager sensors = shadowOf((SensorManager)m_game.getSystemService(Context.SENSOR_SERVICE));
		// An accelerometer is added before focus so the game finds one to register its listener
		// on.
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		m_controller.windowFocusChanged(true);
		assertEquals(1, calls("nativeResume").size());
		assertEquals(1, sensors.getListeners().size());

		// A pause is reported once, mutes AudioTool, and removes the sensor listener.
		m_controller.pause().stop();
		assertEquals(1, calls("nativePause").size());
		assertTrue(AudioTool.m_mute);
		assertTrue(sensors.getListeners().isEmpty());

		m_controller.windowFocusChanged(true);
		m_controller.windowFocusChanged(true);
		// Two focus gains after one pause resume only once: nativeResume goes from 1 to 2, not 3.
		assertEquals(2, calls("nativeResume").size());
		assertFalse(AudioTool.m_mute);

		m_controller.pause().stop().destroy();
		assertEquals(1, calls("nativeDoneActivity").size());
		// ShadowProcess records the kill instead of ending the test JVM.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void rendererInitsOnceThenResizesAndRenders() throws Exception
	{
		startGame();
		AppRenderer renderer = view().mRenderer;
		renderer.onSurfaceCreated(null, null);
		// Creating the surface twice must still init once, so nativeInit appears a single time.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 800, 480);
		renderer.onDrawFrame(null);
		// This polls up to 100 times, 20 ms apart (about 2 s), since nativeLoading may be logged
		// after onDrawFrame returns.
		for (int i = 0; i < 100 && calls("nativeLoading").isEmpty(); i++)
			Thread.sleep(20);

		assertEquals(List.of("nativeInit"), calls("nativeInit"));
		assertEquals(List.of("nativeLoadingStart"), calls("nativeLoadingStart"));
		assertEquals(List.of("nativeLoading"), calls("nativeLoading"));
		assertEquals(List.of("nativeResize 800 480"), calls("nativeResize"));
		assertEquals(List.of("nativeRender"), calls("nativeRender"));
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}

	/**
	 * Takes (x, y, pointer id) triples, three ints per pointer, so 6 ints make 2 pointers. The
	 * obtain arguments after the coordinates are metaState, buttonState, xPrecision, yPrecision,
	 * deviceId, edgeFlags, source and flags.
	 */
	private static MotionEvent touch(int action, int... xyIds)
	{
		int count = xyIds.length / 3;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++)
		{
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xyIds[3 * i];
			coords[i].y = xyIds[3 * i + 1];
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = xyIds[3 * i + 2];
		}
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchHandsEachPointerToTheEngine()
	{
		startGame();
		// Shifting 1 into the pointer-index bits marks the pointer at index 1 as the one going
		// down or up.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		m_game.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20, 3));
		view().onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 10, 20, 3, 30, 40, 7));
		view().onTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 21, 3, 31, 41, 7));
		view().onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 11, 21, 3, 31, 41, 7));
		view().onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 11, 21, 3));

		// Each line gives x, y, the pointer id and an action code: down 0, up 1, move 2, cancel 3.
		// Pointer down and up report only the indexed pointer (id 7), while move reports both
		// pointers.
		assertEquals(List.of("nativeOnTouchEvent 10 20 3 0", "nativeOnTouchEvent 30 40 7 0",
				"nativeOnTouchEvent 11 21 3 2", "nativeOnTouchEvent 31 41 7 2",
				"nativeOnTouchEvent 31 41 7 1", "nativeOnTouchEvent 11 21 3 3"),
				calls("nativeOnTouchEvent"));
	}

	private boolean press(int keyCode)
	{
		return m_game.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	@Test
	public void keysSetTheVolumeOpenTheExitDialogOrGoToTheEngine()
	{
		startGame();
		AudioManager audio = (AudioManager)m_game.getSystemService(Context.AUDIO_SERVICE);
		int volume = 5;
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		assertTrue(press(KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(press(KeyEvent.KEYCODE_VOLUME_DOWN));
		// Each volume key is handled and steps the music stream by one: 5 to 6, then back to 5.
		assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(press(KeyEvent.KEYCODE_MENU));
		// Any other key goes to the engine as its key code followed by 0.
		assertEquals(List.of("nativeOnKeyEvent " + KeyEvent.KEYCODE_MENU + " 0"), calls("nativeOnKeyEvent"));

		press(KeyEvent.KEYCODE_BACK);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit iBlast Moki", shadowOf(exit).getTitle().toString());
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(calls("nativeDoneActivity").isEmpty());
		// Cancel only closes the exit dialog and does not shut the engine down.
		assertFalse(exit.isShowing());

		press(KeyEvent.KEYCODE_BACK);
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(1, calls("nativeDoneActivity").size());
		// Confirming exits: nativeDoneActivity is logged once and the process kill is recorded.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void tiltIsRemappedForTheDisplayRotation()
	{
		startGame();
		SensorManager sensorManager = (SensorManager)m_game.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensorManager).addSensor(accelerometer);
		m_controller.windowFocusChanged(true);
		for (int rotation : new int[] {Surface.ROTATION_0, Surface.ROTATION_90, Surface.ROTATION_180, Surface.ROTATION_270})
		{
			// m_rotation is static and is set directly, so each display rotation is tested without
			// turning the display.
			iBlastMoki.m_rotation = rotation;
			shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(new float[] {1, 2, 3}).build());
		}

		// Each rotation turns (x, y) a further 90 degrees while z stays 3. Rotation 0 keeps (1,
		// 2), 90 gives (-y, x) = (-2, 1), 180 gives (-x, -y) = (-1, -2), and 270 gives (y, -x) =
		// (2, -1).
		assertEquals(List.of("nativeOnAccelerate 1 2 3", "nativeOnAccelerate -2 1 3",
				"nativeOnAccelerate -1 -2 3", "nativeOnAccelerate 2 -1 3"), calls("nativeOnAccelerate"));
	}
}
