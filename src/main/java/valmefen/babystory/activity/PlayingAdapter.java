/*
 * Renders the TabPlaying playlist of MediaEntity items into item_playing rows, marking the
 * selected row and each item's favorite state. Rows are built once and cached in a
 * PlayingViewHolder. One shared PlayingLoveClickListener serves every love button and finds its
 * item through the button's tag, which getView sets on every bind. selectedPosition, set through
 * setSelectedPosition, drives the cover icon and the title and duration colors, and favorite state
 * is read from the activity's application object.
 */
package valmefen.babystory.activity;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmefen.android.babystoryjxih.R;

import java.util.List;

import valmefen.babystory.entity.MediaEntity;
import valmefen.babystory.util.AppHelper;
import valmefen.babystory.util.FileUtils;
import valmefen.babystory.util.StringUtils;

public class PlayingAdapter extends BaseAdapter {
	final TabPlaying activity;
	private List items;

	private LayoutInflater inflater;
	BitmapDrawable placeholderIcon = null;
	BitmapDrawable fallbackIcon = null;
	private View.OnClickListener loveClickListener;
	/**
	 * Row index shown as current; it stays 0 until setSelectedPosition changes it.
	 */
	int selectedPosition = 0;

	public PlayingAdapter(TabPlaying tabPlaying, List items) {
		// One listener instance is shared by all rows, because the clicked entity travels in the
		// button tag rather than in the listener.
		loveClickListener = new PlayingLoveClickListener(this);
		this.activity = tabPlaying;
		inflater = activity.getLayoutInflater();
		this.items = items;
	}

	public List getItems() {
		return items;
	}

	public void setSelectedPosition(int val) {
		selectedPosition = val;
	}

	public void setItems(List items) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View localView = convertView;
		PlayingViewHolder holder;

		MediaEntity entity = (MediaEntity) items.get(position);

		if (localView == null) {

			localView = inflater.inflate(R.layout.item_playing, null);

			holder = new PlayingViewHolder(this);
			holder.layout = (LinearLayout) localView.findViewById(R.id.pnlLayout);
			holder.titleView = (TextView) localView.findViewById(R.id.labTitle);

			holder.coverView = (ImageView) localView.findViewById(R.id.imgMusic);

			holder.durationView = (TextView) localView.findViewById(R.id.labdurable);

			holder.loveButton = (Button) localView.findViewById(R.id.btnLove);
			holder.loveButton.setOnClickListener(loveClickListener);

			localView.setTag(holder);

		} else {
			holder = (PlayingViewHolder) localView.getTag();
		}

		// Set on every bind, since a recycled button would otherwise keep the tag of the item it
		// showed before and the love click would toggle the wrong entity.
		holder.loveButton.setTag(entity);

		// The heart drawable is reapplied on each bind for the same reason: btn_love_1 marks a
		// favorite and btn_love_0 a non-favorite.
		if (activity.app.isFavorite(entity.id))
			holder.loveButton.setBackgroundResource(R.drawable.btn_love_1);
		else
			holder.loveButton.setBackgroundResource(R.drawable.btn_love_0);

		holder.titleView.setText(entity.title);

		holder.durationView.setText(StringUtils.formatDuration(entity.duration));

		// Only the selected row shows the cover image and the light title color; every other row
		// hides the cover and uses the general color.
		if (selectedPosition == position) {
			holder.coverView.setVisibility(View.VISIBLE);
			holder.titleView.setTextColor(activity.getResources().getColor(R.color.list_item_title_light));
		} else {
			holder.coverView.setVisibility(View.GONE);
			holder.titleView.setTextColor(activity.getResources().getColor(R.color.list_item_title_general));
		}

		// downloaded or selected items show their duration highlighted
		String localFile = AppHelper.appDir + FileUtils.getFileName(entity.url);
		if (FileUtils.fileExists(localFile) || selectedPosition == position)
			holder.durationView.setTextColor(activity.getResources().getColor(R.color.list_item_durable_light));
		else
			holder.durationView.setTextColor(activity.getResources().getColor(R.color.list_item_durable_general));

		return localView;
	}

}
