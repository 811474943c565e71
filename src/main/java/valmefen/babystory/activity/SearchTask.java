/*
 * Runs a story search in the background and shows the matches in TabSearch. doInBackground posts
 * the query to the server, and when that yields no usable text it repeats the search against an
 * external music source. Both callbacks write into one ApiResult, which onPostExecute passes to
 * onSearchDone on the UI thread.
 */
package valmefen.babystory.activity;

import android.os.AsyncTask;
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
import valmefen.babystory.util.MusicSource;
import valmefen.babystory.util.SogouMusicSource;

class SearchTask extends AsyncTask<RequestData, Integer, ApiResult> {

	final TabSearch activity;

	SearchTask(TabSearch activity) {
		this.activity = activity;
	}

	@Override
	protected ApiResult doInBackground(RequestData... params) {
		RequestData data = params[0];
		ApiResult apiResult = new ApiResult();
		HttpRequester httpRequester = new HttpRequester(StoryApplication.getInstance().getHttpServerHost());

		httpRequester.post(data, new SearchCallback(this, apiResult));
		// nothing useful from the server: search the external music source instead
		if (apiResult.text == null || apiResult.text.trim().length() <= 2) {
			// A trimmed body of two characters or fewer, such as "[]", counts as empty, and so
			// does a missing body after a failed request.
			MusicSource parser = new SogouMusicSource();
			// Argument 1 of the request is cast to String and used as the query for the external
			// search URL.
			String url = parser.buildSearchUrl((String) data.getArg(1));
			httpRequester.get(url, new SearchFallbackCallback(this, apiResult, parser));
		}

		return apiResult;
	}

	protected void onSearchDone(ApiResult apiResult) {
		// Results are taken in order of priority: an error entity, then a song list from the
		// fallback, then the server's JSON text. With none of these set nothing is shown, though
		// the progress dialog is still dismissed.
		if (apiResult.entity != null) {
			String msg = apiResult.entity.message;
			AppHelper.showToast(activity, msg, Toast.LENGTH_LONG);
		} else if (apiResult.data != null) {
			List<MediaEntity> list = (List<MediaEntity>) apiResult.data;
			activity.showResults(list);
		} else if (apiResult.text != null) {
			try {
				// Parses the same JSON array shape as PlayingLoadTask, with each element giving
				// Id, Title, Format, Size, Duration and Url.
				JSONArray mediaInfo = (JSONArray) new JSONParser().parse(apiResult.text);
				List<MediaEntity> lst = new ArrayList<MediaEntity>();
				for (int i = 0; i < mediaInfo.size(); i++) {
					JSONObject obj = (JSONObject) mediaInfo.get(i);
					MediaEntity entry = new MediaEntity();
					entry.id = Integer.parseInt(obj.get("Id").toString());
					entry.title = (String) obj.get("Title");
					entry.format = (String) obj.get("Format");
					entry.size = Integer.parseInt(obj.get("Size").toString());
					entry.duration = Integer.parseInt(obj.get("Duration").toString());
					entry.url = (String) obj.get("Url");
					lst.add(entry);
				}
				activity.showResults(lst);

			} catch (ParseException e) {
				AppHelper.logError(e);
				AppHelper.showToastRes(activity, R.string.error_parsejson_fail, Toast.LENGTH_LONG);
			}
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
		onSearchDone(result);
	}
}
