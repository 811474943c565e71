/*
 * Checks the server for a newer app version and shows an update dialog when one exists. execute
 * must be given a RequestData, the Activity and a Boolean silent flag, in that order. fetchVersion
 * stores the last two in fields that showVersion later uses on the UI thread. silent hides toasts
 * and progress handling, and it lets a previously ignored optional version pass without a dialog.
 */
package valmefen.babystory.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.valmefen.android.babystoryjxih.R;

import valmefen.babystory.network.ApiResult;
import valmefen.babystory.network.HttpRequester;
import valmefen.babystory.network.RequestData;
import valmefen.babystory.util.AppHelper;
import valmefen.babystory.util.StringUtils;

public class VersionCheckTask extends AsyncTask {
	Activity activity;    
	private Boolean silent = false;

    protected ApiResult fetchVersion(Object... params) {
    	RequestData appInfoMeta=(RequestData)params[0];
    	this.activity=(Activity)params[1];
    	silent = (Boolean)params[2];
    	ApiResult result=new ApiResult();
        // result is returned right after post, so showVersion sees only what the callback set
        // during that call.
        HttpRequester hr=new HttpRequester(StoryApplication.getInstance().getHttpServerHost());
		hr.post(appInfoMeta,new VersionCheckCallback(this,result));
		return result;
	}
	
	protected void showVersion(ApiResult result) {
		if(result.entity != null) {
			if(!silent)
				AppHelper.showToast(this.activity, result.entity.message, Toast.LENGTH_LONG);
		} else {
			// The body "updated" means there is no newer version; anything else is treated as
			// version JSON.
			if(result.text.equals("updated")) {
				if(!silent)
					Toast.makeText(this.activity, R.string.Setting_version_updated, Toast.LENGTH_LONG).show();
			} else {
				try {
					org.json.simple.JSONObject jsonObject=(org.json.simple.JSONObject)new org.json.simple.parser.JSONParser().parse(result.text);
					boolean necessary=false;
					// A missing Necessary key means an optional update.
					if(jsonObject.get("Necessary")!=null)
						necessary=Boolean.parseBoolean(jsonObject.get("Necessary").toString());
					// 启动时的检测不再提示已忽略的版本
					if(silent && !necessary && PreferenceManager.getDefaultSharedPreferences(this.activity).getInt("IgnoreUpdate", 0)
							== Integer.parseInt(jsonObject.get("VersionCode").toString()))
						return;
					
					// Suppose IgnoreUpdate 15 is stored: a silent check for optional VersionCode
					// 15 returns above with no dialog, while VersionCode 16 reaches this builder.
					AlertDialog.Builder builder = new AlertDialog.Builder(this.activity)
					.setTitle(this.activity.getString(R.string.Setting_version_foundnew))
					.setOnCancelListener(new VersionCancelListener(this,necessary))
					.setMessage(StringUtils.formatTemplate(
							this.activity.getString(R.string.Setting_version_updatelog),
							jsonObject.get("VersionName"),
							jsonObject.get("UpdateLog")))
					.setPositiveButton(this.activity.getString(R.string.btn_updatenow), 
							new VersionDownloadListener(this,jsonObject,necessary));
					// Required updates get no ignore button, leaving only update or cancel.
					if(!necessary)
						builder.setNeutralButton(this.activity.getString(R.string.btn_ignore), 
										new VersionIgnoreListener(this,jsonObject));
					builder.create().show();
				} catch (org.json.simple.parser.ParseException e) {
					AppHelper.logError(e);
					if(!silent)
						Toast.makeText(this.activity, R.string.error_ActionErr, Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					AppHelper.logError(e);
				}
			}
		}
		// The early return for an ignored version happens only when silent, so it never skips this
		// call.
		if(!silent)
			AppHelper.dismissProgress();
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return (fetchVersion(params));
	}
	
	@Override
    protected void onCancelled() {
        super.onCancelled();
        AppHelper.log("AsyncTaskRequest Canceled");
    }
	
	@Override
	protected void onPostExecute(Object result) {
		showVersion((ApiResult)result);
	}	
}
