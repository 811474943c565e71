/*
 * Toggles the favorite state of a playing-list story when its love button is pressed, and updates
 * the button's background directly instead of redrawing the list.
 */
package valmefen.babystory.activity;

import android.view.View;
import android.widget.Toast;

import com.valmefen.android.babystoryjxih.R;

import valmefen.babystory.entity.MediaEntity;
import valmefen.babystory.util.AppHelper;

class PlayingClickListener implements View.OnClickListener {
	final PlayingListAdapter adapter;

	PlayingClickListener(final PlayingListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		// 加入或取消收藏
		case R.id.btnLove:
			// The item comes from the button tag set in PlayingListAdapter.getView; other view ids
			// fall through and do nothing.
			MediaEntity media = (MediaEntity) view.getTag();
            if(adapter.tab.app.isFavorite(media.id)){ // 取消收藏
            	adapter.tab.app.removeFavorite(media.id);
            	view.setBackgroundResource(R.drawable.btn_love_0);
            }else{ // 加入收藏
            	adapter.tab.app.addFavorite(media);
            	view.setBackgroundResource(R.drawable.btn_love_1);
            	AppHelper.showToast(adapter.tab,
            			"收藏 " + media.title + " 成功", Toast.LENGTH_SHORT);
            }
			break;
		}
	}

}
