/*
 * Starts playback of the favorites list when a row is tapped: it records the playing category and
 * position, gives the player engine a playlist of every favorite starting at the tapped row, plays
 * it, and switches the parent MainTabs to the playing tab.
 */
package valmefen.babystory.activity;

import android.view.View;
import android.widget.AdapterView;

import com.valmefen.android.babystoryjxih.R;

import java.util.List;

import valmefen.babystory.entity.MediaEntity;
import valmefen.babystory.entity.Playlist;

class FavoriteItemClickListener implements AdapterView.OnItemClickListener {
    final TabFavorite tab;

    FavoriteItemClickListener(final TabFavorite tab) {
        this.tab = tab;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view,
            final int position, final long id) {

        // 替换当前播放列表
        tab.app.setPlayingCategory(-2);
        // The category name shown while playing is taken from the tab's current title text.
        tab.app.setPlayingCategoryName(tab.titleLabel.getText().toString());
        tab.app.setPlayingPosition(position);
        List<MediaEntity> items = ((FavoriteAdapter) parent.getAdapter())
                .getItems();
        Playlist playlist = new Playlist(items);
        playlist.setPosition(position);
        tab.app.getPlayerEngine().setPlaylist(playlist);

        tab.app.getPlayerEngine().play();

        ((MainTabs) (tab.getParent())).checkRadio(R.id.radio_playing);
    }

}
