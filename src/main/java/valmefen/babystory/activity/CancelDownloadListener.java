/*
 * Dialog button handler that, when pressed, asks the favorites adapter reached through the stored
 * click listener to cancel the download of the URL it was built with.
 */
package valmefen.babystory.activity;

import android.content.DialogInterface;

class CancelDownloadListener implements DialogInterface.OnClickListener {
    final FavoriteClickListener clickListener;
    private final String url;

    CancelDownloadListener(final FavoriteClickListener clickListener,
            final String url) {
        this.clickListener = clickListener;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        clickListener.adapter.cancelDownload(url);
    }

}
