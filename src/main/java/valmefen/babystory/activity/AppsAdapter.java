/*
 * Binds a list of TextRecord items to rows inflated from item_app for the AppsUnion activity,
 * using the view-holder pattern. A new row's title, icon and intro views are looked up once and
 * stored in the row's tag, and recycled rows reuse them. Each bind points the AutoImageView at the
 * record's summary and starts loading it.
 */
package valmefen.babystory.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmefen.android.babystoryjxih.R;

import java.util.List;

import valmefen.babystory.entity.TextRecord;

public class AppsAdapter extends BaseAdapter {
	final AppsUnion activity;
	private List apps;

	private LayoutInflater inflater;
	private int position = 0;

	public AppsAdapter(AppsUnion appsUnion, List apps) {
		this.activity = appsUnion;
		inflater = activity.getLayoutInflater();
		this.apps = apps;
	}

	@Override
	public int getCount() {
		return apps == null ? 0 : apps.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a position at or past the end instead of throwing.
		return position < apps.size() ? apps.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View localView = convertView;
		ImageItemHolder holder;

		TextRecord entity = (TextRecord) apps.get(position);

		if (localView == null) {
			localView = inflater.inflate(R.layout.item_app, null);

			holder = new ImageItemHolder(this);
			holder.titleView = (TextView) localView.findViewById(R.id.labTitle);
			holder.image = (AutoImageView) localView.findViewById(R.id.imgIcon);
			holder.infoView = (TextView) localView.findViewById(R.id.labIntro);

			// The refresh listener is attached only when a freshly inflated image view has none
			// yet.
			if (holder.image.getListener() == null)
				holder.image.setListener(new AdapterRefreshCallback(this));

			localView.setTag(holder);
		} else {

			holder = (ImageItemHolder) localView.getTag();
		}
		// A recycled row still shows the previous record, so the image URL, the texts and the
		// intro visibility are reset on every bind.
		holder.image.setUrl(entity.summary);
		holder.image.loadImage();

		holder.titleView.setText(entity.title);
		holder.infoView.setText(entity.subtitle);

		// The intro line shows only for subtitles longer than two characters: "abc" is shown,
		// while "ab" or null hides the view.
		if (entity.subtitle != null && entity.subtitle.length() > 2)
			holder.infoView.setVisibility(View.VISIBLE);
		else
			holder.infoView.setVisibility(View.GONE);

		return localView;
	}
}
