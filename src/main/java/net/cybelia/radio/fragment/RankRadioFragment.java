/*
 * Shows a single, unpaged list of ranked radio stations whose size comes from the "extra_count"
 * argument, 50 by default. onCreateView builds the list and registers a receiver, then loadData
 * sends one request. Its callback either replaces the adapter contents in displayRadioList or, on
 * an error or empty result, clears them and shows a no-data hint. mLoading is set while a request
 * is pending, so connectivity broadcasts retry only when the list is empty and idle. Taps play a
 * station and long presses open the options dialog.
 */
package net.cybelia.radio.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioList;

import java.util.HashMap;
import java.util.Map;

import net.cybelia.radio.R;
import net.cybelia.radio.app.RadioAdapter;
import net.cybelia.radio.config.Configuration;
import net.cybelia.radio.play.PlayManager;
import net.cybelia.radio.request.AllRadioRequest;
import net.cybelia.radio.util.NetworkUtils;
import net.cybelia.radio.util.NormalUtils;

public class RankRadioFragment extends AbstractFragment implements OnItemClickListener, OnItemLongClickListener {

	private Context mContext;
	private ListView mListView;
	private View mProgress;
	
	private RadioAdapter mAdapter;
	private View mFooter;
	private TextView mTextHint;
	private boolean mLoading = false;
	
	/**
	 * Number of stations requested as "radio_count"; stays 50 unless the argument bundle holds
	 * another value.
	 */
	private int mCount = 50;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity().getBaseContext();
		
		View view = inflater.inflate(R.layout.fragment_radio, container, false);
		mTextHint = (TextView) view.findViewById(R.id.textHint);
		mListView = (ListView) view.findViewById(R.id.listView);
		mProgress = inflater.inflate(R.layout.footer_progress_color, mListView, false);
		mFooter = mProgress.findViewById(R.id.footer);
		mAdapter = new RadioAdapter(getActivity());
		mListView.addFooterView(mProgress);
		mListView.setAdapter(mAdapter);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("net.cybelia.radio.action.ACTION_UPDATE_PLAY_STATE");
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered here and unregistered in onDestroyView with the same base context, so each
		// view creation needs one matching destroy.
		mContext.registerReceiver(mReceiver, filter);
		
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		
		// Arguments are read before loadData, so the request uses the configured count.
		Bundle bundle = getArguments();
		if (bundle != null) {
			mCount = bundle.getInt("extra_count", 50);
		}
		
		loadData();
		return view;
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("net.cybelia.radio.action.ACTION_UPDATE_PLAY_STATE".equals(action)) {
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				// A connectivity change reloads only when no stations are shown and no request is
				// pending.
				if (mAdapter == null || mAdapter.getCount() == 0) {
					if (!mLoading) {
						loadData();
					}
				}
			}
        }
    };

    @Override
    public void onDestroyView() {
    	mContext.unregisterReceiver(mReceiver);
    	super.onDestroyView();
    }
	
	/**
	 * Overloads setArguments with an int; the Bundle version it calls replaces any earlier
	 * arguments, so it must run before onCreateView.
	 */
	public void setArguments(int count) {
		Bundle args = new Bundle();
		args.putInt("extra_count", count);
		setArguments(args);
	}
	
	private void loadData() {
		// When offline, mLoading stays false and the no-network hint appears only if the list is
		// empty.
		if (NetworkUtils.isConnected(mContext)) {
			mLoading = true;
			mTextHint.setVisibility(View.GONE);
			mFooter.setVisibility(View.VISIBLE);
			Map<String, String> map = new HashMap<String, String>();
			map.put("radio_count", String.valueOf(mCount));
			AllRadioRequest.getRankRadios(map, mCallBack);
		} else {
			if (mAdapter == null || mAdapter.getCount() == 0) {
				mTextHint.setText(R.string.no_network);
				mTextHint.setVisibility(View.VISIBLE);
			} else {
				mTextHint.setVisibility(View.GONE);
			}
			mFooter.setVisibility(View.GONE);
		}
	}
	
	private IDataCallBack<RadioList> mCallBack = new IDataCallBack<RadioList>() {
		public void onSuccess(RadioList object) {
			displayRadioList(object);
		}
		
		public void onError(int code, String message) {
			displayRadioList(null);
		}
	};
	
	private void displayRadioList(RadioList list) {
		// The footer is hidden on every response, since there is no further page to fetch.
		mFooter.setVisibility(View.GONE);
		if (!isEmpty(list)) {
			mTextHint.setVisibility(View.GONE);
			// set replaces the previous stations, so a reload shows the fresh ranking rather than
			// adding to the old one.
			mAdapter.set(list.getRadios());
			mAdapter.notifyDataSetChanged();
		} else {
			mTextHint.setText(R.string.no_data);
			mTextHint.setVisibility(View.VISIBLE);
			mAdapter.clear();
			mAdapter.notifyDataSetChanged();
		}
		mLoading = false;
	}
	
	/**
	 * Treats both a null response and a null or empty station list as empty.
	 */
	private boolean isEmpty(RadioList list) {
		return (list == null || NormalUtils.isEmpty(list.getRadios()));
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		Radio radio = mAdapter.get(position);
		boolean toPlayer = Configuration.getInstance(mContext).getToPlayer();
		PlayManager.play(getActivity(), radio, toPlayer);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		Radio radio = mAdapter.get(position);
		if (radio != null) {
			displayRadioOptionsDialog(mContext, radio);
		}
		return true;
	}
	
}
