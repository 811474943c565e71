/*
 * Runs a local HTTP relay for the media player. open binds a loopback ServerSocket, start runs run
 * on its own thread, and run serves one client at a time. Each request path carries the upstream
 * URL: readRequest extracts it, fetchResponse downloads it, and handleRequest copies the upstream
 * status line and headers and then streams the body. When caching is enabled and a cache directory
 * is set, the body is also written to a cache file, which is renamed after the URL's file name
 * once it is complete. Calls must come in the order setPort, open, start, stop.
 */
package valmefen.babystory.playback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicHttpResponse;

import valmefen.babystory.util.AppHelper;
import valmefen.babystory.util.FileUtils;
import valmefen.babystory.util.Logger;

public class ProxyServer implements Runnable
{

	private static final String TAG = ProxyServer.class.getName();
	
	private ServerSocket serverSocket;
	/**
	 * The requested listen port. open overwrites it with the port actually bound, and setPort
	 * refuses changes while a socket is held.
	 */
	private int port = 8165;
	private Thread thread;
	/**
	 * Set when streaming to the client hits a connection reset; ErrorListener checks it, and
	 * nothing in this class clears it.
	 */
	private boolean connectionReset = false;
	private boolean cacheEnabled = false;
	private String cacheDir = null;
	/**
	 * True from construction, so isRunning, and therefore the engine's isProxyEnabled, reports
	 * true even before start. stop clears it to end both the accept loop and any body copy in
	 * progress.
	 */
	private boolean running = true;

	public ProxyServer()
	{}
	
	/**
	 * Returns a stream to cache.dat in the cache directory, or null when caching is off or no
	 * directory is set. An existing cache.dat is deleted and null returned, so that request is not
	 * cached and the next one starts a fresh file.
	 */
	private FileOutputStream openCacheFile(String url,long length) {
		if ( this.isCacheEnabled() && this.getCacheDir()!=null )
		{
			try {
				File file = new File(this.getCacheDir()+"cache.dat");
				if ( file.exists() )
				{
					file.delete();
					return null;
				}
				else
				{
					file.createNewFile();
					Logger.info(ProxyServer.TAG, "create new cache file cache.dat at "+ this.getCacheDir());
				}
				FileOutputStream fos = new FileOutputStream(file);
				return fos;
			} catch (IOException e) {
				AppHelper.logError(e);
			}
		}
		return null;
	}
	
	/**
	 * Reads only the request line. createPlayer builds the path as a slash followed by the full
	 * media URL, so cutting the first character recovers that URL. Returns null on a read error or
	 * when the client closes without sending anything.
	 */
	private HttpRequest readRequest(Socket socket) {
		HttpRequest request = null;
		InputStream is = null;
		String firstLine = null;
		try {
			is = socket.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
			firstLine = reader.readLine();
			
		} catch (IOException e1) {
			Logger.debug(ProxyServer.TAG,
					"Error parsing request", e1);
			return request;
		}
		if (firstLine != null)
		{
			StringTokenizer st = new StringTokenizer(firstLine);
			String method = st.nextToken();
			String uri = st.nextToken();
			Logger.info(ProxyServer.TAG, uri);

			uri = uri.substring(1);
			Logger.info(ProxyServer.TAG, uri);

			request = new BasicHttpRequest(method,uri);
		} else {
			Logger.debug(ProxyServer.TAG, "Proxy client closed connection without a request.");
		}
		
		
		return request;
	}

