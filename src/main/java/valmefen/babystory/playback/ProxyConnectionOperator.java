/*
 * A connection operator that hands out ProxyConnection instances in place of the default
 * connection type; the superclass still opens sockets and resolves schemes.
 */
package valmefen.babystory.playback;

import org.apache.http.conn.OperatedClientConnection;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.DefaultClientConnectionOperator;

class ProxyConnectionOperator extends DefaultClientConnectionOperator {
	final ProxyServer proxy;

	public ProxyConnectionOperator(ProxyServer proxy, SchemeRegistry sr) {
		super(sr);
		this.proxy = proxy;
	}

	public OperatedClientConnection createConnection() {
        return new ProxyConnection(proxy);
    }
}
