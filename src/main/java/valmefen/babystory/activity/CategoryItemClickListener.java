/*
 * Routes a tap on a category row: rows with children open the sub-category list and other rows
 * open that category's stories, each by id and title on the owning TabCategory.
 */
package valmefen.babystory.activity;

import android.view.View;
import android.widget.AdapterView;

import valmefen.babystory.entity.CategoryEntity;

class CategoryItemClickListener implements AdapterView.OnItemClickListener {
    final TabCategory category;

    CategoryItemClickListener(TabCategory category) {
        this.category = category;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The raw position is used with no header offset.
        CategoryEntity item = (CategoryEntity) parent.getAdapter().getItem(position);
        if (item.hasChild) {
            this.category.showCategory(item.id, item.title);
        } else {
            this.category.showStories(item.id, item.title);
        }
    }
}
