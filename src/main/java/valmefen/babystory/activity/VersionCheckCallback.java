/*
 * Fills the ApiResult shared with VersionCheckTask. It sets result.entity on any error and
 * otherwise puts the raw body in result.text, which the task later compares with "updated" or
 * parses as JSON.
 */
package valmefen.babystory.activity;

import com.valmefen.android.babystoryjxih.R;

import valmefen.babystory.entity.ErrorResponse;
import valmefen.babystory.network.ApiResult;
import valmefen.babystory.network.RequestData;
import valmefen.babystory.network.ResponseCallback;
import valmefen.babystory.network.ServerErrorException;

class VersionCheckCallback extends ResponseCallback {
	final VersionCheckTask task;
	private final ApiResult result;
	VersionCheckCallback(VersionCheckTask task,ApiResult result){
		this.task=task;
		this.result = result;
	}
	
	@Override
	public void onError(Object tag, RequestData meta, Exception e) {
		result.entity = new ErrorResponse();
		// This is an exact class match, so a subclass of ServerErrorException is reported as a
		// network error.
		if (e.getClass().equals(ServerErrorException.class)) {
			result.entity.code = R.string.error_ServerErr;
			result.entity.message = task.activity.getString(R.string.error_ServerErr);
		} else {
			result.entity.code = R.string.error_NetWorkErr;
			result.entity.message = task.activity.getString(R.string.error_NetWorkErr);
		}
	}

	@Override
	public void onStringResponse(Object tag, RequestData meta, String body) {
		// A null from parse means the body is not an error response.
		result.entity= ErrorResponse.parse(body);
		if(result.entity==null){
			result.text=body;
		}
	}
}
