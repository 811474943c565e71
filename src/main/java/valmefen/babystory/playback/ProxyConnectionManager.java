/*
 * A single-connection manager whose operator builds ProxyConnection objects, so responses fetched
 * by ProxyServer go through the proxy's line parser.
 */
package valmefen.babystory.playback;

import org.apache.http.conn.ClientConnectionOperator;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.HttpParams;

class ProxyConnectionManager extends SingleClientConnManager {
	final ProxyServer proxy;

	ProxyConnectionManager(ProxyServer proxy,
			HttpParams params, SchemeRegistry schreg) {
		super(params, schreg);
		this.proxy = proxy;
	}

	@Override
    protected ClientConnectionOperator createConnectionOperator(SchemeRegistry sr) {
        return new ProxyConnectionOperator(proxy,sr);
    }
}
