/*
 * Posts a request to the server host in the background and returns nothing to the activity. The
 * response goes to PlayingSendCallback, which drops it, and onRequestFinished does nothing, so
 * callers get no signal of success or failure.
 */
package valmefen.babystory.activity;

import android.os.AsyncTask;

import valmefen.babystory.network.HttpRequester;
import valmefen.babystory.network.RequestData;
import valmefen.babystory.util.AppHelper;

class PlayingSendTask extends AsyncTask<RequestData, Integer, Void> {
	final TabPlaying playing;

	PlayingSendTask(TabPlaying tabPlaying) {
		this.playing = tabPlaying;
	}

	@Override
	protected Void doInBackground(RequestData... params) {
		RequestData data = params[0];
		HttpRequester httpRequester = new HttpRequester(StoryApplication.getInstance().getHttpServerHost());

		httpRequester.post(data, new PlayingSendCallback(this));
		return null;
	}

	protected void onRequestFinished(Void result) {
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		AppHelper.log("AsyncTaskRequest Canceled");
	}

	@Override
	protected void onPostExecute(Void result) {
		onRequestFinished(result);
	}
}
