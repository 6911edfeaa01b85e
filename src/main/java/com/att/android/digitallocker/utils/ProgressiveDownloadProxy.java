/*
 * Runs a loopback-only HTTP relay. A background thread accepts one local client at a time and
 * reads only the request line. It treats the request path, minus its leading slash, as an absolute
 * URL, fetches that URL with an Apache HttpClient, and writes the upstream status line, headers
 * and body back to the client. Call init() before startProxy(), because run() uses the server
 * socket that init() binds, and getProxyPort() reports the real port only after init(). The
 * volatile running flag is shared by the accept loop and the streaming loop, and the nested
 * classes let the client accept status lines that begin with "ICY".
 */
package com.att.android.digitallocker.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseFactory;
import org.apache.http.ParseException;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.OperatedClientConnection;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.DefaultClientConnection;
import org.apache.http.impl.conn.DefaultClientConnectionOperator;
import org.apache.http.impl.conn.DefaultResponseParser;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.io.HttpMessageParser;
import org.apache.http.io.SessionInputBuffer;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicLineParser;
import org.apache.http.message.ParserCursor;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.CharArrayBuffer;

public class ProgressiveDownloadProxy implements Runnable {
	
	private static final String TAG = "DigitalLocker.ProgressiveDownloadProxy";
	/**
	 * 51,200 bytes; each read of the upstream body fills at most this much before it is written to
	 * the client.
	 */
	private final int STREAM_CHUNK_SIZE = 1024 * 50; // Max amount of data to get per stream request
	private ServerSocket proxySocket;
	private Thread proxyThread;
	private int proxyPort = 0;
	/**
	 * Volatile because stopProxy() writes it on the caller's thread while run() reads it on the
	 * proxy thread; nothing sets it back to true after it is cleared.
	 */
	private volatile boolean proxyIsRunning;
	
	public ProgressiveDownloadProxy() {
		proxyIsRunning = true;
	}
	
