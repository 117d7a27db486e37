/*
 * Shows the "discover" grid of radio categories. LoadCategoryTask lists a fixed rank entry and a
 * fixed city entry first, then the categories from RadioCategoryUtils, and pads the last row with
 * null cells that CategoryAdapter draws blank. onItemClick may first ask the user to rate the app;
 * it then checks the id against the online "filter_radio_category" list and opens the city list,
 * the rank list or a category screen. Accepting the rating prompt sets mForceLikeApp, and onPause
 * then clears the stored force flag.
 */
package net.cybelia.radio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.radio.R;
import net.cybelia.radio.activity.BaseActivity;
import net.cybelia.radio.activity.ProvinceListActivity;
import net.cybelia.radio.activity.RadioActivity;
import net.cybelia.radio.config.Configuration;
import net.cybelia.radio.constant.Constants;
import net.cybelia.radio.play.PlayManager;
import net.cybelia.radio.util.AbstractAsyncTask;
import net.cybelia.radio.util.NormalUtils;
import net.cybelia.radio.util.OnlineConfigAgent;
import net.cybelia.radio.util.RadioCategoryUtils;

/**
 * “发现”界面。
 *
 */
public class NavigationFragment extends AbstractFragment implements AdapterView.OnItemClickListener {

    private Context mContext;
    private GridView mGridCategory;
    private TextView mTextHint;
    private View mProgress;
    private View mLineOfBottom;
    private LayoutInflater mLayoutInflater;
    private Configuration mConfig;
    private CategoryAdapter mAdapter;
    /**
     * Set only by mEncourage; onPause uses it to clear the stored force-like flag that onItemClick
     * checks.
     */
    private boolean mForceLikeApp = false;
    private String mTitleOfRankRadio = null;
    private String mTitleOfCityRadio = null;
    /**
     * Read from resources so the grid padding matches the column count the layout uses.
     */
    private int mGridNumColumns;

    @Override
    @SuppressWarnings("ConstantConditions")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity().getBaseContext();
        mLayoutInflater = inflater;
        // The shared Configuration supplies the force-like and adolescent-mode flags read during
        // clicks.
        mConfig = Configuration.getInstance(getActivity());

        View view = inflater.inflate(R.layout.fragment_navigation, container, false);

        mTextHint = (TextView) view.findViewById(R.id.textHint);
        mProgress = view.findViewById(R.id.progress);
        mLineOfBottom = view.findViewById(R.id.lineOfBottom);
        mGridCategory = (GridView) view.findViewById(R.id.gridCategory);

        mGridCategory.setOnItemClickListener(this);

        mGridNumColumns = getResources().getInteger(R.integer.grid_num_columns);
        mTitleOfRankRadio = getString(R.string.rank_radio);
        mTitleOfCityRadio = getString(R.string.city_radio);

