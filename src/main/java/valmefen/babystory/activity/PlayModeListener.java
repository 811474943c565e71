/*
 * Saves the random-play choice and applies it to the current playlist's shuffle flag.
 */
package valmefen.babystory.activity;

import android.widget.RadioGroup;

import com.valmefen.android.babystoryjxih.R;

import valmefen.babystory.util.AppHelper;

class PlayModeListener implements RadioGroup.OnCheckedChangeListener{
	final TabSetting setting;
	PlayModeListener(TabSetting setting){
		this.setting=setting;
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {			
		// Any checked id other than rdoRandom counts as non-random play.
		if(checkedId==R.id.rdoRandom)
		{
			AppHelper.setRandPlayMode(setting, true);
			// With no engine or playlist yet, only the preference is stored.
			if(setting.app.getPlayerEngine()!=null 
					&& setting.app.getPlayerEngine().getPlaylist()!=null)
				setting.app.getPlayerEngine().getPlaylist().setShuffle(true);
		}
		else
		{
			AppHelper.setRandPlayMode(setting, false);
			if(setting.app.getPlayerEngine()!=null 
					&& setting.app.getPlayerEngine().getPlaylist()!=null)
				setting.app.getPlayerEngine().getPlaylist().setShuffle(false);
		}				
	}
}
