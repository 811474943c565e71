/*
 * Switches the tab host to the tab whose tag matches the checked bottom radio button; any other id
 * leaves the current tab unchanged.
 */
package valmefen.babystory.activity;

import android.widget.RadioGroup;

import com.valmefen.android.babystoryjxih.R;

class MainTabsRadioListener implements RadioGroup.OnCheckedChangeListener {
    final MainTabs tabs;

    MainTabsRadioListener(MainTabs tabs) {
        this.tabs = tabs;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
        switch (checkId) {
            case R.id.radio_playing:
                this.tabs.tabHost.setCurrentTabByTag("TabPlaying");
                return;
            case R.id.radio_category:
                this.tabs.tabHost.setCurrentTabByTag("TabCategory");
                return;
            case R.id.radio_favorite:
                this.tabs.tabHost.setCurrentTabByTag("TabFavorite");
                return;
            case R.id.radio_setting:
                this.tabs.tabHost.setCurrentTabByTag("TabSetting");
                return;
            // This also covers -1, which RadioGroup reports when the selection is cleared.
            default:
                return;
        }
    }
}
