/*
 * Toggles the favorite state of a search result when its love button is clicked. It reads the item
 * from the button's tag and swaps the button image to match.
 */
package valmefen.babystory.activity;

import android.view.View;
import android.widget.Toast;

import com.valmefen.android.babystoryjxih.R;

import valmefen.babystory.entity.MediaEntity;
import valmefen.babystory.util.AppHelper;

class ItemLoveClickListener implements View.OnClickListener{
	final SearchResultAdapter adapter;
	ItemLoveClickListener(SearchResultAdapter adapter){
		this.adapter=adapter;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLove:
			MediaEntity tag=(MediaEntity)v.getTag();
			if (adapter.search.app.isFavorite(tag.id)){
				adapter.search.app.removeFavorite(tag.id);
				v.setBackgroundResource(R.drawable.btn_love_0);
			}
			else{
				adapter.search.app.addFavorite(tag);
				v.setBackgroundResource(R.drawable.btn_love_1);
				// Only adding a favorite shows a confirmation toast; removing one is silent.
				AppHelper.showToast(adapter.search, "收藏 " + tag.title+" 成功", Toast.LENGTH_SHORT);
			}
			break;
		}
	}
}
