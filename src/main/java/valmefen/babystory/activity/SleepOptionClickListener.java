/*
 * Closes the sleep dialog when a tapped option is already checked, which covers re-tapping the
 * current choice, since that produces no checked-change event.
 */
package valmefen.babystory.activity;

import android.view.View;
import android.widget.RadioButton;

class SleepOptionClickListener implements View.OnClickListener {
    final SleepDialog dialog;

    SleepOptionClickListener(SleepDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (((RadioButton) v).isChecked()) {
            this.dialog.cancel();
        }
    }
}
