/*
 * An HTTP client connection whose responses are parsed with a ProxyLineParser bound to the proxy.
 * ProxyConnectionOperator creates it, and ProxyServer.fetchResponse reaches it through
 * ProxyConnectionManager.
 */
package valmefen.babystory.playback;

import org.apache.http.HttpResponseFactory;
import org.apache.http.impl.conn.DefaultClientConnection;
import org.apache.http.impl.conn.DefaultResponseParser;
import org.apache.http.io.HttpMessageParser;
import org.apache.http.io.SessionInputBuffer;
import org.apache.http.params.HttpParams;

class ProxyConnection extends DefaultClientConnection {
	final ProxyServer proxy;

	ProxyConnection(ProxyServer proxy) {
		this.proxy = proxy;
	}

	/**
	 * Only the line parser is replaced; the buffer, response factory and params are passed through
	 * unchanged.
	 */
	@Override
    protected HttpMessageParser createResponseParser(final SessionInputBuffer buffer, final HttpResponseFactory responseFactory, 
    		final HttpParams params)
    {
        return new DefaultResponseParser(buffer, 
        		new ProxyLineParser(proxy), 
        		responseFactory, params);
    }
}
