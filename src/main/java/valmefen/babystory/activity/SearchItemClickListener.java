package valmefen.babystory.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.valmefen.android.babystoryjxih.R;

import valmefen.babystory.entity.MediaEntity;
import valmefen.babystory.network.RequestData;
import valmefen.babystory.util.AppHelper;

class SearchItemClickListener implements AdapterView.OnItemClickListener {

	final TabSearch activity;

	SearchItemClickListener(TabSearch activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MediaEntity entity = (MediaEntity) parent.getItemAtPosition(position);
		if (entity.url == null || entity.url.length() == 0 || !entity.url.toLowerCase().startsWith("http://")) {
			AppHelper.showToastRes(activity, R.string.error_play_fail, Toast.LENGTH_LONG);
		} else if (entity.url.toLowerCase().startsWith("http://media.example")) {
			activity.playStory(entity);
		} else {
			// external media: resolve the real address first
			if (activity.playUrlTask != null && activity.playUrlTask.getStatus().equals(AsyncTask.Status.RUNNING))
				activity.playUrlTask.cancel(true);
			activity.playUrlTask = new PlayUrlTask(activity);
			AppHelper.showProgress(activity, R.string.alert_wait, activity.playUrlTask);

			// PlayUrlTask reads the entity back as argument 0 of this request.
			RequestData request = new RequestData();
			request.action = "GetRealUrl";
			request.addArg(entity);
			activity.playUrlTask.execute(new RequestData[] { request });
		}
	}
}
