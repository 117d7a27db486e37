/*
 * Shows one pageable list of radio stations chosen by one of four modes (keyword search, radio
 * type with province, city, or category), which onCreateView reads from the fragment arguments
 * into fields. loadData turns the current mode and mPage into a parameter map and hands it to
 * AllRadioRequest, and both callbacks lead into displayRadioList, which appends the results,
 * decides whether more pages exist and updates the footer and hint. Reaching the end of the list
 * bumps mPage and loads again, while refresh goes back to the first page. mLoading, mAlsoHasData
 * and mPage are the shared state that decides when a further load may start.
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
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.datatrasfer.XimalayaResponse;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioList;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioListByCategory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cybelia.radio.R;
import net.cybelia.radio.app.RadioAdapter;
import net.cybelia.radio.config.Configuration;
import net.cybelia.radio.play.PlayManager;
import net.cybelia.radio.request.AllRadioRequest;
import net.cybelia.radio.util.NetworkUtils;
import net.cybelia.radio.util.NormalUtils;

public class RadioFragment extends AbstractFragment implements OnItemClickListener, OnScrollListener, OnItemLongClickListener {

	private Context mContext;
	private ListView mListView;
	private View mProgress;
	
	private RadioAdapter mAdapter;
	private View mFooter;
	private TextView mTextHint;
	
	/**
	 * Whether another page may be requested; cleared once the last page arrives or a request
	 * fails, and set back to true by refresh.
	 */
	private boolean mAlsoHasData = true;
	/**
	 * Page index sent with the next request; starts at mFirstPageIndex and grows by one for each
	 * end-of-list load made while connected.
	 */
	private int mPage;
	private int mFirstPageIndex;
	/**
	 * Selects which request loadData sends; for any value other than the four known actions,
	 * loadData sends nothing.
	 */
	private String mAction = "net.cybelia.radio.action.ACTION_SEARCH";
	
	/**
	 * True from the moment a request is sent until displayRadioList finishes; scroll loads and
	 * connectivity refreshes are skipped while it is set.
	 */
	private boolean mLoading = false;
	
	/**
	 * Each of these is read only in its own mode: type and province for the radio-type mode, city
	 * for the city mode, category for the category mode and keywords for search.
	 */
	private long mProvinceCode;
	private int mRadioType;
	private long mCityCode;
	private long mCategoryId;
	private String mKeywords;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The same base context registers the receiver here and unregisters it in onDestroyView,
		// so both calls must keep using this field.
		mContext = getActivity().getBaseContext();
		Bundle bundle = getArguments();
        // Only the keys that belong to the chosen action are read; without arguments the search
        // action default stays in place.
        if ( bundle != null ) {
        	mAction = bundle.getString("extra_action");
        	if ("net.cybelia.radio.action.ACTION_SEARCH".equals(mAction)) {
        		mKeywords = bundle.getString("q");
        	} else if ("net.cybelia.radio.action.ACTION_RADIO_TYPE".equals(mAction)) {
        		mRadioType = bundle.getInt("radio_type");
        		mProvinceCode = bundle.getLong("province_code");
        	} else if ("net.cybelia.radio.action.ACTION_CITY".equals(mAction)) {
        		mCityCode = bundle.getLong("city_code");
        	} else if ("net.cybelia.radio.action.ACTION_CATEGORY".equals(mAction)) {
        		mCategoryId = bundle.getLong("extra_category_id");
        	}
        }
		
		View view = inflater.inflate(R.layout.fragment_radio, container, false);
		mListView = (ListView) view.findViewById(R.id.listView);
		mTextHint = (TextView) view.findViewById(R.id.textHint);
		
		// mProgress is the row added to the list, while mFooter is the inner view whose visibility
		// loadData and displayRadioList toggle.
		mProgress = inflater.inflate(R.layout.footer_progress_color, mListView, false);
		mFooter = mProgress.findViewById(R.id.footer);
		mAdapter = new RadioAdapter(getActivity());
		mListView.addFooterView(mProgress);
		
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		mListView.setOnItemLongClickListener(this);
		
		// Both the current page and the reset point come from AllRadioRequest, so refresh returns
		// to the same first index.
		mPage = mFirstPageIndex = AllRadioRequest.getFirstPageIndex();
		mAlsoHasData = true;
		loadData();
		
		// Connectivity changes retry loading while the list is still empty, and play-state
		// broadcasts redraw the rows so the adapter can show the new state.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("net.cybelia.radio.action.ACTION_UPDATE_PLAY_STATE");
		mContext.registerReceiver(mReceiver, filter);
		return view;
	}
	
	/**
	 * A connectivity change calls refresh only when no stations are shown and no request is
	 * pending, so a filled list is not cleared by it.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				if (mAdapter == null || mAdapter.getCount() == 0) {
					if (!mLoading) {
						refresh();
					}
				}
			} else if ("net.cybelia.radio.action.ACTION_UPDATE_PLAY_STATE".equals(action)) {
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
        }
    };
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	// Each onCreateView registration must be matched by this call, or the receiver would stay
    	// registered with the base context.
    	mContext.unregisterReceiver(mReceiver);
    }
	
	/**
	 * Each setter replaces the whole argument bundle, so only the last one called takes effect,
	 * and it must run before onCreateView reads the arguments.
	 */
	public void setRadioTypeArguments(int radioType, long provinceCode) {
		Bundle args = new Bundle();
		args.putInt("radio_type", radioType);
		args.putLong("province_code", provinceCode);
		args.putString("extra_action", "net.cybelia.radio.action.ACTION_RADIO_TYPE");
		setArguments(args);
    }

    public void setCityArguments(long cityCode) {
    	Bundle args = new Bundle();
		args.putLong("city_code", cityCode);
		args.putString("extra_action", "net.cybelia.radio.action.ACTION_CITY");
		setArguments(args);
    }

    public void setKeywordArguments(String keywords) {
    	Bundle args = new Bundle();
		args.putString("q", keywords);
		args.putString("extra_action", "net.cybelia.radio.action.ACTION_SEARCH");
	    setArguments(args);
    }
    
    public void setCategoryArguments(long categoryId) {
    	Bundle args = new Bundle();
		args.putLong("extra_category_id", categoryId);
		args.putString("extra_action", "net.cybelia.radio.action.ACTION_CATEGORY");
	    setArguments(args);
    }
    
    /**
     * Changes only the province and reloads from the first page; the mode and radio type stay as
     * they were.
     */
    public void refresh(long provinceCode) {
    	mProvinceCode = provinceCode;
    	refresh();
    }
    
    /**
     * Resets paging and empties the adapter before loading, so results for the new query start
     * from an empty list; mLoading is not checked here.
     */
    public void refresh() {
    	mPage = mFirstPageIndex;
    	mAlsoHasData = true;
    	if (mAdapter != null) {
    		mAdapter.clear();
    		mAdapter.notifyDataSetChanged();
    	}
    	loadData();
    }
    
	protected void loadData() {
		// When offline, nothing is sent and mLoading is left unchanged, so noNetwork only updates
		// the hint and hides the footer.
		if (NetworkUtils.isConnected(mContext)) {
			mTextHint.setVisibility(View.GONE);
			mFooter.setVisibility(View.VISIBLE);
			
			Map<String, String> map = new HashMap<String, String>();
			// Every mode sends its page number; only the category mode uses the other callback,
			// because its response type differs.
			if ("net.cybelia.radio.action.ACTION_SEARCH".equals(mAction)) {
				mLoading = true;
				map.put("q", mKeywords);
				map.put("page", String.valueOf(mPage));
				AllRadioRequest.getSearchedRadios(map, mRadioListCallBack);
			} else if ("net.cybelia.radio.action.ACTION_RADIO_TYPE".equals(mAction)) {
				mLoading = true;
				map.put("radio_type", String.valueOf(mRadioType));
				map.put("province_code", String.valueOf(mProvinceCode));
				map.put("page", String.valueOf(mPage));
				AllRadioRequest.getRadios(map, mRadioListCallBack);
			} else if ("net.cybelia.radio.action.ACTION_CITY".equals(mAction)) {
				mLoading = true;
				map.put("city_code", String.valueOf(mCityCode));
				map.put("page", String.valueOf(mPage));
				AllRadioRequest.getRadiosByCity(map, mRadioListCallBack);
			} else if ("net.cybelia.radio.action.ACTION_CATEGORY".equals(mAction)) {
				mLoading = true;
				map.put("radio_category_id", String.valueOf(mCategoryId));
				map.put("page", String.valueOf(mPage));
				AllRadioRequest.getRadiosByCategory(map, mRadioListByCategoryCallBack);
			}
		} else {
			noNetwork();
		}
	}
	
	protected void noNetwork() {
		// The no-network hint is shown only when nothing has been loaded yet; otherwise the
		// existing rows stay visible.
		if (mAdapter == null || mAdapter.getCount() == 0) {
			mTextHint.setText(R.string.no_network);
			mTextHint.setVisibility(View.VISIBLE);
		} else {
			mTextHint.setVisibility(View.GONE);
		}
		mFooter.setVisibility(View.GONE);
	}
	
	/**
	 * Both callbacks wrap the response in MyRadioList so that displayRadioList handles the two
	 * response types the same way; an error is passed on as null.
	 */
	private IDataCallBack<RadioList> mRadioListCallBack = new IDataCallBack<RadioList>() {
		public void onSuccess(RadioList object) {
			MyRadioList list = new MyRadioList(object);
			displayRadioList(list);
		}
		
		public void onError(int code, String message) {
			displayRadioList(null);
		}
	};
	
	private IDataCallBack<RadioListByCategory> mRadioListByCategoryCallBack = new IDataCallBack<RadioListByCategory>() {
		public void onSuccess(RadioListByCategory object) {
			MyRadioList list = new MyRadioList(object);
			displayRadioList(list);
		}
		
		public void onError(int code, String message) {
			displayRadioList(null);
		}
	};
	
	private void displayRadioList(MyRadioList list) {
		if (list != null) {
			int pages = list.getTotalPage();
			// The current page is the last one once mPage reaches mFirstPageIndex + pages - 1. For
			// example, with a first index of 1 and 3 pages, pages 1 and 2 leave more data and page
			// 3 ends paging; with 0 pages the test fails at once.
			if (mPage < (mFirstPageIndex + pages - 1)) {
				mAlsoHasData = true;
			} else {
				mAlsoHasData = false;
			}
			List<Radio> radios = list.getRadios();
			if (!NormalUtils.isEmpty(radios)) {
				// The list is redrawn only when addAll reports a change.
				if (mAdapter.addAll(radios)) {
					mAdapter.notifyDataSetChanged();
				}
			}
		} else {
			mAlsoHasData = false;
		}
		
		// The footer is hidden only when paging ends; otherwise it stays as the progress row that
		// reveals the next scroll load.
		if (!mAlsoHasData) {
			mFooter.setVisibility(View.GONE);
		}
		
		// An empty adapter after any response, including a failed first page, shows the no-data
		// hint.
		if (mAdapter == null || mAdapter.getCount() == 0) {
			mTextHint.setText(R.string.no_data);
			mTextHint.setVisibility(View.VISIBLE);
		} else {
			mTextHint.setVisibility(View.GONE);
		}
		
		// Cleared only after the adapter and flags are updated, which opens the way again for
		// scroll and connectivity loads.
		mLoading = false;
	}
	
	// Gives paged access to either a RadioList or a RadioListByCategory response.
	private static final class MyRadioList {
		
		/**
		 * May hold either response type, or null; for anything else the getters fall back to 0
		 * pages and a null list.
		 */
		private XimalayaResponse mData;
		 
		public MyRadioList(XimalayaResponse response) {
			mData = response;
		}
		
		public int getTotalPage() {
			if (mData != null) {
				if (mData instanceof RadioList) {
					return ((RadioList) mData).getTotalPage();
				} else if (mData instanceof RadioListByCategory) {
					return ((RadioListByCategory) mData).getTotalPage();
				}
			}
			return 0;
		}
		
		public List<Radio> getRadios() {
			if (mData != null) {
				if (mData instanceof RadioList) {
					return ((RadioList) mData).getRadios();
				} else if (mData instanceof RadioListByCategory) {
					return ((RadioListByCategory) mData).getRadios();
				}
			}
			return null;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The count includes the footer row, so this fires when the list comes to rest with the
		// footer as its last visible item.
		int last = view.getLastVisiblePosition();
		if ((scrollState == OnScrollListener.SCROLL_STATE_IDLE) && (last == view.getCount() - 1)) {
			if (mAlsoHasData && !mLoading) {
				// The page advances before the request, and only while no request is in flight
				// and one can be sent. After an error, mAlsoHasData is false, so no later page is
				// tried until refresh.
				if (NetworkUtils.isConnected(mContext)) {
					mPage++;
				}
				loadData();
			}
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		Radio radio = mAdapter.get(position);
		// The stored setting decides whether PlayManager is also asked to open the player.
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
		// Returns true even when no station exists at that position, so the long press is always
		// consumed.
		return true;
	}
	
}
