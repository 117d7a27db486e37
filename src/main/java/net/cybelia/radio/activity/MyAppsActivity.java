/*
 * Shows a list of recommended apps and opens the tapped entry's link in BrowserActivity. onCreate
 * wires the views and starts LoadAppsAsyncTask, which builds the list off the main thread. The
 * list comes from the my_apps XML resource and, when SHOW_3RD_PART_APPS is true, also includes
 * translated entries from AppsAdsUtils. onPostExecute hands the list to a new MyAppAdapter and
 * hides the progress view; the item click listener then reads rows back through that same adapter.
 * The two data types render differently: MyAppAdData uses a drawable resource, while AppAdData
 * loads its image through GlideDisplayUtils.
 */
package net.cybelia.radio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.cybelia.radio.R;
import net.cybelia.radio.ad.data.AbstractAdData;
import net.cybelia.radio.ad.data.AppAdData;
import net.cybelia.radio.ad.data.MyAppAdData;
import net.cybelia.radio.ad.util.AppsAdsUtils;
import net.cybelia.radio.ad.util.MyAppsAdsUtils;
import net.cybelia.radio.util.AbstractAsyncTask;
import net.cybelia.radio.util.GlideDisplayUtils;
import net.cybelia.radio.util.NormalUtils;

public class MyAppsActivity extends BaseActivity implements View.OnClickListener {

    private View mProgress;
    private ListView mListApps;
    private ImageButton mBtnBack;
    private TextView mTextTitle;
    private MyAppAdapter mAdapter;
    /**
     * Gate for third-party entries; while false, doInBackground returns only the entries read from
     * the my_apps resource.
     */
    private static boolean SHOW_3RD_PART_APPS = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_apps);

        mProgress = findViewById(R.id.progress);
        mListApps = findViewById(R.id.listApps);
        mTextTitle = findViewById(R.id.textTitle);
        // The listener is attached before any adapter exists; clicks only become possible once
        // onPostExecute installs MyAppAdapter, so mAdapter is set by the time onItemClick runs.
        mListApps.setOnItemClickListener(mOnItemClickListener);

        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mBtnBack.setOnClickListener(this);
        mTextTitle.setText(R.string.recommend);

        loadData();
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // get returns null for positions outside the list, so an out-of-range position is
            // ignored rather than throwing.
            AbstractAdData data = mAdapter.get(position);
            if(data != null) {
                String url = data.getUrl();
                // An entry without a URL cannot be opened, so the user gets an open_failure toast
                // instead of a browser.
                if(url != null) {
                    BrowserActivity.open(MyAppsActivity.this, url, true, false, false, false);
                } else {
                    toast(R.string.open_failure);
                }
            }
        }
    };

    private void loadData() {
        new LoadAppsAsyncTask().execute();
    }

    /**
     * onPreExecute shows the progress view and onPostExecute hides it only after the adapter is
     * set, so the spinner covers the whole load.
     */
    private class LoadAppsAsyncTask extends AbstractAsyncTask<Void, ArrayList<AbstractAdData>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if(mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected ArrayList<AbstractAdData> doInBackground(Void... params) {
            // Own entries are added first and third-party entries after, which fixes their order
            // on screen.
            ArrayList<AbstractAdData> allData = new ArrayList<AbstractAdData>();

            final ArrayList<MyAppAdData> myAppsAds = MyAppsAdsUtils.getMyAppsAds(getBaseContext(), R.xml.my_apps);
            // A null result from MyAppsAdsUtils just leaves the list without own entries instead
            // of failing the load.
            if(myAppsAds != null) {
                allData.addAll(myAppsAds);
            }

            if(SHOW_3RD_PART_APPS) {
                final ArrayList<AppAdData> thirdPartAppAds = getAdApps();
                if(thirdPartAppAds != null) {
                    for(AppAdData appAd : thirdPartAppAds) {
                        // Null items are skipped; each kept AppAdData is translated with the
                        // context before it is added, still on the background thread.
                        if(appAd != null) {
                            appAd.translate(getBaseContext());
                            allData.add(appAd);
                        }
                    }
                }
            }

            // Never null: at worst an empty list, which MyAppAdapter renders as zero rows.
            return allData;
        }

        @Override
        protected void onPostExecute(ArrayList<AbstractAdData> entities) {
            super.onPostExecute(entities);

            // A fresh adapter is built for each load, and the click listener reads mAdapter, so
            // positions always resolve against the list currently shown.
            mAdapter = new MyAppAdapter(entities);
            mListApps.setAdapter(mAdapter);

            if(mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
        }
    }

    private final class MyAppAdapter extends BaseAdapter {
        private ArrayList<AbstractAdData> mAllData;

        public MyAppAdapter(ArrayList<AbstractAdData> allData) {
            mAllData = allData;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so an adapter built on null shows nothing instead
            // of throwing.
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
         * Typed twin of getItem with the same bounds check, used by getView and the click listener
         * so they need no cast.
         */
        public AbstractAdData get(int position) {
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
            // The row view is inflated and its child views looked up only when no recycled view is
            // offered; the holder stored in the tag lets recycled rows skip those lookups.
            if(convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.my_apps_item, parent, false);
                holder = new ViewHolder();
                holder.imageIcon = (ImageView) convertView.findViewById(R.id.imageIcon);
                holder.textName = (TextView) convertView.findViewById(R.id.textName);
                holder.textDesc = (TextView) convertView.findViewById(R.id.textDesc);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AbstractAdData entity = get(position);
            if(entity != null) {
                // The icon source depends on the concrete type; any other subclass keeps whatever
                // icon the recycled view last showed, while name and description are still set
                // below.
                if(entity instanceof MyAppAdData) {
                    MyAppAdData myAppData = (MyAppAdData) entity;
                    holder.imageIcon.setImageResource(myAppData.getIcon());
                } else if(entity instanceof AppAdData) {
                    AppAdData appData = (AppAdData) entity;
                    String image = appData.getImage();
                    // When NormalUtils.displayImage reports false, the URL is dropped and null is
                    // passed to the display helper together with the my_app_default drawable ids.
                    if(!NormalUtils.displayImage(getBaseContext())) {
                        image = null;
                    }
                    GlideDisplayUtils.display(getBaseContext(), holder.imageIcon, image, R.drawable.my_app_default, R.drawable.my_app_default);
                }

                holder.textName.setText(entity.getName());
                holder.textDesc.setText(entity.getDesc());
            }
            return convertView;
        }

        private class ViewHolder {
            private ImageView imageIcon;
            private TextView textName;
            private TextView textDesc;
        }
    }

    @Override
    public void onClick(View v) {
        if(v == mBtnBack) {
            finish();
        }
    }

    /**
     * Called from doInBackground, so this fetch from the AppsAdsUtils instance runs off the main
     * thread.
     */
    private ArrayList<AppAdData> getAdApps() {
        return AppsAdsUtils.getInstance(getBaseContext()).getAppsAds();
    }

    /**
     * Starts this screen with an explicit intent carrying no extras.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, MyAppsActivity.class);
        context.startActivity(intent);
    }
}
