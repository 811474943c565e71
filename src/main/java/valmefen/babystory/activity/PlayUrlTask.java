/*
 * Resolves the playable address of a search result off the UI thread, then plays it or reports why
 * it cannot. doInBackground issues a GET on the url of the MediaEntity held as argument 0 of the
 * request, and UrlResolveCallback fills the shared ApiResult. onPostExecute hands that result to
 * onPlayUrlDone on the UI thread.
 */
package valmefen.babystory.activity;

import android.os.AsyncTask;
import android.widget.Toast;

import valmefen.babystory.entity.MediaEntity;
import valmefen.babystory.network.ApiResult;
import valmefen.babystory.network.HttpRequester;
import valmefen.babystory.network.RequestData;
import valmefen.babystory.util.AppHelper;

class PlayUrlTask extends AsyncTask<RequestData, Integer, ApiResult> {
	final TabSearch activity;

	PlayUrlTask(TabSearch activity) {
		this.activity = activity;
	}

	@Override
	protected ApiResult doInBackground(RequestData... params) {
		RequestData data = params[0];
		ApiResult apiResult = new ApiResult();

		HttpRequester httpRequester = new HttpRequester();
		MediaEntity me = (MediaEntity) data.getArg(0);
		httpRequester.get(me.url, new UrlResolveCallback(this, apiResult, me));

		return apiResult;
	}

	/**
	 * An error entity takes priority over data, and with neither set a fixed failure message is
	 * shown. The progress dialog is dismissed in every branch.
	 */
	protected void onPlayUrlDone(ApiResult apiResult) {
		if (apiResult.entity != null) {
			String msg = apiResult.entity.message;
			AppHelper.showToast(activity, msg, Toast.LENGTH_LONG);
		} else if (apiResult.data != null) {
			MediaEntity entity = (MediaEntity) apiResult.data;
			activity.playStory(entity);
		} else {
			AppHelper.showToast(activity, "播放失败，该媒体来源于搜索引擎，可能已经过时失效", Toast.LENGTH_LONG);
		}
		AppHelper.dismissProgress();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		AppHelper.log("AsyncTaskRequest Canceled");
	}

	@Override
	protected void onPostExecute(ApiResult result) {
		onPlayUrlDone(result);
	}
}
