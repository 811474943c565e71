/*
 * Groups one favorite row's title, duration, buttons and progress bar so FavoriteAdapter can fill
 * them during getView.
 */
package valmefen.babystory.activity;

import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

class FavoriteViewHolder {
	final FavoriteAdapter adapter;
	TextView titleLabel;
	TextView durationLabel;
	Button loveButton;
	Button downloadButton;
	Button cancelButton;
	Button doneButton;
	ProgressBar progressBar;

	FavoriteViewHolder(final FavoriteAdapter adapter) {
		this.adapter = adapter;
	}
	
}
