/*
 * Caches a category row's title and icon views so getView skips repeated lookups.
 */
package valmefen.babystory.activity;

import android.widget.TextView;

class CategoryViewHolder {
    final CategoryAdapter adapter;
    TextView title;
    AutoImageView icon;

    CategoryViewHolder(final CategoryAdapter adapter) {
        this.adapter = adapter;
    }
}
