/*
 * Handles an option becoming checked. It reads the minutes from the tag set in bindListeners,
 * unchecks the other options, stores the value statically and in saved settings, then applies the
 * timer. Unchecking events are ignored.
 */
package valmefen.babystory.activity;

import android.widget.CompoundButton;

import valmefen.babystory.util.AppHelper;

class SleepOptionListener implements CompoundButton.OnCheckedChangeListener {
    final SleepDialog dialog;

    SleepOptionListener(SleepDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            int minutes = ((Integer) buttonView.getTag()).intValue();
            this.dialog.uncheckOthers(minutes);
            SleepDialog.selectedMinutes = minutes;
            // The value is saved before applySleepTimer sends its intent.
            AppHelper.saveSleepMinute(StoryApplication.getInstance(), SleepDialog.selectedMinutes);
            AppHelper.log("Check Minute:" + SleepDialog.selectedMinutes);
            this.dialog.applySleepTimer();
        }
    }
}
