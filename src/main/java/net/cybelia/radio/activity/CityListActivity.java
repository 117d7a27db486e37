/*
 * Lists the cities of one province in a grid, loaded by LoadCityTask from RadioProvinceUtils using
 * the province code taken from the intent. The list is padded with null entries so the last grid
 * row is full; CityAdapter draws those as blank cells and onItemClick ignores them. The screen
 * serves two entry points: open shows a city's radio list on tap, while pick sets a picker action
 * so that a tap switches the radio location and closes the screen.
 */
package net.cybelia.radio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.radio.R;
import net.cybelia.radio.util.AbstractAsyncTask;
import net.cybelia.radio.util.NormalUtils;
import net.cybelia.radio.util.RadioProvinceUtils;
import net.cybelia.radio.util.RadioProvinceUtils.City;
import net.cybelia.radio.util.RadioProvinceUtils.Province;

/**
 * 省份下的城市列表页面。
 */
public class CityListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView mTextTitle;
    private ImageButton mBtnBack;
    private TextView mTextHint;
    private GridView mGridCity;
    private View mLineOfBottom;
    private View mProgress;

    /**
     * Read from resources before loading starts, since the padding in doInBackground needs the
     * column count.
     */
    private int mGridNumColumns;

    /**
     * Stays -1 when the intent carries no province, and is passed unchanged to getCityList.
     */
    private long mProvinceCode = -1;
    private String mProvinceName;

    private CityAdapter mAdapter;

    /**
     * Set only when the intent action equals the action string that pick writes.
     */
    private boolean mPickMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_list);
        mGridNumColumns = getResources().getInteger(R.integer.grid_num_columns);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mTextHint = (TextView) findViewById(R.id.textHint);
        mGridCity = (GridView) findViewById(R.id.gridCity);
        mLineOfBottom = findViewById(R.id.lineOfBottom);
        mProgress = findViewById(R.id.progress);
        mBtnBack.setOnClickListener(this);
        mGridCity.setOnItemClickListener(this);
        // Generic title that stays if no province extra arrives; otherwise it is replaced with the
        // province name.
        mTextTitle.setText(R.string.city_radio);
        Intent intent = getIntent();
        if (null != intent) {
            if ("net.cybelia.radio.action.ACTION_CITY_PICKER".equals(intent.getAction())) {
                mPickMode = true;
            }
            Province province = intent.getParcelableExtra("extra_data");
            if (null != province) {
                mProvinceCode = province.getCode();
                mProvinceName = province.getName();
                mTextTitle.setText(mProvinceName);
            }
        }
        loadCity();
    }

    /**
     * 加载省份下的城市列表。
     */
    private void loadCity() {
    	new LoadCityTask().execute();
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps before the task finishes, or on padding cells where get returns null, do nothing.
        if (null != mAdapter) {
            City city = mAdapter.get(position);
            if (null != city) {
            	String cityName = city.getName();
                long cityCode = city.getCode();
                if (mPickMode) {
                    // In picker mode the choice is stored and the screen closes instead of opening
                    // the city's radio list.
                    switchRadioLocation(mProvinceName, cityName);
                    updateCityPickerState(true);
                    finish();
                } else {
                    RadioActivity.openCity(this, cityName, cityCode);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (mBtnBack == v) {
            finish();
        }
    }

    /**
     * 打开省份下的城市列表页面。
     *
     * @param context  应用程序上下文。
     * @param province 省份对象。
     */
    public static void open(Context context, Province province) {
        Intent intent = new Intent(context, CityListActivity.class);
        intent.putExtra("extra_data", province);
        context.startActivity(intent);
    }

    /**
     * 以选择模式打开省份下的城市列表页面。
     *
     * @param context  应用程序上下文。
     * @param province 省份对象。
     */
    public static void pick(Context context, Province province) {
        Intent intent = new Intent(context, CityListActivity.class);
        // onCreate checks for this action to enter picker mode; open sets no action.
        intent.setAction("net.cybelia.radio.action.ACTION_CITY_PICKER");
        intent.putExtra("extra_data", province);
        context.startActivity(intent);
    }

    /**
     * 城市列表适配器。
     */
    private class CityAdapter extends BaseAdapter {

        private List<City> mAllData;

        public CityAdapter(List<City> allData) {
            mAllData = allData;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the grid shows no cells.
            return null == mAllData ? 0 : mAllData.size();
        }

        @Override
        public Object getItem(int position) {
            return null == mAllData || position < 0 || position >= mAllData.size() ? null : mAllData.get(position);
        }

        /**
         * Typed twin of getItem; returns null both for out-of-range positions and for padding
         * entries.
         */
        public City get(int position) {
            return null == mAllData || position < 0 || position >= mAllData.size() ? null : mAllData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

            // A new cell is inflated only when the grid has none to reuse, and its TextView is
            // kept in the tag so later binds skip the lookup.
            if (null == convertView) {
                convertView = mLayoutInflater.inflate(R.layout.city_item, parent, false);
                holder = new ViewHolder();
                holder.textName = (TextView) convertView.findViewById(R.id.textName);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            City city = get(position);
            if (null != city) {
            	String cityName = city.getName();
                holder.textName.setText(cityName);
            } else {
            	// Recycled views must have their text cleared, or a padding cell would show a
            	// stale city name.
            	holder.textName.setText("");
            }

            return convertView;
        }

        private class ViewHolder {

            private TextView textName;
        }
    }

    private class LoadCityTask extends AbstractAsyncTask<Void, List<City>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Everything except the progress indicator is hidden while loading, so stale or empty
            // content never flashes.
            mProgress.setVisibility(View.VISIBLE);
            mTextHint.setVisibility(View.GONE);
            mGridCity.setVisibility(View.GONE);
            mLineOfBottom.setVisibility(View.GONE);
        }
        
        @Override
        protected List<City> doInBackground(Void... params) {
            List<City> allData = new ArrayList<City>();
            // The returned list is never null; it stays empty when the lookup yields nothing.
            List<City> data = RadioProvinceUtils.getCityList(getBaseContext(), mProvinceCode);
        	if (!NormalUtils.isEmpty(data)) {
        		allData.addAll(data);
        		// 补齐最后一行的空位。
        		int mod = allData.size() % mGridNumColumns;
        		// With 10 cities and 4 columns, mod is 2, so 2 nulls are added for 12 cells; with
        		// 8 cities, mod is 0 and nothing is added.
        		if (0 != mod) {
        			int addCount = mGridNumColumns - mod;
        			if (addCount > 0) {
        				for (int i = 0; i < addCount; i++) {
        					allData.add(null);
        				}
        			}
        		}
        	}
            return allData;
        }
        
        @Override
        protected void onPostExecute(List<City> result) {
            super.onPostExecute(result);
            // An empty result shows the no-data hint instead of the grid; the progress indicator
            // is hidden in both cases.
            if (!NormalUtils.isEmpty(result)) {
                mAdapter = new CityAdapter(result);
                mGridCity.setAdapter(mAdapter);
                mGridCity.setVisibility(View.VISIBLE);
                mLineOfBottom.setVisibility(View.VISIBLE);
            } else {
                mTextHint.setText(R.string.no_data);
                mTextHint.setVisibility(View.VISIBLE);
                mGridCity.setVisibility(View.GONE);
                mLineOfBottom.setVisibility(View.GONE);
            }
            mProgress.setVisibility(View.GONE);
        }
    }
}
