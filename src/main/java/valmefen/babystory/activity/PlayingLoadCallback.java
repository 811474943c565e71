/*
 * Fills the ApiResult of a PlayingLoadTask from the HTTP response. A failure becomes an
 * ErrorResponse holding a string-resource code and its text. A body that does not parse as an
 * error is kept as text and cached under category -1.
 */
package valmefen.babystory.activity;

import com.valmefen.android.babystoryjxih.R;

import valmefen.babystory.entity.ErrorResponse;
import valmefen.babystory.network.ApiResult;
import valmefen.babystory.network.RequestData;
import valmefen.babystory.network.ResponseCallback;
import valmefen.babystory.network.ServerErrorException;

class PlayingLoadCallback extends ResponseCallback {

	final PlayingLoadTask task;

	PlayingLoadCallback(PlayingLoadTask playingLoadTask, ApiResult apiResult) {
		this.task = playingLoadTask;
		this.result = apiResult;
	}

	private final ApiResult result;

	@Override
	public void onError(Object caller, RequestData request, Exception error) {
		result.entity = new ErrorResponse();
		// Compares exact classes, so only ServerErrorException itself counts as a server error;
		// any other exception, including a subclass, is reported as a network error.
		if (error.getClass().equals(ServerErrorException.class)) {
			result.entity.code = R.string.error_ServerErr;
			result.entity.message = task.playing.getString(R.string.error_ServerErr);
		} else {
			result.entity.code = R.string.error_NetWorkErr;
			result.entity.message = task.playing.getString(R.string.error_NetWorkErr);
		}

	}

	@Override
	public void onStringResponse(Object caller, RequestData request, String value) {
		result.entity = ErrorResponse.parse(value);
		if (result.entity == null) {
			result.text = value;
			task.playing.app.saveMediasInCategory(-1, value);
		}
	}
}
