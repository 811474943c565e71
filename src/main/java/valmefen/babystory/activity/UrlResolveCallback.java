/*
 * Resolves a media entity's playable address from a response body for PlayUrlTask. On success it
 * copies the parsed address into entity.url and stores the entity as result.data. On a transport
 * or server error it fills result.entity instead.
 */
package valmefen.babystory.activity;

import com.valmefen.android.babystoryjxih.R;

import valmefen.babystory.entity.ErrorResponse;
import valmefen.babystory.entity.MediaEntity;
import valmefen.babystory.network.ApiResult;
import valmefen.babystory.network.RequestData;
import valmefen.babystory.network.ResponseCallback;
import valmefen.babystory.network.ServerErrorException;
import valmefen.babystory.util.AppHelper;
import valmefen.babystory.util.MusicSource;
import valmefen.babystory.util.NetworkUtils;
import valmefen.babystory.util.SogouMusicSource;

class UrlResolveCallback extends ResponseCallback {
	final PlayUrlTask owner;
	private final ApiResult result;
	private final MediaEntity entity;
	UrlResolveCallback(PlayUrlTask task, ApiResult result,
			MediaEntity entity){
		this.owner= task;
		this.result = result;
		this.entity=entity;
	}
	@Override
	public void onError(Object tag, RequestData meta, Exception e) {
		System.out.println("onError");
		result.entity = new ErrorResponse();
		// Uses instanceof, so subclasses of ServerErrorException also count as server errors.
		if (e instanceof ServerErrorException) {			
			result.entity.code = R.string.error_ServerErr;
			result.entity.message = owner.activity.getString(R.string.error_ServerErr);
		} else {
			result.entity.code = R.string.error_NetWorkErr;
			result.entity.message = owner.activity.getString(R.string.error_NetWorkErr);
		}
	}

	@Override
	public void onStringResponse(Object tag, RequestData meta, String body) {
		{
			MusicSource music=new SogouMusicSource();
			entity.realUrl=music.parseDownloadUrl(body);
			AppHelper.log("RealUrl:" + entity.realUrl);
			// result.data is set only when the address is non-null, longer than 10 characters and
			// answers a header request. Otherwise data stays as it was, and entity.realUrl still
			// holds the parsed value.
			if (entity.realUrl != null){
				if(entity.realUrl.length() > 10){
					if(NetworkUtils.getHeaders(entity.realUrl) != null){
						entity.url = entity.realUrl;
						result.data = entity;
					}
				}
			}
		}
	}
}
