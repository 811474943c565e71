/*
 * Starts playback from a tapped story: the adapter's whole list becomes the playlist, positioned
 * at the tapped row. Then the category id and name, row index and server host are recorded on the
 * application, and the playing tab is selected.
 */
package valmefen.babystory.activity;

import android.view.View;
import android.widget.AdapterView;

import com.valmefen.android.babystoryjxih.R;

import valmefen.babystory.entity.MediaEntity;
import valmefen.babystory.entity.Playlist;

class CategoryPlayClickListener implements AdapterView.OnItemClickListener {
    final TabCategory category;

    CategoryPlayClickListener(TabCategory category) {
        this.category = category;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position counts the list's header views; e.g. with one header, position 3
        // reads item 2, and item 2 plays.
        int index = position - this.category.storyList.getHeaderViewsCount();
        MediaEntity entity = (MediaEntity) ((PlayingListAdapter) parent.getAdapter()).getItem(index);
        // The playlist holds every story in the adapter, not only the tapped one, so next and
        // previous move through the visible list.
        Playlist playlist = new Playlist(((PlayingListAdapter) parent.getAdapter()).getItems());
        playlist.setPosition(index);
        this.category.app.getPlayerEngine().setPlaylist(playlist);
        this.category.app.getPlayerEngine().play();
        // The category id comes from the title label's tag, which must already hold an Integer or
        // this line throws.
        this.category.app.setPlayingCategory(((Integer) this.category.titleLabel.getTag()).intValue());
        this.category.app.setPlayingCategoryName(this.category.titleLabel.getText().toString());
        this.category.app.setPlayingPosition(index);
        this.category.app.setAppVisible(true);
        // The host is taken from the tapped entity only, not from the other stories in the list.
        this.category.app.setMediaServerHost(entity.serverHost);
        ((MainTabs) this.category.getParent()).checkRadio(R.id.radio_playing);
    }
}
