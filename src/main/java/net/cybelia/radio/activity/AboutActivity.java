/*
 * Shows the about screen: it fills the title and the version text, passes three TextViews to
 * helper methods together with their format strings, and wires the back and help buttons to one
 * click handler. The buttons are found once in onCreate and kept in fields, so that onClick can
 * tell them apart by identity.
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
import net.cybelia.radio.util.NormalUtils;

/**关于：版本、协议与政策、个人信息清单与第三方SDK目录、备案号、使用帮助*/
public class AboutActivity extends BaseActivity implements View.OnClickListener {
    /**返回*/
    private ImageButton mBtnBack;
    /**使用帮助*/
    private Button mBtnHelp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.activity_about);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mBtnHelp = (Button) findViewById(R.id.btnHelp);
        ((TextView) findViewById(R.id.textTitle)).setText(R.string.about);
        ((TextView) findViewById(R.id.textVersion)).setText(getString(R.string.app_version, NormalUtils.getAppVersionName(this)));
        // The helpers get the TextView and a format string resource; the ICP line takes no format.
        addPrivacyServicesLinks((TextView) findViewById(R.id.textPrivacyServices), R.string.about_privacy_services_format);
        addPersonThirdListLinks((TextView) findViewById(R.id.textPersonThirdList), R.string.about_person_third_list_format);
        addAppIcpLinks((TextView) findViewById(R.id.textAppIcp));
        mBtnBack.setOnClickListener(this);
        mBtnHelp.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Compared by reference with the views kept in onCreate; a click on any other view does
        // nothing.
        if (v == mBtnBack) {
            finish();
        } else if (v == mBtnHelp) {
            help();
        }
    }

    /**打开*/
    public static void open(Context context) {
        // No new-task flag is added, so callers should pass an Activity context.
        context.startActivity(new Intent(context, AboutActivity.class));
    }
}
