/*
 * Dialog for choosing a sleep timer from six radio options keyed by minutes: 0, 15, 30, 45, 60 and
 * 90. onCreate fills the map, checks the stored choice, then binds listeners. Checking an option
 * runs SleepOptionListener, which unchecks the rest, saves the value and calls applySleepTimer to
 * send start_sleeping or stop_sleeping to PlayerService and close the dialog. The choice is
 * static, so it survives from one dialog instance to the next within the process.
 */
package valmefen.babystory.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.valmefen.android.babystoryjxih.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import valmefen.babystory.util.AppHelper;

public class SleepDialog extends AlertDialog {
    static int selectedMinutes = 0;
    private CompoundButton.OnCheckedChangeListener checkListener = new SleepOptionListener(this);
    /**
     * Raw map from Integer minutes to RadioButton, hence the casts where it is read.
     */
    private Map radioButtons = new HashMap();

    public SleepDialog(Context context) {
        super(context);
    }

    /**
     * A value with no matching option checks nothing and leaves selectedMinutes unchanged.
     */
    private void selectMinutes(int minutes) {
        for (Integer option : (Set<Integer>) this.radioButtons.keySet()) {
            if (option.equals(Integer.valueOf(minutes))) {
                ((RadioButton) this.radioButtons.get(option)).setChecked(true);
                selectedMinutes = minutes;
            }
        }
    }

    private void bindListeners() {
        for (Integer option : (Set<Integer>) this.radioButtons.keySet()) {
            ((RadioButton) this.radioButtons.get(option)).setTag(option);
            ((RadioButton) this.radioButtons.get(option)).setOnCheckedChangeListener(this.checkListener);
            ((RadioButton) this.radioButtons.get(option)).setOnClickListener(new SleepOptionClickListener(this));
        }
    }

    /**
     * Keeps one option checked; each setChecked(false) re-enters SleepOptionListener with
     * isChecked false, which it ignores.
     */
    final void uncheckOthers(int minutes) {
        for (Integer option : (Set<Integer>) this.radioButtons.keySet()) {
            if (!option.equals(Integer.valueOf(minutes))) {
                ((RadioButton) this.radioButtons.get(option)).setChecked(false);
            }
        }
    }

    protected void applySleepTimer() {
        AppHelper.log("apply sleep after " + selectedMinutes + " minutes");
        Intent intent = new Intent(StoryApplication.getInstance(), PlayerService.class);
        // 0, the rdo0 option, stops the timer. The intent carries only the action, with no minute
        // count.
        if (selectedMinutes > 0) {
            intent.setAction("start_sleeping");
        } else {
            intent.setAction("stop_sleeping");
        }
        StoryApplication.getInstance().startService(intent);
        // Closing here means each choice is applied once and the dialog goes away.
        cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_sleep);
        this.radioButtons.put(Integer.valueOf(15), (RadioButton) findViewById(R.id.rdo15));
        this.radioButtons.put(Integer.valueOf(30), (RadioButton) findViewById(R.id.rdo30));
        this.radioButtons.put(Integer.valueOf(45), (RadioButton) findViewById(R.id.rdo45));
        this.radioButtons.put(Integer.valueOf(60), (RadioButton) findViewById(R.id.rdo60));
        this.radioButtons.put(Integer.valueOf(90), (RadioButton) findViewById(R.id.rdo90));
        this.radioButtons.put(Integer.valueOf(0), (RadioButton) findViewById(R.id.rdo0));
        // Checking the stored option before bindListeners means opening the dialog fires no
        // listener, so the timer is not re-applied just by showing it.
        selectMinutes(selectedMinutes);
        bindListeners();
    }
}