	public void init() {
		try {
            proxySocket = new ServerSocket(proxyPort, 0 /* default backlog length */, InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 })); // Local host only
            // The 8-second accept timeout makes accept() return periodically, so run() can recheck
            // the running flag instead of blocking forever.
            proxySocket.setSoTimeout(8000);
            // Replaces the requested 0 with the port actually assigned; getProxyPort() returns
            // this value.
            proxyPort = proxySocket.getLocalPort();
            Log.d(TAG, "Proxying on port " + proxyPort);
        } catch (UnknownHostException e) {
            Log.e(TAG, "Error obtaining a local port", e);
        } catch (IOException e) {
            Log.e(TAG, "Error initializing proxy", e);
        }
	}
	
	public void startProxy() {
		proxyThread = new Thread(this);
		proxyThread.start();
	}
	
	public void stopProxy() {
		// Only clears the flag. run() notices it once the current accept() returns or times out,
		// and a stream in progress stops before its next read.
		if (proxyIsRunning) {
			proxyIsRunning = false;
		}
	}
	
	public void run() {
		while (proxyIsRunning) {
	       	try {
	       		// A timeout throws SocketTimeoutException, which is ignored so the loop simply
	       		// rechecks the flag.
	       		Socket client = proxySocket.accept();
	       		if (client != null) {
	       			try {
	       				Log.d(TAG, "Client connection established");
	       				HttpRequest request = readClientRequest(client);
	       				if (request != null) {
	       					processRequest(request, client);
	       				}
	       			} finally {
	       				// The client socket is closed even if processing throws; processRequest()
	       				// may already have closed it.
	       				client.close();
	       			}
	       		}
	       	} catch (SocketTimeoutException e) {
	   		} catch (IOException e) {
	            Log.e(TAG, "Error establishing client connection", e);;
	        }
		}
		try {
			// The server socket is released only after the loop exits.
			proxySocket.close();
		} catch (IOException e) {
			Log.e(TAG, "Error closing proxy socket", e);
		}
    }
	
	private HttpRequest readClientRequest(Socket clientSocket) {
		HttpRequest request = null;
		try {
			InputStream input = clientSocket.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(input));
			while (true) {
				// Only the first line, e.g. "GET /<url> HTTP/1.1", is read; headers and any body
				// are ignored.
				String firstLine = reader.readLine();
				// A null line means the client closed without sending anything, so null is
				// returned and run() skips processing.
				if (firstLine == null) {
					break;
				} else {
					// Create a new request
					StringTokenizer tokenizer = new StringTokenizer(firstLine);
		            String method = tokenizer.nextToken();
		            // Drops the leading slash, so "/<url>" becomes "<url>". A line with fewer than
		            // two tokens makes nextToken() throw NoSuchElementException, which this catch
		            // does not handle.
		            String realUri = tokenizer.nextToken().substring(1);
		            request = new BasicHttpRequest(method, realUri);
		            break;
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "Error parsing request", e);
		}
		return request;
	}
	
	private HttpResponse download(String url) {
		Log.d(TAG, "URL to be proxied: " + url);
		// Prepare a default HTTP client manager for parameter retrieval
		DefaultHttpClient dummyClient = new DefaultHttpClient();
		
		// Create the scheme registry for handling http and https downloads
		SchemeRegistry registry = new SchemeRegistry();
	    registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));	// Add support for SSL
	    registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	    // This manager gives its connections ProxyLineParser, so upstream status lines starting
	    // with "ICY" parse instead of failing.
	    SingleClientConnManager connManager = new ClientConnManager(dummyClient.getParams(), registry);
	    
	    // Create the HTTP client and request
		DefaultHttpClient http = new DefaultHttpClient(connManager, dummyClient.getParams());
		HttpGet request = new HttpGet(url);
	    
		// Begin the download
		HttpResponse httpResponse = null;
		// If execute throws, null is returned; processRequest() then writes nothing, and run()
		// closes the client.
		try {
			Log.d(TAG, "Begin download from UCM");
			// NOTE: a new connection is created here!
			httpResponse = http.execute(request);
			Log.d(TAG, "End download from UCM");
		} catch (ClientProtocolException e) {
			Log.e(TAG, "An error occurred while downloading", e);
		} catch (IOException e) {
			Log.e(TAG, "An error occurred while downloading", e);
		}
		return httpResponse;
	}
	
	private void processRequest(HttpRequest request, Socket clientSocket) throws IllegalStateException, IOException {
		String url = request.getRequestLine().getUri();
		HttpResponse realResponse = download(url);
		if (realResponse != null) {
			// The body stream is opened before the reply is built and stays open until the finally
			// block below.
			InputStream data = realResponse.getEntity().getContent();
			
			StatusLine line = realResponse.getStatusLine();
			// Copies the upstream status line and every header unchanged into a fresh response
			// that is used only to build the reply text.
			HttpResponse response = new BasicHttpResponse(line);
			response.setHeaders(realResponse.getAllHeaders());

			// Reply to the client
			StringBuilder httpString = new StringBuilder();
			// Writes raw HTTP: the status line, then "Name: value" lines, each ending in CRLF,
			// then an empty CRLF line that ends the header block.
			httpString.append(response.getStatusLine().toString()).append("\r\n");
			for (Header h : response.getAllHeaders()) {
				httpString.append(h.getName()).append(": ").append(h.getValue()).append("\r\n");
			}
			httpString.append("\r\n");

			try {
				// getBytes() encodes the header text with the platform default charset.
				byte[] buffer = httpString.toString().getBytes();
				clientSocket.getOutputStream().write(buffer, 0, buffer.length);
				
				// Begin streaming
				int readBytes = -1;
				buffer = new byte[STREAM_CHUNK_SIZE];
				// The flag is checked before each read, so the loop ends at end of stream (-1) or
				// at the next chunk after stopProxy().
				while (proxyIsRunning && (readBytes = data.read(buffer, 0, STREAM_CHUNK_SIZE)) != -1) {
					clientSocket.getOutputStream().write(buffer, 0, readBytes);
				}
			} catch (Exception e) {
				Log.e("An error occurred while streaming", e.getMessage(), e);
			} finally {
				// Interruption occurred or end of streaming reached.  Finish up
				if (data != null) {
		    		data.close();
		    	}
				// The client socket is closed here as well as in run()'s finally block.
				clientSocket.close();
			}
		}
	}
	
	public int getProxyPort() {
		return proxyPort;
	}

	/**
	 * Extends the standard status-line parser so that a protocol token of "ICY" is recognised and
	 * treated as version 1.0.
	 */
	private class ProxyLineParser extends BasicLineParser {
		@Override
		public boolean hasProtocolVersion(CharArrayBuffer buffer,
				ParserCursor cursor) {
			// The ICY check runs only when the standard HTTP version check fails.
			return super.hasProtocolVersion(buffer, cursor) ? true : isProtocolVersion(buffer, cursor);
		}
		
		protected boolean isProtocolVersion(final CharArrayBuffer buffer, ParserCursor cursor) {
			final int superFound = cursor.getPos();
			final String proto = "ICY";
			final int protolength = proto.length();

			int index = superFound;
			boolean found = false;
			if (buffer.length() >= protolength) { // long enough for "ICY"?
				// A negative position checks the last three characters. Position 0 first skips
				// whitespace, e.g. "  ICY 200 OK" moves index to 2 and substring(2,5) is "ICY".
				// Any other position is checked as given.
				if (superFound < 0) {
					// no position given, check the end of the buffer
					index = buffer.length() - protolength;
				} else if (superFound == 0) {
					// beginning of line, skip leading whitespace
					while (index < buffer.length() && HTTP.isWhitespace(buffer.charAt(index))) {
						index++;
					}
				}
				
				// Prevents substring() from reading past the buffer when the index is near its
				// end.
				if (index + protolength <= buffer.length()) {
					// only check if we have enough room
					found = proto.equals(buffer.substring(index, index + protolength));
				}
			}
			return (found);
		}

        @Override
        public ProtocolVersion parseProtocolVersion(CharArrayBuffer buffer,
                ParserCursor cursor) throws ParseException {

            int indexFrom = cursor.getPos();
            int indexTo = cursor.getUpperBound();
            skipWhitespace(buffer, cursor);
            int i = cursor.getPos();

            String proto = "ICY";
            // Requires "ICY" plus four more characters after the whitespace. For example, "ICY 200
            // OK" at 0 with upper bound 10 passes because 0+3+4=7 <= 10; shorter input throws
            // ParseException.
            if ((i + proto.length() + 4) > indexTo) {
             throw new ParseException("Not a valid protocol version: " + buffer.substring(indexFrom, indexTo));
            }
            
            // long enough
            ProtocolVersion ver;
            
            // Lines without "ICY" are parsed by the standard HTTP version logic.
            if (!buffer.substring(i, i+proto.length()).equals(proto)) {
             ver = super.parseProtocolVersion(buffer, cursor);
            } else {
             // Moves the cursor past "ICY" so that status-code parsing starts after it, and
             // reports the version as 1.0.
             cursor.updatePos(i+proto.length());
             ver =  createProtocolVersion(1, 0);
            }

            return ver;
         }
    }
	
	/**
	 * Its createConnection() returns connections whose response parser uses ProxyLineParser;
	 * ClientConnManager installs it.
	 */
	private class ClientConnectionOperator extends DefaultClientConnectionOperator {

		public ClientConnectionOperator(SchemeRegistry sr) {
			super(sr);
		}

		@Override
		public OperatedClientConnection createConnection() {
			return new DefaultClientConnection() {
				
				protected HttpMessageParser createResponseParser(SessionInputBuffer buffer, HttpResponseFactory responseFactory, HttpParams params) {
					return new DefaultResponseParser(buffer, new ProxyLineParser(), responseFactory, params);
				}
			};
		}
		
	}
	
	private class ClientConnManager extends org.apache.http.impl.conn.SingleClientConnManager {
		
		private ClientConnManager(HttpParams params, SchemeRegistry schreg) {
			super(params, schreg);
		}
		
		// Override the ClientConnectionOperator so that the createConnection() method returns
		// a connection that parses responses with the ICY-aware line parser
		@Override
		protected ClientConnectionOperator createConnectionOperator(SchemeRegistry sr) {
		  // Replaces the default operator, so every connection this manager opens parses responses
		  // with ProxyLineParser.
		  return new ClientConnectionOperator(sr);
		}
	}	
} // End ProgressiveDownloadProxy class
