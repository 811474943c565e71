/*
 * Turns the response to a story-list request into the ApiResult that StoryLoadTask reads: failures
 * and server error bodies become an error entity, and a JSON body becomes MediaEntity objects that
 * are cached with their version under task.typeId. It follows the same error rules as
 * CategoryLoadCallback and differs in the item fields and the cache it writes to.
 */
package valmefen.babystory.activity;

import com.valmefen.android.babystoryjxih.R;

import valmefen.babystory.network.ApiResult;
import valmefen.babystory.network.RequestData;
import valmefen.babystory.network.ResponseCallback;
import valmefen.babystory.network.ServerErrorException;
import valmefen.babystory.entity.ErrorResponse;
import valmefen.babystory.entity.MediaEntity;
import valmefen.babystory.util.AppHelper;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.util.ArrayList;
import java.util.List;

class MediaLoadCallback extends ResponseCallback {
	final StoryLoadTask task;
	private final ApiResult result;

	MediaLoadCallback(final StoryLoadTask task,
			final ApiResult result) {
		this.task = task;
		this.result = result;
	}

	@Override
	public void onError(final Object sender, final RequestData data,
			final Exception error) {
		result.entity = new ErrorResponse();
		// Only the exact ServerErrorException class counts as a server error, and anything else is
		// reported as a network failure.
		if (error.getClass().equals(ServerErrorException.class)) {
			result.entity.code = R.string.error_ServerErr;
			result.entity.message = task.category
					.getString(R.string.error_ServerErr);
		} else {
			result.entity.code = R.string.error_NetWorkErr;
			result.entity.message = task.category
					.getString(R.string.error_NetWorkErr);
		}
	}

	@Override
	public void onStringResponse(final Object sender, final RequestData data,
			final String response) {
		// A body that parses as an error response is kept and skips all JSON parsing below.
		result.entity = ErrorResponse.parse(response);
		if (result.entity == null) {
			result.text = response;
			// A blank body keeps entity and data null, which StoryLoadTask reads as "nothing
			// new".
			if (response.trim().length() > 0) {
				// 解析JSON文本
				try {
					JSONObject json = (JSONObject) new JSONParser()
							.parse(result.text);
					int version = Integer.parseInt(json.get("Version")
							.toString());

					JSONArray children = (JSONArray) json.get("Items");
					List<MediaEntity> entities = new ArrayList<MediaEntity>();
					// Size and Duration must fit an int, or the parse fails.
					for (int i = 0; i < children.size(); i++) {
						JSONObject child = (JSONObject) children.get(i);
						MediaEntity media = new MediaEntity();
						media.id = Integer.parseInt(child.get("Id")
								.toString());
						// Title, Format and Url are cast, so a missing key gives null while a
						// non-string value throws and fails the parse.
						media.title = (String) child.get("Title");
						media.format = (String) child.get("Format");
						media.size = Integer.parseInt(child.get("Size")
								.toString());
						media.duration = Integer.parseInt(child.get(
								"Duration").toString());
						media.url = (String) child.get("Url");
						entities.add(media);
					}
					// 将本分类下的媒体列表缓存起来
					task.category.app.saveMediasInCategory(task.typeId,
							children.toJSONString());
					// The version is saved only with the list it belongs to.
					task.category.app.saveCategoryVersion(task.typeId,
							version);

					// result.data is set only after both saves, so a failure while caching leaves
					// data null and the error entity set.
					result.data = entities;
				} catch (ParseException | RuntimeException e) {
					// Logging keeps the cause, which the user-facing parse-failure message does
					// not show.
					AppHelper.logError(e);
					result.entity = new ErrorResponse();
					result.entity.code = R.string.error_parsejson_fail;
					result.entity.message = task.category
							.getString(R.string.error_parsejson_fail);
				}
			}
		}
	}
}