	/**
	 * A null request or a failed upstream fetch gets a 404 with zero length. Otherwise the
	 * upstream status line and headers are copied unchanged and the body is streamed in 5 KB
	 * chunks; every path that completes closes the client.
	 */
	private void handleRequest(HttpRequest request, Socket client) throws IOException {
		
		if ( request == null ) 
		{
			this.writeNotFound(client);
			client.close();
			return;
		}
		Logger.info(ProxyServer.TAG, "transponding");
		
		String url = request.getRequestLine().getUri();
		
		HttpResponse realResponse = fetchResponse(url);
		if (realResponse == null){
			this.writeNotFound(client);
			client.close();
			return;
		}
		// Stays 0 when the upstream sends no Content-Length header, which later rules out keeping
		// the cache.
		long contentLength = 0;
		Logger.info(ProxyServer.TAG, "downloading...");
		InputStream data = realResponse.getEntity().getContent();
		
		// Pass the response back to the client
		StatusLine responseLine = realResponse.getStatusLine();

		HttpResponse response = new BasicHttpResponse(responseLine);
		response.setHeaders(realResponse.getAllHeaders());
		
		Logger.info(ProxyServer.TAG, "reading headers");
		StringBuilder httpString = new StringBuilder();
		httpString.append(response.getStatusLine().toString());
		httpString.append("\r\n");
		for(Header h : response.getAllHeaders())
		{
			httpString.append(h.getName()).append(": ")
					.append(h.getValue()).append("\r\n");

			if (h.getName().toLowerCase().equals("content-length")) {
				contentLength = Long.parseLong(h.getValue());
			}
		}
		httpString.append("\r\n");
		Logger.info(ProxyServer.TAG, "headers done");
		
		Logger.info(ProxyServer.TAG, "content-length:" + contentLength);
		int cachedBytes = 0;
		
		FileOutputStream fos = openCacheFile(url,contentLength);
		

		try {
			byte[] buffer = httpString.toString().getBytes();
			int bytesRead;
			Logger.info(ProxyServer.TAG, "writing header to client");
			client.getOutputStream().write(buffer, 0, buffer.length);

			// Start streaming content.
			byte[] buff = new byte[1024 * 5];
			// Copying stops at end of stream, when stop clears running, or when the client socket
			// is closed or shut for output.
			while (this.running && !client.isClosed() && !client.isOutputShutdown() && 
					(bytesRead = data.read(buff, 0, buff.length)) != -1) {
				client.getOutputStream().write(buff, 0, bytesRead);
				if ( fos != null )
				{
					try
					{
						fos.write(buff, 0, bytesRead);
						cachedBytes += bytesRead;
					}
					catch(Exception e)
					{
						// A failed cache write is skipped without counting its bytes. Streaming to
						// the player continues, but the counts can no longer match, so the cache
						// is not kept.
						continue;
					}
				}
			}
			Logger.info(ProxyServer.TAG, "download " + url + " finish.");
		} catch (Exception e) {
			Logger.debug(ProxyServer.TAG, e.getMessage(), e);
			// Only a SocketException whose message contains the reset text sets the flag.
			if (e instanceof SocketException && e.getMessage().indexOf("Connection reset by peer")>=0 )
			{
				this.setConnectionReset(true);
				Logger.info(ProxyServer.TAG, "setConnectionReset="+this.isConnectionReset());
			}
			Logger.warn(ProxyServer.TAG, "download " + url + " abort.");
		} finally {
			if ( data != null ) 
			{
				data.close();
			}
			if ( fos != null ) 
			{
				try
				{
					fos.close();
					// The cache is kept only when more than 1024 bytes arrived and the count
					// equals Content-Length. For example, 5000 bytes against a length of 5000 is
					// renamed, but 4096 against 5000 is not. An older file with the same name is
					// deleted first so renameTo can take its place.
					if ( cachedBytes > 1024 && cachedBytes ==  contentLength )
					{
						String name = FileUtils.getFileName(url);
						File file = new File(this.getCacheDir()+name);
						if ( file.exists() )
						{
							file.delete();
						}
						File cache = new File(this.getCacheDir()+"cache.dat");
						cache.renameTo(file);
						Logger.info(ProxyServer.TAG, "rename cache to:"+name );
					}
				}
				catch(Exception e)
				{
					Logger.warn(ProxyServer.TAG, "rename cache error:"+e.getMessage() );
				}
			}
			if(!client.isClosed())
				client.close();
		}
		
	}

	/**
	 * Builds a new client for each request whose scheme registry knows only plain http on port 80,
	 * wired through ProxyConnectionManager. Returns the response, or null on any protocol or I/O
	 * error.
	 */
	private HttpResponse fetchResponse(String url) {
		HttpResponse response;
		
		HttpClient client = new DefaultHttpClient();
		
		final SchemeRegistry supportedSchemes = new SchemeRegistry();
		final SocketFactory sf = PlainSocketFactory
				.getSocketFactory();
		final Scheme httpScheme = new Scheme(
				"http", sf, 80);
		supportedSchemes.register(httpScheme);
		final ClientConnectionManager ccm = new ProxyConnectionManager(this,
			client.getParams(), supportedSchemes);
		// The first client only supplies default params for the client actually used.
		client = new DefaultHttpClient(ccm, client.getParams());
		HttpUriRequest request = new HttpGet(url);
		
		Logger.info(ProxyServer.TAG, "starting download");

		response = null;
		try {
			response = client.execute(request);
			Logger.info(ProxyServer.TAG, "downloaded");
		} catch (ClientProtocolException e) {
			Logger.debug(ProxyServer.TAG, "Error downloading", e);
			return null;
		} catch (IOException e) {
			Logger.debug(ProxyServer.TAG, "Error downloading", e);
			return null;
		}
		return response;
	}

