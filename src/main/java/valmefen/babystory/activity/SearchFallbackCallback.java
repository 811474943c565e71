/*
 * Handles the fallback search request made by SearchTask, turning the external source's response
 * into a song list through the MusicSource parser passed in.
 */
package valmefen.babystory.activity;

import com.valmefen.android.babystoryjxih.R;

import java.util.ArrayList;

import valmefen.babystory.entity.ErrorResponse;
import valmefen.babystory.entity.MediaEntity;
import valmefen.babystory.network.ApiResult;
import valmefen.babystory.network.RequestData;
import valmefen.babystory.network.ResponseCallback;
import valmefen.babystory.network.ServerErrorException;
import valmefen.babystory.util.MusicSource;

class SearchFallbackCallback extends ResponseCallback {
	final SearchTask task;

	SearchFallbackCallback(SearchTask searchTask, ApiResult apiResult, MusicSource parser) {
		this.task = searchTask;
		this.result = apiResult;
		this.parser = parser;
	}

	private final ApiResult result;
	private final MusicSource parser;

	@Override
	public void onError(Object caller, RequestData request, Exception error) {
		// Writes a marker to standard output before recording the error.
		System.out.println("onError");
		result.entity = new ErrorResponse();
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
		// Only a non-null list is stored in data, and entity and text are left as the first
		// callback set them. Because onSearchDone checks entity before data, an error entity from
		// the server request hides these songs.
		ArrayList<MediaEntity> songs = parser.parseSongList(value);
		if (songs != null)
			result.data = songs;

	}
}
