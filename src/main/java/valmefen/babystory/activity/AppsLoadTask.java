/*
 * Fetches the app list off the UI thread and shows it on the UI thread. doInBackground issues a
 * GET through HttpRequester with an AppsLoadCallback that fills a fresh ApiResult. onPostExecute
 * passes that result to showApps, which picks one of four outcomes: an error toast, a log line,
 * the activity's list, or a parse-failure toast.
 */
package valmefen.babystory.activity;

import android.os.AsyncTask;
import android.widget.Toast;

import com.valmefen.android.babystoryjxih.R;

import java.util.List;

import valmefen.babystory.entity.TextRecord;
import valmefen.babystory.network.ApiResult;
import valmefen.babystory.network.HttpRequester;
import valmefen.babystory.util.AppHelper;

class AppsLoadTask extends AsyncTask {
    final AppsUnion activity;

    AppsLoadTask(AppsUnion activity) {
        super();
        this.activity = activity;
    }
	
	protected ApiResult fetchApps(Void... ps) {
		ApiResult result=new ApiResult();
		HttpRequester hr=new HttpRequester();
		String url="http://" + StoryApplication.getInstance().getHttpServerHost() + 
				   "/apps.asp";
		AppHelper.log(url);
		// The result is returned as soon as get returns, so showApps sees only what the callback
		// set during that call.
		hr.get(url,new AppsLoadCallback(this,result));
		return result;
	}
	
	protected void showApps(ApiResult result) {
		if(result.entity != null) {
			AppHelper.showToast(this.activity, result.entity.message, Toast.LENGTH_LONG);
		} else {
			if(result.text.trim().length()<=0){
				AppHelper.log("no apps");
			}else {
				List<TextRecord> appList = (List<TextRecord>) result.data;
				if (appList != null) {	
					this.activity.showApps(appList);	
				}
				else {
					AppHelper.showToastRes(this.activity, R.string.error_parsejson_fail, Toast.LENGTH_LONG);
				}
			}
		}
		// Runs on every path, so the progress indicator is closed whatever the outcome.
		AppHelper.dismissProgress();
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return fetchApps((Void[])params);
	}
	
	@Override
    protected void onCancelled() {
        super.onCancelled();
        AppHelper.log("AsyncTaskRequest Canceled");
    }
	
	@Override
	protected void onPostExecute(Object result) {
		showApps((ApiResult)result);
	}
}
