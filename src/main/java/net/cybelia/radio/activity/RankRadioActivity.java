/*
 * Shows a ranking list by hosting a RankRadioFragment in the shared activity_radio layout, titled
 * and sized from the starting intent's extras.
 */
package net.cybelia.radio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import net.cybelia.radio.R;
import net.cybelia.radio.fragment.RankRadioFragment;

public class RankRadioActivity extends BaseActivity implements View.OnClickListener {

	private String mTitle;
	private ImageButton mBtnBack;
	private TextView mTextTitle;
	private int mCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_radio);
		
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		
		mBtnBack.setOnClickListener(this);
		
		final Intent intent = getIntent();
		if(intent != null) {
			mTitle = intent.getStringExtra("extra_title");
			// With no extra_count, the fragment is asked for 50 entries.
			mCount = intent.getIntExtra("extra_count", 50);
			
			mTextTitle.setText(mTitle);
			
			FragmentTransaction transaction = mFragmentManager.beginTransaction();
			RankRadioFragment rankRadioFragment = new RankRadioFragment();
			rankRadioFragment.setArguments(mCount);
			transaction.replace(R.id.content, rankRadioFragment);
			transaction.commit();
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v == mBtnBack) {
			finish();
		}
	}
	
	public static final void open(Context context, String title, int count) {
		Intent intent = new Intent(context, RankRadioActivity.class);
		intent.putExtra("extra_title", title);
		// Non-positive counts are not sent, so onCreate falls back to 50; for example,
		// open(context, title, 0) passes 50 to the fragment.
		if(count > 0) {
			intent.putExtra("extra_count", count);
		}
		context.startActivity(intent);
	}

}
