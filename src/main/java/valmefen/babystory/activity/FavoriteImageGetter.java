/*
 * Supplies drawables for images in HTML text: the names btn_love_0 and btn_love_1 map to the
 * love-button drawables, and any other name gets the add-to-download drawable.
 */
package valmefen.babystory.activity;

import android.graphics.drawable.Drawable;
import android.text.Html;

import com.valmefen.android.babystoryjxih.R;

class FavoriteImageGetter implements Html.ImageGetter {
    final TabFavorite tab;

    FavoriteImageGetter(final TabFavorite tab) {
        this.tab = tab;
    }

    @Override
    public Drawable getDrawable(String url) {
        Drawable drawable = null;
        if (url.equals("btn_love_0")) {
            drawable = tab.getResources()
                    .getDrawable(R.drawable.btn_love_0);
        } else if (url.equals("btn_love_1")) {
            drawable = tab.getResources()
                    .getDrawable(R.drawable.btn_love_1);
        } else {
            drawable = tab.getResources().getDrawable(
                    R.drawable.btn_addto_dl_0);
        }
        drawable.setDither(true);
        // Bounds must be set for the drawable to appear in HTML text; here it keeps its natural
        // size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        return drawable;
    }

}
