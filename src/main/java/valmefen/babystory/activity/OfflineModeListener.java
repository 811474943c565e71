/*
 * Persists the offline-mode switch and starts or stops the player service's proxy to match.
 */
package valmefen.babystory.activity;

import android.content.Intent;
import android.widget.CompoundButton;

import valmefen.babystory.util.AppHelper;

class OfflineModeListener implements CompoundButton.OnCheckedChangeListener{
	final TabSetting setting;
	OfflineModeListener(TabSetting setting){
		this.setting=setting;
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Stored as false when the SD card is not mounted, even if the switch is checked.
		AppHelper.setOffLineEnabled(setting, isChecked && AppHelper.isSdCardMounted());				
		Intent intent=new Intent(setting, PlayerService.class);
		if(isChecked){
			if(!AppHelper.isSdCardMounted()){
				AppHelper.showAlert(setting.app, "当前SD卡不可用，无法启用离线模式");
				// Returns before starting the service, so no proxy action is sent.
				return;
			}
			intent.setAction("start_proxy");								
		}else{
			intent.setAction("stop_proxy");
		}
		setting.startService(intent);
	}
}
