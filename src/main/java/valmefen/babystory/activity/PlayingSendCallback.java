/*
 * Response handler for PlayingSendTask that ignores both the response body and any error, so
 * nothing is recorded about the outcome.
 */
package valmefen.babystory.activity;

import valmefen.babystory.network.RequestData;
import valmefen.babystory.network.ResponseCallback;

class PlayingSendCallback extends ResponseCallback {
	final PlayingSendTask task;

	PlayingSendCallback(PlayingSendTask playingSendTask) {
		this.task = playingSendTask;
	}

	@Override
	public void onError(Object caller, RequestData request, Exception error) {

	}

	@Override
	public void onStringResponse(Object caller, RequestData request, String value) {

	}
}
