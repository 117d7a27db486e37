/*
 * Hosts a ProvinceRadioFragment under a title bar whose text comes from the launching intent's
 * extra_title. open() builds that intent. onCreate sets the title and puts the fragment from
 * newFragment into R.id.content, and the back button finishes the activity.
 */
package net.cybelia.radio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import net.cybelia.radio.R;
import net.cybelia.radio.fragment.ProvinceRadioFragment;

/**省、直辖市节目*/
public class ProvinceRadioActivity extends BaseActivity implements View.OnClickListener {
    /**返回*/
    private ImageButton mBtnBack;
    /**标题*/
    private TextView mTextTitle;
    /**标题*/
    private String mTitle;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mTextTitle = (TextView)findViewById(R.id.textTitle);
        mBtnBack.setOnClickListener(this);
        Intent i = getIntent();
        if (i != null) {
            // A missing extra gives a null title, which leaves the title view empty.
            mTitle = i.getStringExtra("extra_title");
            mTextTitle.setText(mTitle);
            // The replace runs on every onCreate with an intent, so a recreated activity gets a
            // fresh fragment from newFragment.
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.replace(R.id.content, newFragment());
            transaction.commit();
        }
    }

    /**各省标签页的Fragment*/
    protected Fragment newFragment() {
        // Subclasses override this to host a different fragment under the same title bar.
        return new ProvinceRadioFragment();
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnBack) {
            finish();
        }
    }

    /**打开*/
    public static void open(Context context, String title) {
        Intent i = new Intent (context, ProvinceRadioActivity.class);
        i.putExtra("extra_title", title);
        context.startActivity(i);
    }
}
