/*
 * Lists provinces in a grid and routes a tapped one either straight to its radio screen or on to
 * CityActivity. The list comes from RadioProvinceUtils on a background task, is padded with nulls
 * to fill the last row, and is bound in onPostExecute. Four province codes bypass the city grid
 * and go through switchOrOpenProvinceCity. Every other province opens CityActivity in the same
 * pick or browse mode as this screen. A receiver registered in onCreate and unregistered in
 * onDestroy lets pick mode close this screen on a broadcast.
 */
package net.cybelia.radio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import net.cybelia.radio.util.RadioProvinceUtils.Province;

/**省*/
public class ProvinceActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**Grid的列数*/
    private int mGridNumColumns;
    /**返回*/
    private ImageButton mBtnBack;
    /**标题*/
    private TextView mTextTitle;
    /**提示*/
    private TextView mTextHint;
    /**省份*/
    private GridView mGridProvince;
    /**灰色细线*/
    private View mLineOfButton;
    /**进度条*/
    private View mProgress;
    /**适配器*/
    private ProvinceAdapter mAdapter;
    /**选择城市模式*/
    private boolean mPickMode = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_province);
        // Read here on the UI thread, before the task starts, because doInBackground uses it for
        // padding.
        mGridNumColumns = getResources().getInteger(R.integer.grid_num_columns);
        mTextTitle = (TextView)findViewById(R.id.textTitle);
        mBtnBack = (ImageButton)findViewById(R.id.btnBack);
        mTextHint = (TextView)findViewById(R.id.textHint);
        mGridProvince = (GridView)findViewById(R.id.gridProvince);
        mLineOfButton = findViewById(R.id.lineOfButton);
        mProgress = findViewById(R.id.progress);
        mBtnBack.setOnClickListener(this);
        mGridProvince.setOnItemClickListener(this);
        Intent i = getIntent();
        if (i != null) {
            // Only pick() sets this action; open() leaves browse mode, and the mode also picks the
            // title.
            if ("net.cybelia.radio.action.ACTION_CITY_PICKER".equals(i.getAction())) {
                mPickMode = true;
            }
        }
        if (mPickMode) {
            mTextTitle.setText(R.string.city_picker);
        } else {
            mTextTitle.setText(R.string.city_radio);
        }
        // The receiver is registered in both modes, but mReceiver only acts in pick mode.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("net.cybelia.radio.action.ACTION_UPDATE_CITY_PICKER_STATE");
        // It must stay paired with the unregisterReceiver call in onDestroy, or the receiver
        // outlives the activity.
        registerReceiver(mReceiver, intentFilter);
        loadProvince();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    /**载入省份*/
    private void loadProvince() {
        // A new task is made on each call.
        new LoadProvinceTask().execute();
    }

    /**加载省份任务*/
    private class LoadProvinceTask extends AbstractAsyncTask<Void, List<Province>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the spinner shows while the list is
            // built.
            mProgress.setVisibility(View.VISIBLE);
            mTextHint.setVisibility(View.GONE);
            mGridProvince.setVisibility(View.GONE);
            mLineOfButton.setVisibility(View.GONE);
        }

        @Override
        protected List<Province> doInBackground(Void... params) {
            // Never returns null: an empty source gives an empty list, which onPostExecute turns
            // into the no-data hint.
            List<Province> list = new ArrayList<>();
            List<RadioProvinceUtils.Province> tmp = RadioProvinceUtils.getProvinceList();
            if (!NormalUtils.isEmpty(tmp)) {
                list.addAll(tmp);
                // Example with 4 columns and 34 provinces: diff is 2, so 2 nulls are added for 36
                // cells in 9 full rows.
                int diff = list.size() % mGridNumColumns;
                if (diff != 0) {
                    int num = mGridNumColumns - diff;
                    if (num > 0) {
                        for (int i = 0; i < num; i++) {
                            list.add(null);
                        }
                    }
                }
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<Province> provinceList) {
            super.onPostExecute(provinceList);
            // The padded list still counts as non-empty, so blank cells never trigger the hint on
            // their own.
            if (!NormalUtils.isEmpty(provinceList)) {
                mAdapter = new ProvinceAdapter(provinceList);
                mGridProvince.setAdapter(mAdapter);
                mGridProvince.setVisibility(View.VISIBLE);
                mLineOfButton.setVisibility(View.VISIBLE);
            } else {
                mTextHint.setText(R.string.no_data);
                mTextHint.setVisibility(View.VISIBLE);
                mGridProvince.setVisibility(View.GONE);
                mLineOfButton.setVisibility(View.GONE);
            }
            // The progress view is hidden in both branches.
            mProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter != null) {
            // Null for padding cells and out-of-range positions, so blank cells ignore taps.
            Province province = mAdapter.get(position);
            if (province != null) {
                long provinceCode = province.getCode();
                // These four codes skip the city grid; each is paired with its own string resource
                // as the display name.
                if (110000L == provinceCode) {
                    switchOrOpenProvinceCity(getString(R.string.beijing_city), provinceCode);
                } else if (310000L == provinceCode) {
                    switchOrOpenProvinceCity(getString(R.string.shanghai_city), provinceCode);
                } else if (120000L == provinceCode) {
                    switchOrOpenProvinceCity(getString(R.string.tianjin_city), provinceCode);
                } else if (500000L == provinceCode) {
                    switchOrOpenProvinceCity(getString(R.string.chongqing_city), provinceCode);
                } else {
                    // Other provinces go on to the city grid, and the mode carries over so a pick
                    // started here continues there.
                    if (mPickMode) {
                        CityActivity.pick(ProvinceActivity.this, province);
                    } else {
                        CityActivity.open(ProvinceActivity.this, province);
                    }
                }
            }
        }
    }

    /**切换或者打开省、直辖市的城市节目*/
    private void switchOrOpenProvinceCity(String name, long provinceCode) {
        if (mPickMode) {
            // The same name is passed as both the first and second argument of
            // switchRadioLocation, as these entries have no separate city.
            switchRadioLocation(name, name);
            // Only this screen is closed; no picker-state update is sent here, unlike in
            // CityActivity.
            finish();
        } else {
            // Browse mode leaves this screen open beneath the radio screen.
            RadioActivity.openProvince(ProvinceActivity.this, name, provinceCode);
        }
    }

    @Override
    public void onClick(View v) {
        if (mBtnBack == v) {
            finish();
        }
    }

    /**打开*/
    public static void open(Context context) {
        // Starts in browse mode with the city_radio title.
        Intent i = new Intent(context, ProvinceActivity.class);
        context.startActivity(i);
    }

    /**选择城市*/
    public static void pick(Context context) {
        Intent i = new Intent(context, ProvinceActivity.class);
        // Marks pick mode, which sets the city_picker title and makes the receiver act.
        i.setAction("net.cybelia.radio.action.ACTION_CITY_PICKER");
        context.startActivity(i);
    }

    /**省份适配器*/
    private class ProvinceAdapter extends BaseAdapter {
        /**省份所有数据*/
        private List<Province> mAllData;

        public ProvinceAdapter(List<Province> allData) {
            this.mAllData = allData;
        }

        @Override
        public int getCount() {
            return mAllData == null ? 0 : mAllData.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions outside the list give null rather than throwing.
            if (mAllData == null || position < 0 || position >= mAllData.size()) {
                return null;
            } else {
                return mAllData.get(position);
            }
        }

        /**
         * Typed version of getItem used by onItemClick and getView; null means a padding cell or
         * out of range.
         */
        public Province get(int position) {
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
                // Views are inflated only when none is recycled; the holder in the tag saves
                // repeated lookups.
                convertView = mLayoutInflater.inflate(R.layout.province_item, parent, false);
                holder = new ViewHolder();
                holder.textName = (TextView)convertView.findViewById(R.id.textName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Province province = get(position);
            if (province != null) {
                holder.textName.setText(province.getName());
            } else {
                // Blank text for padding cells, also clearing any name left on a recycled view.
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

    /**广播接收器*/
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the action added to the filter in onCreate is handled.
            String action = intent.getAction();
            if ("net.cybelia.radio.action.ACTION_UPDATE_CITY_PICKER_STATE".equals(action)) {
                boolean result = intent.getBooleanExtra("extra_finish", false);
                // Only a true extra_finish closes the screen, and only in pick mode. A missing
                // extra counts as false.
                if (result && mPickMode) {
                    finish();
                }
            }
        }
    };
}
