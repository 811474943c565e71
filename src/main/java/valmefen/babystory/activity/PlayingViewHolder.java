/*
 * Holds a back-reference to its PlayingAdapter plus a row's title, duration, cover image, layout
 * and love-button views.
 */
package valmefen.babystory.activity;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class PlayingViewHolder {
	final PlayingAdapter adapter;

	TextView titleView;
	Button loveButton;

	ImageView coverView;

	LinearLayout layout;
	TextView durationView;

	PlayingViewHolder(PlayingAdapter playingAdapter) {
		this.adapter = playingAdapter;
	}
}
