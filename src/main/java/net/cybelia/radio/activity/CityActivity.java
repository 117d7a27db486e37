/*
 * Shows the cities of one province or municipality in a grid and reacts when one is tapped.
 * onCreate reads the Province extra and whether the intent carries the picker action. loadCity
 * then requests the cities by province_code. mCallBack pads the result with nulls to fill the last
 * grid row and binds it to CityAdapter, or shows a hint instead. A tap either records the choice
 * through switchRadioLocation and closes the screen (pick mode), or opens RadioActivity for that
 * city.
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

import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.live.radio.City;
import com.ximalaya.ting.android.opensdk.model.live.radio.CityList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cybelia.radio.R;
import net.cybelia.radio.request.AllCommonRequest;
import net.cybelia.radio.util.NetworkUtils;
import net.cybelia.radio.util.NormalUtils;
import net.cybelia.radio.util.RadioProvinceUtils.Province;

/**城市选择*/
public class CityActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**省份或者直辖市的code*/
    private long mProvinceCode = -1;
    /**Grid的列数*/
    private int mGridNumColumns;
    /**省份或者直辖市的name*/
    private String mProvinceName;
    /**返回*/
    private ImageButton mBtnBack;
    /**标题*/
    private TextView mTextTitle;
    /**提示*/
    private TextView mTextHint;
    /**城市*/
    private GridView mGridCity;
    /**灰色细线*/
    private View mLineOfButton;
    /**进度条*/
    private View mProgress;
    /**适配器*/
    private CityAdapter mAdapter;
    /**选择城市模式*/
    private boolean mPickMode = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        // Column count from resources; the callback pads the list to a multiple of it so the last
        // row is full.
        mGridNumColumns = getResources().getInteger(R.integer.grid_num_columns);
        mTextTitle = (TextView)findViewById(R.id.textTitle);
        mBtnBack = (ImageButton)findViewById(R.id.btnBack);
        mTextHint = (TextView)findViewById(R.id.textHint);
        mGridCity = (GridView)findViewById(R.id.gridCity);
        mLineOfButton = findViewById(R.id.lineOfButton);
        mProgress = findViewById(R.id.progress);
        mBtnBack.setOnClickListener(this);
        mGridCity.setOnItemClickListener(this);
        mTextTitle.setText(R.string.city_radio);
        Intent i = getIntent();
        if (i != null) {
            // Only pick() sets this action, so an intent built by open() leaves mPickMode false.
            if ("net.cybelia.radio.action.ACTION_CITY_PICKER".equals(i.getAction())) {
                mPickMode = true;
            }
            // Without a Province extra, mProvinceCode stays -1, mProvinceName stays null and the
            // title keeps city_radio.
            Province province = i.getParcelableExtra("extra_data");
            if (province != null) {
                mProvinceCode = province.getCode();
                mProvinceName = province.getName();
                mTextTitle.setText(mProvinceName);
            }
        }
        // Runs on every onCreate, so a recreated activity fetches the cities again.
        loadCity();
    }

    /**载入城市*/
    private void loadCity() {
        // When offline, no request is sent and the no-network hint replaces progress and grid.
        if (NetworkUtils.isConnected(getBaseContext())) {
            mProgress.setVisibility(View.VISIBLE);
            mTextHint.setVisibility(View.GONE);
            mGridCity.setVisibility(View.GONE);
            mLineOfButton.setVisibility(View.GONE);
            Map<String, String> params = new HashMap<>();
            // The code is sent as a decimal string, for example "-1" when no province was passed
            // in.
            params.put("province_code", String.valueOf(mProvinceCode));
            // The answer arrives in mCallBack, which either binds the grid or calls noData.
            AllCommonRequest.getCitys(params, mCallBack);
        } else {
            noNetwork();
        }
    }

    /**城市回调*/
    private IDataCallBack<CityList> mCallBack = new IDataCallBack<CityList>() {
        @Override
        public void onSuccess(CityList cityList) {
            // Both a null CityList and an empty city list end in the no-data hint.
            if (!isEmpty(cityList)) {
                // The cities are copied into a new list so that padding with nulls leaves the
                // CityList's own list untouched.
                List<City> list = new ArrayList<>();
                list.addAll(cityList.getCities());
                // Example with 3 columns and 7 cities: diff is 1, so 2 nulls are added and the
                // grid shows 9 cells in 3 full rows.
                int diff = list.size() % mGridNumColumns;
                if (diff != 0) {
                    int num = mGridNumColumns - diff;
                    if (num > 0) {
                        for (int i = 0; i < num; i++) {
                            list.add(null);
                        }
                    }
                }
                // Each successful load builds a new adapter, and onItemClick reads from it.
                mAdapter = new CityAdapter(list);
                mGridCity.setAdapter(mAdapter);
                mGridCity.setVisibility(View.VISIBLE);
                mLineOfButton.setVisibility(View.VISIBLE);
                mProgress.setVisibility(View.GONE);
            } else {
                noData();
            }
        }

        @Override
        public void onError(int code, String message) {
            // The error code and message are dropped; a failed request shows the same hint as an
            // empty result.
            noData();
        }
    };

    /**数据为空*/
    private boolean isEmpty(CityList cityList) {
        return cityList == null || NormalUtils.isEmpty(cityList.getCities());
    }

    /**无数据*/
    private void noData() {
        mTextHint.setText(R.string.no_data);
        mTextHint.setVisibility(View.VISIBLE);
        mGridCity.setVisibility(View.GONE);
        mLineOfButton.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
    }

    /**无网络*/
    private void noNetwork() {
        mTextHint.setText(R.string.no_network);
        mTextHint.setVisibility(View.VISIBLE);
        mGridCity.setVisibility(View.GONE);
        mLineOfButton.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // mAdapter stays null until the first successful load, so taps before then do nothing.
        if (mAdapter != null) {
            City city = mAdapter.get(position);
            // Null padding cells come back as null here, so tapping a blank cell does nothing.
            if (city != null) {
                String cityName = city.getCityName();
                long cityCode = city.getCityCode();
                // In pick mode the province name from the intent is passed with the city name; it
                // is null if no Province extra was given.
                if (mPickMode) {
                    switchRadioLocation(mProvinceName, cityName);
                    // The picker state is updated before finish() closes this screen.
                    updateCityPickerState(true);
                    finish();
                } else {
                    // This screen is not finished here, so Back from RadioActivity returns to the
                    // city grid.
                    RadioActivity.openCity(CityActivity.this, cityName, cityCode);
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

    /**打开*/
    public static void open(Context context, Province province) {
        // No action is set, so the new activity opens in browse mode.
        Intent i = new Intent(context, CityActivity.class);
        i.putExtra("extra_data", province);
        context.startActivity(i);
    }

    /**选择城市*/
    public static void pick(Context context, Province province) {
        Intent i = new Intent(context, CityActivity.class);
        // This action is what switches onCreate into pick mode.
        i.setAction("net.cybelia.radio.action.ACTION_CITY_PICKER");
        i.putExtra("extra_data", province);
        context.startActivity(i);
    }

    /**城市适配器*/
    private class CityAdapter extends BaseAdapter {
        /**城市所有数据*/
        private List<City> mAllData;

        /**
         * The list is kept as given, null padding included; getCount and get treat a null list as
         * empty.
         */
        public CityAdapter(List<City> allData) {
            this.mAllData = allData;
        }

        @Override
        public int getCount() {
            return mAllData == null ? 0 : mAllData.size();
        }

        @Override
        public Object getItem(int position) {
            // Any position outside the list gives null instead of throwing.
            if (mAllData == null || position < 0 || position >= mAllData.size()) {
                return null;
            } else {
                return mAllData.get(position);
            }
        }

        /**
         * A typed twin of getItem; null means out of range or a padding cell.
         */
        public City get(int position) {
            if (mAllData == null || position < 0 || position >= mAllData.size()) {
                return null;
            } else {
                return mAllData.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // A new row view is inflated only when none is recycled; its holder is stored as
                // the tag so later reuse skips findViewById.
                convertView = mLayoutInflater.inflate(R.layout.city_item, parent, false);
                holder = new ViewHolder();
                holder.textName = (TextView)convertView.findViewById(R.id.textName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            City city = get(position);
            if (city != null) {
                holder.textName.setText(city.getCityName());
            } else {
                // The text is cleared because a recycled view may still show an earlier city's
                // name.
                holder.textName.setText("");
            }
            return convertView;
        }

        /**缓存*/
        private class ViewHolder {
            /**名称*/
            private TextView textName;
        }
    }
}
