/*
 * Holds the views of one search-result row; fields other than titleView and loveButton may be null
 * when the inflated layout lacks them.
 */
package valmefen.babystory.activity;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class ItemViewHolder {
    final SearchResultAdapter adapter;
	TextView titleView;
	TextView sizeView;
	TextView formatView;
	TextView authorView;
	TextView durableView;
	ImageView speedView;
	Button loveButton;
	ItemViewHolder(SearchResultAdapter adapter){
		this.adapter=adapter;
	}
}
