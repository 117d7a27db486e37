/*
 * Shows provinces in a grid and, on a tap, either opens that province's radio list or, in pick
 * mode, continues a city-picker flow. Pick mode is decided once in onCreate from the intent action
 * that pick() sets. LoadProvinceTask reads the province list in the background and pads it with
 * null cells to fill the last grid row. onPostExecute then either installs ProvinceAdapter or
 * shows a no-data hint. Four province codes skip the city list and go to switchOrOpenProvinceCity,
 * and the others go to CityListActivity. A broadcast receiver, registered in onCreate and released
 * in onDestroy, lets another screen close this one while it is picking.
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

public class ProvinceListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Set only from the intent action in onCreate; it decides the title, the click targets and
     * whether the finish broadcast applies.
     */
    private boolean mPickMode = false;
    /**
     * Enables the four-code shortcut in onItemClick; while true, those codes never reach
     * CityListActivity.
     */
    private boolean mSwitchOrOpenProvinceCity = true;
    private TextView mTextTitle;
    private ImageButton mBtnBack;
    private TextView mTextHint;
    private GridView mGridProvince;
    private View mLineOfBottom;
    private View mProgress;
    private ProvinceAdapter mAdapter;
    /**
     * Read from a resource so the padding in LoadProvinceTask matches the grid's column count; it
     * must be nonzero because it is used as a modulo divisor.
     */
    private int mGridNumColumns;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_province_list);

        mGridNumColumns = getResources().getInteger(R.integer.grid_num_columns);

        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mTextHint = (TextView) findViewById(R.id.textHint);
        mGridProvince = (GridView) findViewById(R.id.gridProvince);
        mLineOfBottom = findViewById(R.id.lineOfBottom);
        mProgress = findViewById(R.id.progress);

        mBtnBack.setOnClickListener(this);
        mGridProvince.setOnItemClickListener(this);

        final Intent intent = getIntent();
        if(intent != null) {
            String action = intent.getAction();
            // Any other action, or none as sent by open(), leaves the screen in browse mode.
            if("net.cybelia.radio.action.ACTION_CITY_PICKER".equals(action)) {
                mPickMode = true;
            }
        }

        if(mPickMode) {
            mTextTitle.setText(R.string.city_picker);
        } else {
            mTextTitle.setText(R.string.city_radio);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("net.cybelia.radio.action.ACTION_UPDATE_CITY_PICKER_STATE");
        // Registered for the whole activity lifetime and unregistered in onDestroy; dropping
        // either side would leak the receiver or make unregisterReceiver throw.
        registerReceiver(mReceiver, filter);

        loadProvince();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(mReceiver);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if("net.cybelia.radio.action.ACTION_UPDATE_CITY_PICKER_STATE".equals(intent.getAction())) {
                boolean finish = intent.getBooleanExtra("extra_finish", false);
                // Only a picker instance closes, and only when extra_finish is true; a browsing
                // instance ignores the broadcast, as does one with no extra, since the extra
                // defaults to false.
                if(finish && mPickMode) {
                    finish();
                }
            }
        }
    };

    private void loadProvince() {
        new LoadProvinceTask().execute();
    }

    private class LoadProvinceTask extends AbstractAsyncTask<Void, List<RadioProvinceUtils.Province>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Hides the grid, hint and bottom line while loading, so only the progress view shows
            // until onPostExecute decides which of them to reveal.
            mProgress.setVisibility(View.VISIBLE);
            mTextHint.setVisibility(View.GONE);
            mGridProvince.setVisibility(View.GONE);
            mLineOfBottom.setVisibility(View.GONE);
        }

        @Override
        protected List<RadioProvinceUtils.Province> doInBackground(Void... params) {
            List<RadioProvinceUtils.Province> allData = new ArrayList<RadioProvinceUtils.Province>();
            List<RadioProvinceUtils.Province> allProvinces = RadioProvinceUtils.getProvinceList(getBaseContext());
            if(!NormalUtils.isEmpty(allProvinces)) {
                allData.addAll(allProvinces);
                // pad with empty cells so the last grid row is full
                int remainder = allData.size() % mGridNumColumns;
                if(remainder != 0) {
                    int addNum = mGridNumColumns - remainder;
                    if(addNum > 0) {
                        for (int i = 0; i < addNum; i++) {
                            allData.add(null);
                        }
                    }
                }
            }

            // Returns a fresh list even when no provinces load, so onPostExecute receives an empty
            // list rather than null from this path.
            return allData;
        }

        @Override
        protected void onPostExecute(List<RadioProvinceUtils.Province> provinces) {
            super.onPostExecute(provinces);

            // Padding is added only after at least one real province, so a non-empty list here
            // always holds real provinces.
            if(!NormalUtils.isEmpty(provinces)) {
                mAdapter = new ProvinceAdapter(provinces);
                mGridProvince.setAdapter(mAdapter);

                mGridProvince.setVisibility(View.VISIBLE);
                mLineOfBottom.setVisibility(View.VISIBLE);
            } else {
                mTextHint.setText(R.string.no_data);
                mTextHint.setVisibility(View.VISIBLE);
                mGridProvince.setVisibility(View.GONE);
                mLineOfBottom.setVisibility(View.GONE);
            }

            mProgress.setVisibility(View.GONE);
        }

    }

    private class ProvinceAdapter extends BaseAdapter {
        private List<RadioProvinceUtils.Province> mAllData;

        public ProvinceAdapter(List<RadioProvinceUtils.Province> allData) {
            mAllData = allData;
        }

        @Override
        public int getCount() {
            return mAllData != null ? mAllData.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            if(mAllData != null && position >= 0 && position < mAllData.size()) {
                return mAllData.get(position);
            }
            return null;
        }

        /**
         * Returns null both outside the range and for padding cells; getView shows those cells
         * blank and onItemClick ignores them.
         */
        public RadioProvinceUtils.Province get(int position) {
            if(mAllData != null && position >= 0 && position < mAllData.size()) {
                return mAllData.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if(convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.province_item, parent, false);
                holder = new ViewHolder();
                holder.textName = (TextView) convertView.findViewById(R.id.textName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            RadioProvinceUtils.Province entity = get(position);
            if(entity != null) {
                holder.textName.setText(entity.getName());
            } else {
                // A recycled view may still hold an earlier province's name, so padding cells must
                // clear it explicitly.
                holder.textName.setText("");
            }
            return convertView;
        }

        private class ViewHolder {
            private TextView textName;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // mAdapter exists only after a non-empty load; clicks before that, or on null padding
        // cells, do nothing.
        if(mAdapter != null) {
            RadioProvinceUtils.Province entity = mAdapter.get(position);
            if(entity != null) {
                long code = entity.getCode();
                String name = entity.getName();
                /** 直辖市 */
                if(mSwitchOrOpenProvinceCity && 110000L == code) {
                    // Each of the four special codes is paired with its own city-title string,
                    // passed as the city title while the tapped name stays the province title.
                    switchOrOpenProvinceCity(name, getString(R.string.beijing_city), code);
                } else if(mSwitchOrOpenProvinceCity && 120000L == code) {
                    switchOrOpenProvinceCity(name, getString(R.string.tianjin_city), code);
                } else if(mSwitchOrOpenProvinceCity && 310000L == code) {
                    switchOrOpenProvinceCity(name, getString(R.string.shanghai_city), code);
                } else if(mSwitchOrOpenProvinceCity && 500000L == code) {
                    switchOrOpenProvinceCity(name, getString(R.string.chongqing_city), code);
                } else {
                    // All other provinces go to the city list with the whole Province: pick mode
                    // calls CityListActivity.pick and browse mode calls CityListActivity.open.
                    if(mPickMode) {
                        CityListActivity.pick(this, entity);
                    } else {
                        CityListActivity.open(this, entity);
                    }
                }
            }
        }
    }

    /**
     * In pick mode, passes the province and city titles to switchRadioLocation and closes at once,
     * skipping the city list; in browse mode, opens RadioActivity for the province, titled with
     * the city string.
     */
    private void switchOrOpenProvinceCity(String provinceTitle, String cityTitle, long provinceCode) {
        if(mPickMode) {
            switchRadioLocation(provinceTitle, cityTitle);
            finish();
        } else {
            RadioActivity.openProvince(this, cityTitle, provinceCode);
        }
    }

    @Override
    public void onClick(View v) {
        if(mBtnBack == v) {
            finish();
        }
    }

    public static void open(Context context) {
        Intent intent = new Intent(context, ProvinceListActivity.class);
        context.startActivity(intent);
    }

    /**
     * Adds the city-picker action, which onCreate turns into pick mode.
     */
    public static void pick(Context context) {
        Intent intent = new Intent(context, ProvinceListActivity.class);
        intent.setAction("net.cybelia.radio.action.ACTION_CITY_PICKER");
        context.startActivity(intent);
    }
}
