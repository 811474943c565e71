/*
 * Builds playing-list rows with title, duration and a love button, and sends every love click to
 * one shared PlayingClickListener. Each inflated view gets its holder once and keeps it in its
 * tag. Every bind rewrites the button tag, the favorite background and the duration color, so a
 * recycled view shows only the current item. setItems swaps the list without redrawing, so the
 * caller must ask for the redraw.
 */
package valmefen.babystory.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.valmefen.android.babystoryjxih.R;

import valmefen.babystory.entity.MediaEntity;
import valmefen.babystory.util.AppHelper;
import valmefen.babystory.util.FileUtils;
import valmefen.babystory.util.StringUtils;

import java.util.List;

/**
 * 播放列表的适配器类。
 * 
 */
public class PlayingListAdapter extends BaseAdapter {
	final TabCategory tab;
	private List items;
	private LayoutInflater inflater;

	private int selectedIndex = 0;
	private View.OnClickListener clickListener = new PlayingClickListener(this);

	public PlayingListAdapter(final TabCategory tab,
			final List items) {
		this.tab = tab;
		this.inflater = tab.getLayoutInflater();
		this.items = items;
	}

	public List getItems() {
		return this.items;
	}

	public void setItems(final List items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final MediaEntity item = (MediaEntity) items.get(position);

		// Views and the listener are looked up only when a view is first inflated, and a recycled
		// view reuses the holder in its tag.
		if (view == null) {
			view = inflater.inflate(R.layout.item_playing, null);

			final PlayingListViewHolder holder = new PlayingListViewHolder(this);
			holder.titleLabel = (TextView) view.findViewById(R.id.labTitle);
			holder.durationLabel = (TextView) view
					.findViewById(R.id.labdurable);
			holder.loveButton = (Button) view.findViewById(R.id.btnLove);
			holder.loveButton.setOnClickListener(clickListener);
			view.setTag(holder);
		}

		final PlayingListViewHolder holder = (PlayingListViewHolder) view.getTag();
		// The tag is rewritten on every bind because a recycled button would otherwise act on the
		// story it showed before.
		holder.loveButton.setTag(item);

		if (tab.app.isFavorite(item.id)) { // 已经收藏
			holder.loveButton.setBackgroundResource(R.drawable.btn_love_1);
		} else {
			holder.loveButton.setBackgroundResource(R.drawable.btn_love_0);
		}
		
		holder.titleLabel.setText(item.title);
		holder.durationLabel.setText(StringUtils.formatDuration(item.duration));

		// 检查本地是否存在
		String fileName =  AppHelper.appDir + FileUtils.getFileName(item.url);
		// Duration text takes the light color when the story's file is already in
		// AppHelper.appDir.
		if (FileUtils.fileExists(fileName)) {
			holder.durationLabel.setTextColor(tab.getResources().getColor(
				R.color.list_item_durable_light));
		} else {
			holder.durationLabel.setTextColor(tab.getResources().getColor(
				R.color.list_item_durable_general));
		}

		return view;
	}
}
