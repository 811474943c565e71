package valmefen.babystory.activity;

import com.valmefen.android.babystoryjxih.R;

import valmefen.babystory.entity.ErrorResponse;
import valmefen.babystory.network.ApiResult;
import valmefen.babystory.network.RequestData;
import valmefen.babystory.network.ResponseCallback;
import valmefen.babystory.network.ServerErrorException;

/**
 * Fills a SearchTask's ApiResult from the server search response. A body that parses as an
 * ErrorResponse is kept as that entity, any other body is kept as text, and a failed request
 * becomes an ErrorResponse.
 */
class SearchCallback extends ResponseCallback {
	final SearchTask task;

	SearchCallback(SearchTask searchTask, ApiResult apiResult) {
		this.task = searchTask;
		this.result = apiResult;
	}

	private final ApiResult result;

	@Override
	public void onError(Object caller, RequestData request, Exception error) {
		result.entity = new ErrorResponse();
		// Uses instanceof, so subclasses of ServerErrorException also count as server errors;
		// every other exception is reported as a network error.
		if (error instanceof ServerErrorException) {
			result.entity.code = R.string.error_ServerErr;
			result.entity.message = task.activity.getString(R.string.error_ServerErr);
		} else {
			result.entity.code = R.string.error_NetWorkErr;
			result.entity.message = task.activity.getString(R.string.error_NetWorkErr);
		}

	}

	@Override
	public void onStringResponse(Object caller, RequestData request, String value) {
		result.entity = ErrorResponse.parse(value);
		if (result.entity == null)
			result.text = value;
	}
}