	private void writeNotFound(Socket client) throws IOException
	{
		String notFound = "HTTP/1.1 404 Not Found\r\n" + "Content-Length: 0\r\n"
				+ "\r\n";
		byte[] output = notFound.getBytes();
		client.getOutputStream().write(output, 0, output.length);
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		// Allowed only while no server socket is held, which means before open or after stop.
		if (this.serverSocket == null) {
			this.port = port;
		} else {
			throw new IllegalStateException("Cannot set port when ProxyServer is started.");
		}
		
	}

	public void setCacheDir(String cacheDir) {
		this.cacheDir = cacheDir;
	}
	
	public void setConnectionReset(boolean connectionReset) {
		this.connectionReset = connectionReset;
	}

	public void setCacheEnabled(boolean enable) {
		this.cacheEnabled = enable;
	}

	public boolean isConnectionReset() {
		return this.connectionReset;
	}
	
	public boolean isCacheEnabled(){
		return this.cacheEnabled;
	}

	public String getCacheDir(){
		return this.cacheDir;
	}
	
	public boolean isRunning() {
		return running;
	}

	/**
	 * Open ProxyServerSocket
	 */
	public void open() {
		try {
			int port = this.port;
			InetAddress localhost = InetAddress.getByAddress(new byte[] {127,0,0,1});
			// Binds to the loopback address only, with backlog 0 (the platform default) and a
			// 60-second accept timeout. getLocalPort then records the real port, which matters
			// when 0 was requested. On failure open only logs, leaving serverSocket null so start
			// throws.
			this.serverSocket = new ServerSocket(port, 0, localhost);
			this.serverSocket.setSoTimeout(1000*60);
			this.port = serverSocket.getLocalPort();
			Logger.info(ProxyServer.TAG, "port "+this.port+ " obtained");
		} catch (UnknownHostException e) {
			Logger.debug(ProxyServer.TAG, "Error initializing server", e);
		} catch (IOException e) {
			Logger.debug(ProxyServer.TAG, "Error initializing server", e);
		}
	}

	/**
	 * Start the proxy Thread.
	 */
	public void start() {
		// open must have succeeded first. running is set again so a stopped proxy can be reopened
		// and restarted.
		if ( this.serverSocket == null ) throw new IllegalStateException("Cannot start proxy; it has not been initialized.");
		this.thread = new Thread(this);
		this.running = true;
		this.thread.start();
		
	}

	/**
	 * Stop the proxy Thread.
	 */
	public void stop() {
	   // join waits at most one second; closing the server socket afterwards unblocks an accept
	   // that is still waiting, and the loop then sees running false and exits. Nothing is done if
	   // start was never called.
	   this.running = false;
	   if(this.thread != null){

		 this.thread.interrupt();
		try {
			this.thread.join(1000);
		} catch (InterruptedException e1) {
			AppHelper.logError(e1);
		} 

		try {
			this.serverSocket.close();
			this.serverSocket = null;
		} catch (IOException e) {
			AppHelper.logError(e);
		} 
		

		Logger.info(ProxyServer.TAG, "proxy is stoped.");
	   }
	}

	/**
	 * The run() method from Runnable. This accepts connections.
	 */
	@Override
	public void run() {
		// The 60-second accept timeout just loops back to recheck running. I/O errors are logged
		// only while running, so errors caused by stop closing the socket stay quiet.
		Logger.info(ProxyServer.TAG, "running");
		Socket client = null;
		while (running) {
			try {
				// Requests are handled on this thread inside the lock, so a second connection
				// waits until the current body has finished streaming.
				synchronized (this) {
					client = serverSocket.accept();
					if (client == null) { continue; }

					Logger.info(ProxyServer.TAG, "client connected");
					handleRequest(readRequest(client), client);
				}
			} catch (SocketTimeoutException e) {
				// Do nothing
			} catch (IOException e) {
				if (running) {
					Logger.debug(ProxyServer.TAG, "Error connecting to client", e);
				}
			}
		}
		Logger.info(ProxyServer.TAG, "Proxy interrupted. Shutting down.");
	}
}
