/*
 * Opens a tapped list entry's link in an external viewer: the clicked item is read back from the
 * list's adapter as a TextRecord, and the owning screen starts a view intent for its link.
 */
package valmefen.babystory.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import valmefen.babystory.entity.TextRecord;

class AppsUnionItemClickListener implements AdapterView.OnItemClickListener {

		final AppsUnion activity;

		AppsUnionItemClickListener(AppsUnion activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TextRecord record = (TextRecord) parent.getAdapter().getItem(position);
			if(record.link != null && record.link.toLowerCase().startsWith("http://")){
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(record.link)); // 创建Intent对象，同时为这个Intent指定动作
				activity.startActivity(intent); // 使用Intent对象，启动新的Activity
			}
		}
	}
