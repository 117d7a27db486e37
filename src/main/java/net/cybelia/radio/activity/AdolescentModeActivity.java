/*
 * Lets the user turn adolescent mode on and off with a single button. The setting itself lives in
 * mConfig; the screen keeps no copy of it, and it reads the stored value again after each change
 * so that the button label always follows what was saved.
 */
package net.cybelia.radio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cybelia.radio.R;

/**青少年模式：开启后过滤标记为“y”的电台与分类*/
public class AdolescentModeActivity extends BaseActivity implements View.OnClickListener {
    /**返回*/
    private ImageButton mBtnBack;
    /**开启或关闭*/
    private Button mBtnSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adolescent_mode);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mBtnSwitch = (Button) findViewById(R.id.btnSwitch);
        ((TextView) findViewById(R.id.textTitle)).setText(R.string.adolescent_mode);
        mBtnBack.setOnClickListener(this);
        mBtnSwitch.setOnClickListener(this);
        // Must run after mBtnSwitch is assigned, since updateSwitch writes to it.
        updateSwitch();
    }

    private void updateSwitch() {
        // The label names the action, which is the opposite of the current state: while the mode
        // is on, the button offers to close it.
        mBtnSwitch.setText(mConfig.getAdolescentMode() ? R.string.close_adolescent_mode : R.string.open_adolescent_mode);
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnBack) {
            finish();
        } else if (v == mBtnSwitch) {
            // Reads the stored value and writes back its inverse, then relabels the button from
            // the new value.
            mConfig.setAdolescentMode(!mConfig.getAdolescentMode());
            updateSwitch();
        }
    }

    /**打开*/
    public static void open(Context context) {
        context.startActivity(new Intent(context, AdolescentModeActivity.class));
    }
}
