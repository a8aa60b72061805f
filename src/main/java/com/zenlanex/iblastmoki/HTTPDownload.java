/*
 * Performs one blocking HTTP request at a time and hands the outcome to native code. A 200
 * response body is read fully into the shared m_data buffer and passed to nativeDidFinishLoading,
 * and 301 and 302 report success with no data. Any other status or exception goes to
 * nativeDidFailWithError with a short message. The entry points are static synchronized, so
 * concurrent downloads wait on the class lock.
 */
package com.zenlanex.iblastmoki;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

public class HTTPDownload{
	
	/**
	 * A GET with an empty body, which is sent with no body and no fixed length.
	 */
	public static synchronized int StartDownload(String urlAddress) {
		return StartDownloadURL(urlAddress, "GET", "application/x-www-form-urlencoded", "");
	}

	public static synchronized int StartDownloadURL(String urlAddress, String method, String contentType, String body) {
		int size = 0;
		m_urlAddr = urlAddress;
		m_method = method;
		m_contentType = contentType;
		m_body = body;
		// Clearing first keeps bytes from a previous request out of this result.
		m_data.clear();
	    try {
			URL url = new URL(m_urlAddr);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			if(conn != null) {
				m_connection = conn;
				// Ten seconds each for connecting and for waiting on a read.
				int timeoutConnection = 10000;
				conn.setConnectTimeout(timeoutConnection);
				conn.setReadTimeout(timeoutConnection);
				conn.setUseCaches(false);
				conn.setRequestMethod(m_method);
				conn.setRequestProperty("Content-Type",
						m_contentType);
				// A body is sent only when non-empty; getBytes uses the platform default charset,
				// and the fixed length is the byte count, not the character count.
				if(m_body != null && m_body.length() > 0) {
					byte[] bodyBytes = m_body.getBytes();
					conn.setDoOutput(true); 
					conn.setFixedLengthStreamingMode(bodyBytes.length);
					OutputStream out = conn.getOutputStream();
					out.write(bodyBytes);
				}
				int resCode = conn.getResponseCode();
				if(resCode == HttpURLConnection.HTTP_OK) {
					final int BUFFER_SIZE = 256;
					byte[] buffer = new byte[BUFFER_SIZE];
					InputStream in = new BufferedInputStream(conn.getInputStream());
					for( ;; ) {
						// read returns -1 at end of stream. size counts the bytes appended so far,
						// so an exception mid-body returns the partial count while the failure
						// callback fires.
						int count = in.read(buffer, 0/*offset*/, buffer.length);
						if(count < 0)
							break;
						m_data.append(buffer, 0, count);
						size += count;
			        }
					conn.disconnect();
					nativeDidFinishLoading(m_data.toByteArray(), m_data.length());
					return size;
				}
				else if(resCode == HttpURLConnection.HTTP_MOVED_TEMP || resCode == HttpURLConnection.HTTP_MOVED_PERM) {
					conn.disconnect();
					// A redirect status is reported as finished with a length of zero; the
					// one-byte array only gives native code a non-empty buffer.
					byte[] dummy = new byte[1];
					nativeDidFinishLoading(dummy, size);
					return size;
				}
				else {
					conn.disconnect();
					String noData = "StartDownload No Data!";
					nativeDidFailWithError(noData.getBytes(), noData.length());
					return size;
				}
			}
	    } catch (Exception ex) {
	    	if (m_connection != null)
	    		m_connection.disconnect();
	    }
		// Every exception ends up here and is reported through the failure callback.
		String err = "StartDownload Connection Error!";
		nativeDidFailWithError(err.getBytes(), err.length());
		return size;
	}
	
	public static boolean Cancel() {
		System.out.println("HTTPDownload.Cancel");
		return true;
	}
	
	private static native void nativeDidFinishLoading(byte[] data, int length);
	private static native void nativeDidFailWithError(byte[] errorData, int errorLength);
	
	static String m_urlAddr = "";
	static String m_method = "";
	static String m_contentType = "";
	static String m_body = "";
	static HttpURLConnection m_connection = null;
	
	public static boolean m_downloading = false;
	public static ByteArrayBuffer m_data = new ByteArrayBuffer(256);
}
