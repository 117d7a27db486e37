/*
 * Hosts a RadioFragment whose listing is chosen by the intent that started the activity. Each
 * static open method packs an action string, a title and one parameter into extras. onCreate reads
 * extra_action back and passes the matching parameter to the fragment through one of its
 * set-arguments methods. It then sets the title and places the fragment in the content container.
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
import net.cybelia.radio.fragment.RadioFragment;
import net.cybelia.radio.util.RadioProvinceList;

public class RadioActivity extends BaseActivity implements View.OnClickListener {

	protected String mAction;
	protected String mTitle;
	protected RadioFragment mRadioFragment;
	protected int mRadioType;
	protected long mProvinceCode;
	protected long mCityCode;
	protected String mKeywords;
	protected long mCategoryId;
	protected ImageButton mBtnBack;
	protected TextView mTextTitle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_radio);
		
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		
		mBtnBack.setOnClickListener(this);
		
		final Intent intent = getIntent();
		if(intent != null) {
			// The action travels as the extra_action string, not as the intent's own action, so
			// all five openers start the same explicit component.
			mAction = intent.getStringExtra("extra_action");
			mTitle = intent.getStringExtra("extra_title");
			
			FragmentTransaction transaction = mFragmentManager.beginTransaction();
			mRadioFragment = new RadioFragment();
			// At most one branch configures the fragment; an unrecognised or missing action still
			// adds it, just without any arguments set.
			if("net.cybelia.radio.action.ACTION_SEARCH".equals(mAction)) {
				mKeywords = intent.getStringExtra("q");
				mRadioFragment.setKeywordArguments(mKeywords);
			} else if("net.cybelia.radio.action.ACTION_RADIO_TYPE".equals(mAction)) {
				// Defaults apply when the extras are absent: network radio type and province code
				// 0.
				mRadioType = intent.getIntExtra("radio_type", RadioProvinceList.RADIO_NETWORK);
				mProvinceCode = intent.getLongExtra("province_code", 0L);
				mRadioFragment.setRadioTypeArguments(mRadioType, mProvinceCode);
			} else if("net.cybelia.radio.action.ACTION_CITY".equals(mAction)) {
				mCityCode = intent.getLongExtra("city_code", 110000L);
				mRadioFragment.setCityArguments(mCityCode);
			} else if("net.cybelia.radio.action.ACTION_CATEGORY".equals(mAction)) {
				mCategoryId = intent.getLongExtra("extra_category_id", -1L);
				mRadioFragment.setCategoryArguments(mCategoryId);
			}
			mTextTitle.setText(mTitle);
			// replace leaves only this fragment in the content container, and the title is set
			// before the commit.
			transaction.replace(R.id.content, mRadioFragment);
			transaction.commit();
		}
	}

	@Override
	public void onClick(View v) {
		if(v == mBtnBack) {
			finish();
		}
	}
	
	public static final void openRadioType(Context context, String title, int radioType) {
		Intent intent = new Intent(context, RadioActivity.class);
		intent.putExtra("extra_action", "net.cybelia.radio.action.ACTION_RADIO_TYPE");
		intent.putExtra("extra_title", title);
		intent.putExtra("radio_type", radioType);
		intent.putExtra("province_code", 0);
		context.startActivity(intent);
	}
	
	/**
	 * Reuses the radio-type action with RADIO_PROVINCE, so province lists go through
	 * setRadioTypeArguments rather than through a separate branch.
	 */
	public static final void openProvince(Context context, String title, long provinceCode) {
		Intent intent = new Intent(context, RadioActivity.class);
		intent.putExtra("extra_action", "net.cybelia.radio.action.ACTION_RADIO_TYPE");
		intent.putExtra("extra_title", title);
		intent.putExtra("radio_type", RadioProvinceList.RADIO_PROVINCE);
		intent.putExtra("province_code", provinceCode);
		context.startActivity(intent);
	}
	
	public static final void openCity(Context context, String title, long cityCode) {
		Intent intent = new Intent(context, RadioActivity.class);
		intent.putExtra("extra_action", "net.cybelia.radio.action.ACTION_CITY");
		intent.putExtra("extra_title", title);
		intent.putExtra("city_code", cityCode);
		context.startActivity(intent);
	}
	
	public static final void openKeyword(Context context, String title, final String keywords) {
		Intent intent = new Intent(context, RadioActivity.class);
		intent.putExtra("extra_action", "net.cybelia.radio.action.ACTION_SEARCH");
		intent.putExtra("extra_title", title);
		intent.putExtra("q", keywords);
		context.startActivity(intent);
	}
	
	public static final void openCategory(Context context, String title, long categoryId) {
		Intent intent = new Intent(context, RadioActivity.class);
		intent.putExtra("extra_action", "net.cybelia.radio.action.ACTION_CATEGORY");
		intent.putExtra("extra_title", title);
		intent.putExtra("extra_category_id", categoryId);
		context.startActivity(intent);
	}
}
