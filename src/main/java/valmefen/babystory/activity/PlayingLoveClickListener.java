/*
 * Toggles an item's favorite state from its row's love button, reading the MediaEntity from the
 * button tag that PlayingAdapter.getView sets.
 */
package valmefen.babystory.activity;

import android.view.View;
import android.widget.Toast;

import com.valmefen.android.babystoryjxih.R;

import valmefen.babystory.entity.MediaEntity;
import valmefen.babystory.util.AppHelper;

class PlayingLoveClickListener implements View.OnClickListener {

	final PlayingAdapter adapter;

	PlayingLoveClickListener(PlayingAdapter playingAdapter) {
		this.adapter = playingAdapter;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLove:
			MediaEntity entity = (MediaEntity) v.getTag();
			// Removing a favorite swaps the heart back to btn_love_0 without a message. Adding one
			// sets btn_love_1 and shows a short confirmation toast with the title.
			if (adapter.activity.app.isFavorite(entity.id)) {
				adapter.activity.app.removeFavorite(entity.id);
				v.setBackgroundResource(R.drawable.btn_love_0);
			} else {
				adapter.activity.app.addFavorite(entity);
				v.setBackgroundResource(R.drawable.btn_love_1);
				AppHelper.showToast(adapter.activity, "收藏 " + entity.title + " 成功", Toast.LENGTH_SHORT);
			}
			break;

		}

	}

}
