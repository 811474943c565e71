/*
 * Saves the auto-play preference whenever the settings switch changes; nothing else is updated
 * here.
 */
package valmefen.babystory.activity;

import android.widget.CompoundButton;

import valmefen.babystory.util.AppHelper;

class SettingSwitchListener implements CompoundButton.OnCheckedChangeListener{
	final TabSetting setting;
	SettingSwitchListener(TabSetting setting){
		this.setting=setting;
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		AppHelper.setAutoPlay(setting,isChecked);
	}
}
