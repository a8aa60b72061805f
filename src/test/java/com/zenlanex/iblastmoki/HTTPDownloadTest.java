/*
 * Runs a JDK HttpServer on a free loopback port and drives HTTPDownload's static calls against it.
 * It checks the byte count returned, the buffered data, and the finish or failure lines logged for
 * the engine. Three paths serve a fixed page, an echo of the method, content type and body, and a
 * 404. A closed port covers refused connections, and a port that accepts but never answers covers
 * timeouts.
 */
package com.zenlanex.iblastmoki;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HTTPDownloadTest extends GameTest
{
	private HttpServer m_server;
	private String m_url;

	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException
	{
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	@Before
	public void startServer() throws IOException
	{
		startGame();
		// Port 0 asks the system for any free port, and a backlog of 0 uses the system default.
		// The real port is read back into m_url after start.
		m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		m_server.createContext("/level", exchange -> answer(exchange, 200, "moki level".getBytes()));
		m_server.createContext("/echo", exchange -> answer(exchange, 200,
				(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " "
				+ new String(exchange.getRequestBody().readAllBytes())).getBytes()));
		m_server.createContext("/missing", exchange -> answer(exchange, 404, new byte[0]));
		m_server.start();
		m_url = "http://127.0.0.1:" + m_server.getAddress().getPort();
	}

	@After
	public void stopServer()
	{
		m_server.stop(0);
	}

	@Test
	public void aGetHandsThePageToTheEngine()
	{
		// The returned count is the body length, 10 for "moki level", and the engine gets the same
		// bytes.
		assertEquals(10, HTTPDownload.StartDownload(m_url + "/level"));
		assertArrayEquals("moki level".getBytes(), HTTPDownload.m_data.toByteArray());
		assertEquals(List.of("nativeDidFinishLoading 10 moki level"), calls("nativeDidFinishLoading"));
		assertTrue(HTTPDownload.Cancel());
	}

	@Test
	public void aPostSendsItsBody()
	{
		// The echoed "POST text/plain score=42" is 4 + 1 + 10 + 1 + 8 = 24 bytes.
		assertEquals(24, HTTPDownload.StartDownloadURL(m_url + "/echo", "POST", "text/plain", "score=42"));
		assertEquals(List.of("nativeDidFinishLoading 24 POST text/plain score=42"), calls("nativeDidFinishLoading"));
	}

	@Test
	public void aMissingPageOrARefusedConnectionFails() throws IOException
	{
		// Binding to a free port and closing it at once leaves a port number nothing listens on,
		// so the connection is refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		assertEquals(0, HTTPDownload.StartDownload(m_url + "/missing"));
		assertEquals(0, HTTPDownload.StartDownload("http://127.0.0.1:" + closed.getLocalPort() + "/level"));
		// The 404 and the refused connection log different failures, and neither reaches
		// nativeDidFinishLoading.
		assertEquals(List.of("nativeDidFailWithError 22 StartDownload No Data!",
				"nativeDidFailWithError 31 StartDownload Connection Error!"), calls("nativeDidFailWithError"));
		assertEquals(List.of(), calls("nativeDidFinishLoading"));
	}

	@Test
	public void aServerThatNeverAnswersTimesOut() throws Exception
	{
		// The socket is bound but nothing ever reads from it, so the request connects and then
		// waits for an answer that never comes.
		try (ServerSocket silent = new ServerSocket(0))
		{
			FutureTask<Integer> download = new FutureTask<Integer>(
					() -> HTTPDownload.StartDownload("http://127.0.0.1:" + silent.getLocalPort() + "/level"));
			new Thread(download).start();
			// The download runs on its own thread so the wait can be bounded. The test passes only
			// if it gives 0 within 20 seconds.
			assertEquals(0, (int)download.get(20, TimeUnit.SECONDS));
		}
		// A timed-out request is logged the same way as a refused connection.
		assertEquals(List.of("nativeDidFailWithError 31 StartDownload Connection Error!"), calls("nativeDidFailWithError"));
	}
}
