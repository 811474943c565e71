/*
 * Turns the apps-list HTTP response into fields of a shared ApiResult that AppsLoadTask reads
 * afterwards. entity carries any error, text holds the raw body, and data holds the parsed
 * TextRecord list. Transport, server and JSON parsing failures all end as an ErrorResponse whose
 * code is the string resource id and whose message is that string.
 */
package valmefen.babystory.activity;

import com.valmefen.android.babystoryjxih.R;

import java.util.ArrayList;
import java.util.List;

import valmefen.babystory.entity.ErrorResponse;
import valmefen.babystory.entity.TextRecord;
import valmefen.babystory.network.ApiResult;
import valmefen.babystory.network.RequestData;
import valmefen.babystory.network.ResponseCallback;
import valmefen.babystory.util.AppHelper;

class AppsLoadCallback extends ResponseCallback {
	final AppsLoadTask task;
	private final ApiResult result;
	AppsLoadCallback(AppsLoadTask task, ApiResult result){
		this.task=task;
		this.result = result;
	}
	
	@Override
	public void onError(Object tag, RequestData meta, Exception e) {
		result.entity = new ErrorResponse();
		// This is an exact class match, so a subclass of ServerErrorException falls to the
		// network-error branch.
		if (e.getClass().equals(valmefen.babystory.network.ServerErrorException.class)) {
			result.entity.code = R.string.error_ServerErr;
			result.entity.message = task.activity.getString(R.string.error_ServerErr);
		} else {
			result.entity.code = R.string.error_NetWorkErr;
			result.entity.message = task.activity.getString(R.string.error_NetWorkErr);
		}
	}

	@Override
	public void onStringResponse(Object tag, RequestData meta, String body) {
		// A null from parse is taken to mean the body is a normal payload rather than an error.
		result.entity= ErrorResponse.parse(body);
		if(result.entity==null)
		{
			result.text=body;
			// A blank body leaves data null, and AppsLoadTask then only logs that there are no
			// apps.
			if(body.trim().length()>0){
				List<TextRecord> tempAppList = new ArrayList<TextRecord>(); 
				try {
					org.json.simple.JSONArray jsonArray=(org.json.simple.JSONArray)new org.json.simple.parser.JSONParser().parse(result.text);
					for (int i = 0; i < jsonArray.size(); i++) {
						TextRecord entity = new TextRecord();
						org.json.simple.JSONObject jsonApp=(org.json.simple.JSONObject)jsonArray.get(i);
						entity.title=(String)jsonApp.get("Name");
						entity.subtitle=(String)jsonApp.get("Intro");
						entity.link=(String)jsonApp.get("Url");
						entity.summary=(String)jsonApp.get("Icon");
				        tempAppList.add(entity);
					}
					result.data=tempAppList;
				} catch (org.json.simple.parser.ParseException e) {
					AppHelper.logError(e);
					result.entity = new ErrorResponse();
					result.entity.code = R.string.error_parsejson_fail;
					result.entity.message = task.activity.getString(R.string.error_parsejson_fail);
				} 
			}
		}
	}
}
