/*
 * Groups a playing-list row's title label, duration label and love button with the
 * PlayingListAdapter that built the row.
 */
package valmefen.babystory.activity;

import android.widget.Button;
import android.widget.TextView;

/**
 * Row view cache created once per inflated view and stored in its tag.
 */
class PlayingListViewHolder {
	final PlayingListAdapter adapter;
	TextView titleLabel;
	TextView durationLabel;
	Button loveButton;

	PlayingListViewHolder(final PlayingListAdapter adapter) {
		this.adapter = adapter;
	}

}
