/*
 * Feeds category rows to a list view, each showing a category's title and an icon that is either
 * fetched from its URL or a built-in default. setCategories swaps the list without redrawing, so
 * the caller must ask for the redraw. Each row view carries one AdapterRefreshListener on its
 * icon, which redraws the list when an image finishes loading for a view that no longer shows it.
 */
package valmefen.babystory.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmefen.android.babystoryjxih.R;

import valmefen.babystory.entity.CategoryEntity;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {
    final TabCategory tab;
    private List categories;
    private LayoutInflater inflater;

    public CategoryAdapter(final TabCategory tab, final List categories) {
        this.tab = tab;
        this.inflater = tab.getLayoutInflater();
        this.categories = categories;
    }

    public void setCategories(final List categories) {
        this.categories = categories;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return categories == null ? 0 : categories.size();
    }

    @Override
    public Object getItem(int position) {
        return position < categories.size()
                ? categories.get(position)
                : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final CategoryEntity entity = (CategoryEntity) categories.get(position);
        CategoryViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_category, null);

            holder = new CategoryViewHolder(this);
            holder.title = (TextView) view.findViewById(R.id.labTitle);
            holder.icon = (AutoImageView) view
                    .findViewById(R.id.imgIcon);
            // The listener is attached only when the icon has none, so a row view never gets a
            // second one.
            if( holder.icon.getListener() == null ){
                holder.icon.setListener(new AdapterRefreshListener(this));
            }
            view.setTag(holder);
        } else {
            holder = (CategoryViewHolder) view.getTag();
        }
        if (entity.iconUrl != null && entity.iconUrl.startsWith("http://")) {
            holder.icon.setUrl(entity.iconUrl);
            holder.icon.loadImage();
        } else { // 无效URL地址，显示默认图标
            holder.icon.setImageResource(R.drawable.icon_category1);
        }
        holder.title.setText(entity.title);

        return view;
    }

}
