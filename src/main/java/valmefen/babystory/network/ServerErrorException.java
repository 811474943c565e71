/*
 * Checked exception with a message; HttpRequester raises it for non-200 HTTP status codes.
 */
package valmefen.babystory.network;

public class ServerErrorException extends Exception {
	public ServerErrorException(String msg) {
		super(msg);
	}
}
