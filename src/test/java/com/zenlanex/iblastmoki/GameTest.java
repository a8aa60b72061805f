package com.zenlanex.iblastmoki;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game as the host does and reads what the engine stand-in was called with: it writes
 * a line to System.err for each call, kept here and echoed once the test is over.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest
{
	private final PrintStream m_stderr = System.err;
	private final ByteArrayOutputStream m_log = new ByteArrayOutputStream();
	protected ActivityController<iBlastMoki> m_controller;
	protected iBlastMoki m_game;

	@Before
	public void listen()
	{
		System.setErr(new PrintStream(m_log, true));
	}

	@After
	public void echo()
	{
		System.setErr(m_stderr);
		m_stderr.print(m_log);
	}

	protected iBlastMoki startGame()
	{
		m_controller = Robolectric.buildActivity(iBlastMoki.class).setup();
		m_game = m_controller.get();
		return m_game;
	}

	/** The lines written so far for calls of that name. */
	protected List<String> calls(String name)
	{
		shadowOf(Looper.getMainLooper()).idle();
		List<String> lines = new ArrayList<String>();
		for (String line : m_log.toString().split("\n"))
			if (line.split(" ")[0].equals(name))
				lines.add(line);
		return lines;
	}

	/** Calls a static method of iBlastMoki as the engine does through JNI. */
	protected static Object engine(String method, Object... args) throws Exception
	{
		for (Method m : iBlastMoki.class.getDeclaredMethods())
		{
			if (m.getName().equals(method) && m.getParameterCount() == args.length)
			{
				m.setAccessible(true);
				Object result = m.invoke(null, args);
				shadowOf(Looper.getMainLooper()).idle();
				return result;
			}
		}
		throw new NoSuchMethodException(method);
	}
}
