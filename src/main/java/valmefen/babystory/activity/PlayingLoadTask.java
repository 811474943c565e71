/*
 * Loads a playlist from the server and installs it in TabPlaying. doInBackground posts the request
 * with a PlayingLoadCallback that writes into the returned ApiResult. onPostExecute passes that
 * result to onMediaLoaded on the UI thread, which either shows the error or parses the JSON text
 * into MediaEntity items. It records the items as playing category -1 starting at position 0 and
 * hands them to the activity.
 */
package valmefen.babystory.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.valmefen.android.babystoryjxih.R;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.util.ArrayList;
import java.util.List;

import valmefen.babystory.entity.MediaEntity;
import valmefen.babystory.network.ApiResult;
import valmefen.babystory.network.HttpRequester;
import valmefen.babystory.network.RequestData;
import valmefen.babystory.util.AppHelper;

class PlayingLoadTask extends AsyncTask<RequestData, Integer, ApiResult> {

	final TabPlaying playing;

	PlayingLoadTask(TabPlaying tabPlaying) {
		this.playing = tabPlaying;
	}

	@Override
	protected ApiResult doInBackground(RequestData... params) {
		RequestData data = params[0];
		ApiResult apiResult = new ApiResult();
		HttpRequester httpRequester = new HttpRequester(StoryApplication.getInstance().getHttpServerHost());

		httpRequester.post(data, new PlayingLoadCallback(this, apiResult));
		return apiResult;
	}

	protected void onMediaLoaded(ApiResult apiResult) {
		playing.headerItemPanel.setVisibility(View.GONE);
		playing.headerHeadPanel.setMinimumHeight(0);
		if (apiResult.entity != null) {
			// The refresh prompt, with its header height of 52, replaces the spinner only when the
			// list holds at most one row. Otherwise the existing entries stay and only the toast
			// appears.
			if (playing.playlistView.getCount() <= 1) {
				playing.headerProgress.setVisibility(View.GONE);
				playing.headerItemPanel.setVisibility(View.VISIBLE);
				playing.loadingMessage.setText(R.string.alert_refresh);
				playing.headerHeadPanel.setMinimumHeight(52);
			}
			String msg = apiResult.entity.message;
			AppHelper.showToast(playing, msg, Toast.LENGTH_LONG);
		} else {
			try {
				// Each array element must give Id, Size and Duration as numbers in text form, and
				// Title, Format and Url as strings.
				JSONArray mediaInfo = (JSONArray) new JSONParser().parse(apiResult.text);
				List<MediaEntity> lst = new ArrayList<MediaEntity>();
				for (int i = 0; i < mediaInfo.size(); i++) {
					JSONObject obj = (JSONObject) mediaInfo.get(i);
					MediaEntity entity = new MediaEntity();
					entity.id = Integer.parseInt(obj.get("Id").toString());
					entity.title = (String) obj.get("Title");
					entity.format = (String) obj.get("Format");
					entity.size = Integer.parseInt(obj.get("Size").toString());
					entity.duration = Integer.parseInt(obj.get("Duration").toString());
					entity.url = (String) obj.get("Url");
					lst.add(entity);
				}
				playing.app.setPlayingCategory(-1);
				playing.app.setPlayingCategoryName(playing.titleLabel.getText().toString());
				playing.app.setPlayingPosition(0);
				playing.showPlaylist(lst);
				// The list is shown even when empty, but only a non-empty list is loaded into the
				// player, with true as its second argument.
				if (lst.size() <= 0)
					AppHelper.showToast(playing, "没有可播放的内容", Toast.LENGTH_LONG);
				else
					playing.loadPlaylist(lst, true);

			} catch (ParseException e) {
				AppHelper.logError(e);
				AppHelper.showToastRes(playing, R.string.error_parsejson_fail, Toast.LENGTH_LONG);
			}
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		AppHelper.log("AsyncTaskRequest Canceled");
	}

	@Override
	protected void onPostExecute(ApiResult result) {
		onMediaLoaded(result);
	}
}
