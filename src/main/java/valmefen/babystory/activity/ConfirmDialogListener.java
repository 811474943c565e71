/*
 * Clears the settings screen's cache when its dialog button is clicked; which button was clicked
 * is not checked.
 */
package valmefen.babystory.activity;

import android.content.DialogInterface;

class ConfirmDialogListener implements android.content.DialogInterface.OnClickListener {
	final TabSetting setting;
	ConfirmDialogListener(TabSetting setting){
		this.setting=setting;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		setting.clearCache();
	}
}
