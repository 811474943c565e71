/*
 * Holds the image, title and info views of one AppsAdapter row.
 */
package valmefen.babystory.activity;

import android.widget.TextView;

class ImageItemHolder {
	AutoImageView image;
	TextView titleView;
	TextView infoView;
    final AppsAdapter adapter;
    
	ImageItemHolder(AppsAdapter adapter){
		 this.adapter = adapter;
	}
}
