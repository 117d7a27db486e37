/*
 * Lists the radios stored locally under one data type: favorites, or play record for any other
 * type value. LoadRadioTask reads the stored rows off the UI thread and fills the list. It then
 * asks the network for the matching Radio objects, which are needed before a tapped row can be
 * played. A long press or the delete-all button opens a confirm dialog that deletes through
 * RadioDataUtils. The list refreshes only when the RadioDataUtils.ACTION_RADIO_DATA_CHANGE
 * broadcast arrives, because the dialogs do not reload it themselves.
 */
package net.cybelia.radio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioListById;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cybelia.radio.R;
import net.cybelia.radio.app.AlertDialog;
import net.cybelia.radio.litepal.RadioData;
import net.cybelia.radio.play.PlayManager;
import net.cybelia.radio.util.NormalUtils;
import net.cybelia.radio.util.RadioDataUtils;
import net.tsz.afinal.FinalBitmap;

public class RadioDataActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	
	/**要查询的数据类型**/
	public static final String DATA_TYPE = "data_type";

	private ImageButton mBtnBack;
	private TextView mTextTitle;
	private ListView mListView;
	private TextView mTextHint;
	private Button mBtnDeleteAll;
	private View mProgress;
	
	private FinalBitmap mFinalBitmap;
	
	private RadioDataAdapter mAdapter;
	
	/**
	 * Locally stored rows backing the adapter; row positions index straight into this list.
	 */
	private List<RadioData> mAllData;
	
	/**
	 * Network radios matching mAllData, filled asynchronously; null until the first successful
	 * response.
	 */
	private List<Radio> mAllRadio;
	
	/**
	 * Set from the DATA_TYPE extra in onCreate; a missing extra falls back to favorites.
	 */
	private int mDataType = RadioData.DATA_TYPE_FAVORITES;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy, so reloads only happen while the
	 * activity exists.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			loadData();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_radio_data);
		
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mListView = (ListView) findViewById(R.id.listView);
		mTextHint = (TextView) findViewById(R.id.textHint);
		mBtnDeleteAll = (Button) findViewById(R.id.btnDeleteAll);
		mProgress = findViewById(R.id.progress);
		
		mBtnBack.setOnClickListener(this);
		mBtnDeleteAll.setOnClickListener(this);
		
		mAllData = new ArrayList<RadioData>();
		mAdapter = new RadioDataAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		
		// The same placeholder image is shown while a cover loads and if it fails to load.
		mFinalBitmap = FinalBitmap.create(getBaseContext());
		mFinalBitmap.configLoadfailImage(R.drawable.default_loading_image);
		mFinalBitmap.configLoadingImage(R.drawable.default_loading_image);
		
		IntentFilter filter = new IntentFilter(RadioDataUtils.ACTION_RADIO_DATA_CHANGE);
		registerReceiver(mReceiver, filter);
		
		Intent intent = getIntent();
		if (intent != null) {
			mDataType = intent.getIntExtra(DATA_TYPE, RadioData.DATA_TYPE_FAVORITES);
		}
		if (mDataType == RadioData.DATA_TYPE_FAVORITES)
			mTextTitle.setText(R.string.my_favorites);
		else {
			mTextTitle.setText(R.string.play_record);
		}
		loadData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}
	
	/**加载本地数据**/
	private void loadData() {
		new LoadRadioTask().execute();
	}
	
	/**加载网络电台数据**/
	private void loadRadios() {
		// Builds a comma-separated id list with a trailing comma. For example, rows with ids 12
		// and 34 give "12,34,".
		if (mAllData != null) {
			StringBuffer buffer = new StringBuffer();
			for (RadioData data : mAllData) {
				if (data != null) {
					buffer.append(data.getRadioId());
					buffer.append(",");
				}
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("ids", buffer.toString());
			CommonRequest.getRadiosByIds(params, new IDataCallBack<RadioListById>() {
				
				@Override
				public void onSuccess(RadioListById result) {
					// mAllRadio is replaced only on a non-null success; on error it keeps whatever
					// it held before.
					if (result != null) {
						mAllRadio = result.getRadios();
					}
				}
				
				@Override
				public void onError(int code, String message) {
					
				}
			});
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == mBtnBack) {
			finish();
		} else if (v == mBtnDeleteAll) {
			deleteAll();
		}
	}
	
	/**删除所有数据**/
	private void deleteAll() {
		new AlertDialog.Builder(this).setDialogMessage(R.string.delete_all_play_record)
		.setDialogTitle(R.string.friend_hint)
		.setButton2(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Passing -1 in place of a radio id is what separates this delete-all call from
				// the single delete below, which passes the row's real id.
				RadioDataUtils.getInstance(getBaseContext()).delete(-1, mDataType);
			}
		}).setButton1(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Clears the flag set in onItemLongClick once the dialog closes, by any button or
				// a cancel, so taps work again.
				mLongClick = false;
			}
		})
		.show();
	}
	
	/**单个删除**/
	private void delete(final long radioId) {
		new AlertDialog.Builder(this).setDialogTitle(R.string.friend_hint)
		.setDialogMessage(R.string.delete_the_play_record)
		.setButton2(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				RadioDataUtils.getInstance(getBaseContext()).delete(radioId, mDataType);
			}
		}).setButton1(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				mLongClick = false;
			}
		})
		.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row position indexes mAllData directly, the same list the adapter draws from.
		RadioData data = mAllData.get(position);
		// Does nothing while a long-click dialog is open or before the network radios have
		// arrived; the network radio is the one whose id is the tapped row's.
		if (data != null && !mLongClick && mAllRadio != null) {
			// Matches on the radio id, not on list order, because the network response need not
			// follow the order of the ids sent.
			for (Radio radio : mAllRadio) {
				if (radio != null && radio.getDataId() == data.getRadioId()) {
					PlayManager.playRadio(this, radio, false);
				}
			}
		}
	}
	
	/**
	 * True while a delete dialog opened by a long press is showing.
	 */
	private boolean mLongClick = false;

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		RadioData data = mAllData.get(position);
		if (data != null) {
			long radioId = data.getRadioId();
			delete(radioId);
			// onItemLongClick returns false, so the event is not consumed and Android may also
			// deliver onItemClick for the same press. This flag makes that click do nothing.
			mLongClick = true;
		}
		return false;
	}

	
	private class LoadRadioTask extends AsyncTask<Void, Void, List<RadioData>> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress.setVisibility(View.VISIBLE);
			mTextHint.setVisibility(View.GONE);
		}
		
		@Override
		protected List<RadioData> doInBackground(Void... params) {
			// Runs on a worker thread; the database read stays off the UI thread.
			return RadioDataUtils.getInstance(getBaseContext()).getRadioByType(mDataType);
		}
		
		@Override
		protected void onPostExecute(List<RadioData> result) {
			super.onPostExecute(result);
			// A null or empty result shows the no-data hint and hides the list and the delete-all
			// button.
			if (result != null && result.size() > 0) {
				mAllData.clear();
				// The list is replaced by the fresh result, and only after that does loadRadios
				// build its ids from the new rows.
				mAllData = result;
				mAdapter.notifyDataSetChanged();
				mListView.setVisibility(View.VISIBLE);
				mBtnDeleteAll.setVisibility(View.VISIBLE);
				loadRadios();
			} else {
				mTextHint.setText(R.string.no_data);
				mTextHint.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				mBtnDeleteAll.setVisibility(View.GONE);
			}
			mProgress.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Entry point for other screens; dataType picks favorites or play record.
	 */
	public static void showRadioList(Context context, int dataType) {
		Intent intent = new Intent(context, RadioDataActivity.class);
		intent.putExtra(DATA_TYPE, dataType);
		context.startActivity(intent);
	}
	
	/**广播适配器**/
	public class RadioDataAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			// Returns 0 when mAllData is null.
			return mAllData == null ? 0 : mAllData.size();
		}
		
		@Override
		public Object getItem(int position) {
			return mAllData.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated once and then recycled, with their child views cached in a
			// ViewHolder set as the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.radio_item, parent, false);
				holder = new ViewHolder();
				holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
				holder.textTitle = (TextView) convertView.findViewById(R.id.textTitle);
				holder.textProgram = (TextView) convertView.findViewById(R.id.textProgram);
				holder.textPlayCount = (TextView) convertView.findViewById(R.id.textPlayCount);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			RadioData data = mAllData.get(position);
			holder.textTitle.setText(data.getRadioName());
			String programText = getString(R.string.living_format, data.getProgramName());
			holder.textProgram.setText(programText);
			// The play count is formatted by NormalUtils and then placed into the
			// radio_play_count_format string.
			String count = NormalUtils.formatNumber(getBaseContext(), data.getPlayCount());
			String playCountText = getString(R.string.radio_play_count_format, count);
			holder.textPlayCount.setText(playCountText);
			mFinalBitmap.display(holder.imgIcon, data.getCover());
			
			return convertView;
		}
	}
	
	public class ViewHolder {
		public ImageView imgIcon;
		public TextView textTitle;
		public TextView textProgram;
		public TextView textPlayCount;
	}
}
