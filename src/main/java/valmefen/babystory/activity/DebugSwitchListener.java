/*
 * Keeps the settings tab's debug switch and the debug state in step: each toggle sets AppHelper's
 * logging flag and the application's debug setting to the same value.
 */
package valmefen.babystory.activity;

import android.widget.CompoundButton;

import valmefen.babystory.util.AppHelper;

class DebugSwitchListener implements CompoundButton.OnCheckedChangeListener{
	final TabSetting setting;
	DebugSwitchListener(TabSetting setting){
		this.setting=setting;
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		AppHelper.logEnabled=isChecked;
		setting.app.setDebug(isChecked);
	}
}
