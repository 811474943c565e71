/*
 * Sets the media server host from the settings screen's serverValues when a server radio button is
 * checked.
 */
package valmefen.babystory.activity;

import android.widget.RadioGroup;

import com.valmefen.android.babystoryjxih.R;

class ServerSelectListener implements RadioGroup.OnCheckedChangeListener{
	final TabSetting setting;
	ServerSelectListener(TabSetting setting){
		this.setting=setting;
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The three buttons map to indexes 0, 1 and 2, so serverValues needs at least three
		// entries; other ids change nothing.
		switch(checkedId)
		{
		case R.id.rdoMainServer:			
			setting.app.setMediaServerHost(setting.serverValues[0]);
			break;
		case R.id.rdoChinaNet:
			setting.app.setMediaServerHost(setting.serverValues[1]);
			break;
		case R.id.rdoUnicom:
			setting.app.setMediaServerHost(setting.serverValues[2]);
			break;				
		}
	}
}