        loadCategory();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The stored flag is cleared only after the user has accepted the prompt and left the
        // screen, so the prompt stops blocking later clicks.
        if (mForceLikeApp) {
            mConfig.setForceLikeApp(false);
        }
    }

    private void loadCategory() {
        new LoadCategoryTask().execute();
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // Padding cells and out-of-range positions give a null category, so the click is ignored.
        if (mAdapter != null) {
            RadioCategoryUtils.Category category = mAdapter.get(position);

            if (category != null) {
                FragmentActivity activity = getActivity();

                // All four conditions must hold; the prompt then replaces navigation and the
                // tapped category is not opened.
                if (mConfig.getForceLikeApp() && Constants.FORCE_RATING && BaseActivity.mOnlineDisplayAds && activity instanceof BaseActivity) {
                    ((BaseActivity) activity).evaluateApp(R.string.unlock_new_function_message, R.string.encourage, R.string.refuse, mEncourage, null);
                    return;
                }

                long categoryId = category.getId();
                String categoryName = category.getName();

                // 过滤无效分类
                List<String> invalidCategory = doneFilterRadioCategoryList(OnlineConfigAgent.getInstance().getConfigParams("filter_radio_category"));

                // Matching uses the decimal string of the id, so category 12 is blocked by an
                // entry "12".
                if (invalidCategory != null && invalidCategory.contains(String.valueOf(categoryId))) {
                    toast(mContext, R.string.open_failure);
                }
                // 城市电台
                else if (2131230910L == categoryId) {
                    ProvinceListActivity.open(activity);
                }
                // 排行榜
                else if (2131230915L == categoryId) {
                    PlayManager.openRankRadio(getActivity());
                }
                // 分类
                else {
                    RadioActivity.openCategory(activity, categoryName, categoryId);
                }
            }
        }
    }

    private BaseActivity.Callback mEncourage = new BaseActivity.Callback() {
        @Override
        public void callback() {
            mForceLikeApp = true;

            NormalUtils.installAppOnMarket(getActivity(), "net.cybelia.radio");
        }
    };

    /**
     * Returns the same list object it receives, possibly null. With adolescent mode on, ["12",
     * "34y"] becomes ["12", "34"]. With it off the list is unchanged, and "34y" can never equal a
     * numeric id string, so such entries block a category only in adolescent mode.
     */
    private List<String> doneFilterRadioCategoryList(List<String> list) {
        boolean isAdolescentMode = mConfig.getAdolescentMode();

        // In adolescent mode, entries ending with "y" are applied as filters without the suffix.
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                String category = list.get(i);

                if (!TextUtils.isEmpty(category) && category.endsWith("y") && isAdolescentMode) {
                    list.set(i, category.substring(0, category.length() - 1));
                }
            }
        }

        return list;
    }

    /**
     * Builds the grid contents: the two fixed entries, the utility's categories with null ones
     * skipped, then null padding. onPreExecute hides every content view behind the spinner, and
     * onPostExecute shows either the grid with its bottom line or the no-data hint.
     */
    private class LoadCategoryTask extends AbstractAsyncTask<Void, List<RadioCategoryUtils.Category>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgress.setVisibility(View.VISIBLE);
            mTextHint.setVisibility(View.GONE);
            mGridCategory.setVisibility(View.GONE);
            mLineOfBottom.setVisibility(View.GONE);
        }

        @Override
        protected List<RadioCategoryUtils.Category> doInBackground(Void... args) {
            List<RadioCategoryUtils.Category> list = new ArrayList<>();

            // 排行榜
            list.add(new RadioCategoryUtils.Category(2131230915L, mTitleOfRankRadio));
            // 城市电台
            list.add(new RadioCategoryUtils.Category(2131230910L, mTitleOfCityRadio));

            // Starts at 2 for the two fixed entries and counts only non-null categories, so it
            // matches the list size before padding.
            int count = 2;
            List<RadioCategoryUtils.Category> categoryList = RadioCategoryUtils.getCategoryList(mContext);

            for (RadioCategoryUtils.Category category : categoryList) {
                if (category != null) {
                    list.add(new RadioCategoryUtils.Category(category.getId(), category.getName()));
                    count++;
                }
            }

            // 填充Grid，让离底部有分隔线。
            // Pads the last row with null cells. For example, 9 entries in 4 columns leave a
            // remainder of 1, so 3 nulls are added for a total of 12.
            int remainder = count % mGridNumColumns;

            // A remainder of 0 means the last row is already full, so nothing is appended.
            if (remainder != 0) {
                int appendCount = mGridNumColumns - remainder;

                if (appendCount > 0) {
                    for (int i = 0; i < appendCount; i++) {
                        list.add(null);
                    }
                }
            }

            return list;
        }

        @Override
        protected void onPostExecute(List<RadioCategoryUtils.Category> result) {
            super.onPostExecute(result);

            if (!NormalUtils.isEmpty(result)) {
                mAdapter = new CategoryAdapter(result);

                mGridCategory.setAdapter(mAdapter);
                mGridCategory.setVisibility(View.VISIBLE);
                mLineOfBottom.setVisibility(View.VISIBLE);
            } else {
                mTextHint.setText(R.string.no_data);
                mTextHint.setVisibility(View.VISIBLE);
                mGridCategory.setVisibility(View.GONE);
                mLineOfBottom.setVisibility(View.GONE);
            }

            mProgress.setVisibility(View.GONE);
        }
    }

    private class CategoryAdapter extends BaseAdapter {

        private List<RadioCategoryUtils.Category> mAllData;

        /**
         * Keeps the given list as is, padding nulls included; they count toward getCount.
         */
        CategoryAdapter(List<RadioCategoryUtils.Category> list) {
            mAllData = list;
        }

        @Override
        public int getCount() {
            return (mAllData == null) ? 0 : mAllData.size();
        }

        @Override
        public Object getItem(int position) {
            return ((mAllData != null) && (position >= 0) && (position < mAllData.size())) ? mAllData.get(position) : null;
        }

        /**
         * Returns null for padding cells and for any position outside the list, so callers treat
         * both the same.
         */
        RadioCategoryUtils.Category get(int position) {
            return ((mAllData != null) && (position >= 0) && (position < mAllData.size())) ? mAllData.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since padding cells have no category id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A new row view is inflated only when there is none to reuse; a reused one brings its
            // holder through the tag.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.navigation_item, parent, false);

                holder = new ViewHolder();

                holder.iconNavigation = (ImageView) convertView.findViewById(R.id.iconNavigation);
                holder.textTitle = (TextView) convertView.findViewById(R.id.textTitle);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            RadioCategoryUtils.Category category = get(position);

            if (category != null) {
                long categoryId = category.getId();
                String categoryName = category.getName();
                int categoryIcon = RadioCategoryUtils.getCategoryIcon(categoryId);

                holder.textTitle.setText(categoryName);
                holder.iconNavigation.setImageResource(categoryIcon);
            } else {
                // Reused views must be cleared, or a padding cell drawn into a recycled category
                // view would keep that category's title and icon.
                holder.textTitle.setText("");
                holder.iconNavigation.setImageResource(0);
            }

            return convertView;
        }

        private class ViewHolder {
            private ImageView iconNavigation;
            private TextView textTitle;
        }
    }
}
