/*
 * BasicLineParser subclass that keeps a reference to the ProxyServer it serves; it adds no parsing
 * of its own.
 */
package valmefen.babystory.playback;

import org.apache.http.message.BasicLineParser;

/**
 * Parses the status and header lines of the responses that ProxyServer fetches.
 */
class ProxyLineParser extends BasicLineParser {
	final ProxyServer proxy;

	ProxyLineParser(ProxyServer proxy) {
		this.proxy = proxy;
	}
}
