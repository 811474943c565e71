/*
 * Supplies list rows for search results held by TabSearch. Each row is built from a MediaEntity,
 * and the entity's speed picks the layout. The love button is wired to one shared
 * ItemLoveClickListener, which finds the item through the button's tag. setItems only swaps the
 * list reference, so the list view is not told to redraw.
 */
package valmefen.babystory.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmefen.android.babystoryjxih.R;

import java.util.List;

import valmefen.babystory.entity.MediaEntity;
import valmefen.babystory.util.StringUtils;

public class SearchResultAdapter extends BaseAdapter {
    final TabSearch search;
	private int selected = 0;
	private LayoutInflater inflater;
	private List items = null;
	public SearchResultAdapter(TabSearch search, List items)	{
		this.search = search;
		this.inflater = search.getLayoutInflater();
		this.items = items;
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
        // Positions at or past the end yield null instead of throwing.
        return position < items.size() ? items.get(position) : null;  
    }

    @Override
    public long getItemId(int position) {  
        return position;
    }  
    
    private View.OnClickListener loveListener = new ItemLoveClickListener(this);
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MediaEntity entity = (MediaEntity) items.get(position);
		View v=null;
		// A negative speed selects the playing layout; zero or more selects the search layout.
		if(entity.speed>=0)
			v= inflater.inflate(R.layout.item_search, null);
		else
			v= inflater.inflate(R.layout.item_playing, null);

			// A new row and holder are built on every call, and convertView is not reused.
			ItemViewHolder holder =new ItemViewHolder(this);
			// titleView and loveButton are used without null checks, so both layouts must contain
			// labTitle and btnLove.
			holder.titleView = (TextView) v.findViewById(R.id.labTitle);
			holder.durableView = (TextView) v.findViewById(R.id.labdurable);
			holder.loveButton = (Button) v.findViewById(R.id.btnLove);
			holder.loveButton.setOnClickListener(loveListener);
			holder.sizeView = (TextView) v.findViewById(R.id.labSize);
			holder.formatView = (TextView) v.findViewById(R.id.labFormat);
			holder.authorView = (TextView) v.findViewById(R.id.labAuthor);
			holder.speedView = (ImageView) v.findViewById(R.id.imgSpeed);
			// The click listener reads this tag to know which entity was tapped.
			holder.loveButton.setTag(entity);
			
			if (search.app.isFavorite(entity.id))
				holder.loveButton.setBackgroundResource(R.drawable.btn_love_1);
			else
				holder.loveButton.setBackgroundResource(R.drawable.btn_love_0);
			
			holder.titleView.setText(entity.title);
			if (holder.durableView != null) {
				holder.durableView.setText(StringUtils.formatDuration(entity.duration));
			}
			if (holder.sizeView != null) {
				holder.sizeView.setText(StringUtils.formatFileSize(entity.size));
			}
			
			if (holder.formatView != null) {
				holder.formatView.setText(entity.format);
			}
			
			if (holder.authorView != null) {
				holder.authorView.setText(entity.author);
			}
			
			if (holder.speedView != null) {
				// speed icons are consecutive drawable ids from speed_0 to speed_9
				int i = entity.speed + R.drawable.speed_0;
				if (i >= R.drawable.speed_0
						&& i <= R.drawable.speed_9) {
					holder.speedView.setImageResource(i);
				}
			}
		return v;
	}
}
