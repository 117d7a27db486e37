/*
 * Lists the most recent search keywords stored through LitePal and lets the user reuse, delete or
 * clear them. A background task loads up to 100 Keyword rows, newest updatedAt first, into a fresh
 * KeywordAdapter. Tapping a row passes its text to SearchActivity.search when the host is that
 * activity. The clear link deletes every Keyword row. Each row's delete button removes the rows
 * that match its text, then drops the entry from the adapter. mAdapter and mTextHint are shared by
 * the task, the click handlers and the row buttons, so every path updates the same list and hint.
 */
package net.cybelia.radio.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import net.cybelia.radio.R;
import net.cybelia.radio.activity.SearchActivity;
import net.cybelia.radio.litepal.Keyword;
import net.cybelia.radio.util.AbstractAsyncTask;
import net.cybelia.radio.util.NormalUtils;

import org.litepal.LitePal;

/**
 * 显示最近的搜索关键字
 */
public class KeywordFragment extends AbstractFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * The inflater is saved here so that the adapter's getView can inflate rows later.
     */
    private LayoutInflater mLayoutInflater;
    /**
     * This stays null until a load returns a non-empty list, and each such load replaces it with a
     * new adapter.
     */
    private KeywordAdapter mAdapter;
    private TextView mTextHint;
    private View mProgress;
    private ListView mListKeyword;
    private TextView mTextClear;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        View view = inflater.inflate(R.layout.fragment_keyword, container, false);
        mTextHint = view.findViewById(R.id.textHint);
        mProgress = view.findViewById(R.id.progress);
        mListKeyword = view.findViewById(R.id.listKeyword);
        mTextClear = view.findViewById(R.id.textClear);
        mListKeyword.setOnItemClickListener(this);
        mTextClear.setOnClickListener(this);
        // The first load shows the progress view. Later callers can pass false to refresh without
        // it.
        loadKeyword(true);
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Each call starts an independent task. The task that finishes last decides which adapter
     * stays attached.
     */
    public void loadKeyword(boolean showProgress) {
        new LoadKeywordTask(showProgress).execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter != null) {
            Keyword keyword = mAdapter.get(position);
            if (keyword != null) {
                FragmentActivity activity = getActivity();
                // The search runs only when the host is a SearchActivity. Any other host makes the
                // tap do nothing.
                if (activity != null && activity instanceof SearchActivity) {
                    SearchActivity searchActivity = (SearchActivity) activity;
                    searchActivity.search(keyword.getKeyword());
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mTextClear) {
            clearKeywords();
        }
    }

    /**
     * 清空所有搜索记录
     */
    private void clearKeywords() {
        // deleteAll returns the number of rows removed. A result of 0, for example on an already
        // empty table, leaves the list unchanged.
        int deleteResult = LitePal.deleteAll(Keyword.class);
        boolean deleteSuccess = deleteResult > 0;
        if (deleteSuccess) {
            if (mAdapter != null) {
                mAdapter.clear();
                mAdapter.notifyDataSetChanged();
                // The list view stays visible but empty, and the hint is shown on top of it.
                mTextHint.setVisibility(View.VISIBLE);
            }
        }
    }

    private class LoadKeywordTask extends AbstractAsyncTask<Void, List<Keyword>> {

        private boolean mDisplayProgress;

        public LoadKeywordTask(boolean displayProgress) {
            mDisplayProgress = displayProgress;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mDisplayProgress) {
                mProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected List<Keyword> doInBackground(Void... params) {
            // The query is capped at 100 rows and ordered by updatedAt descending, so the most
            // recently used keywords come first.
            return LitePal.limit(100).order("updatedAt DESC").find(Keyword.class);
        }

        @Override
        protected void onPostExecute(List<Keyword> list) {
            super.onPostExecute(list);
            if (mDisplayProgress) {
                mProgress.setVisibility(View.GONE);
            }
            if (!NormalUtils.isEmpty(list)) {
                // Every non-empty load builds a new adapter, and the previous adapter and its list
                // are dropped.
                mAdapter = new KeywordAdapter(list);
                mListKeyword.setAdapter(mAdapter);
                mTextHint.setVisibility(View.GONE);
                mListKeyword.setVisibility(View.VISIBLE);
            } else {
                mTextHint.setVisibility(View.VISIBLE);
                mListKeyword.setVisibility(View.GONE);
            }
        }

    }

    private class KeywordAdapter extends BaseAdapter {

        /**
         * This is the list the query returned, so clear() and remove() change it directly.
         */
        private List<Keyword> mAllData;

        private KeywordAdapter(List<Keyword> allData) {
            mAllData = allData;
        }

        /**
         * 清空数据
         */
        public void clear() {
            if (mAllData != null) {
                mAllData.clear();
            }
        }

        /**
         * 移除数据
         *
         * @param keyword 关键词
         * @return 是否移除成功
         */
        public boolean remove(Keyword keyword) {
            if (mAllData != null && keyword != null) {
                // List.remove(Object) removes only the first entry equal to this keyword, and
                // returns false if no such entry is found.
                return mAllData.remove(keyword);
            }
            return false;
        }

        @Override
        public int getCount() {
            if (mAllData == null) {
                return 0;
            }
            return mAllData.size();
        }

        @Override
        public Object getItem(int position) {
            if (mAllData == null || position < 0 || position >= mAllData.size()) {
                return null;
            }
            return mAllData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, so ids are not stable across removals.
            return position;
        }

        public Keyword get(int position) {
            if (mAllData == null || position < 0 || position >= mAllData.size()) {
                return null;
            }
            return mAllData.get(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when there is no recycled view. Recycled views reuse the
            // ViewHolder stored in their tag.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.keyword_item, parent, false);
                holder = new ViewHolder();
                holder.textKeyword = convertView.findViewById(R.id.textKeyword);
                holder.btnDelete = convertView.findViewById(R.id.btnDelete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // get() returns null for an out-of-range position, and in that case the row keeps
            // whatever text the recycled view last showed.
            final Keyword keyword = get(position);
            if (keyword != null) {
                final String keywordString = keyword.getKeyword();
                holder.textKeyword.setText(keywordString);
                // A new listener is set on every bind, so a recycled button always deletes the
                // keyword it currently displays.
                holder.btnDelete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (!TextUtils.isEmpty(keywordString)) {
                            // The delete matches on the text, so all rows with that keyword go at
                            // once. Two "jazz" rows give a result of 2.
                            int deleteResult = LitePal.deleteAll(Keyword.class, "keyword = ?", keywordString);
                            boolean deleteSuccess = deleteResult > 0;
                            if (deleteSuccess) {
                                if (mAdapter != null) {
                                    if (mAdapter.remove(keyword)) {
                                        mAdapter.notifyDataSetChanged();
                                        // When the last entry is removed, the empty-list hint is
                                        // shown.
                                        if (mAdapter.getCount() == 0) {
                                            // 已经没有数据了
                                            mTextHint.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                                // getActivity() may be null here, and toast then skips the
                                // message.
                                toast(getActivity(), R.string.delete_success);
                            } else {
                                toast(getActivity(), R.string.delete_failure);
                            }
                        }
                    }
                });
            }
            return convertView;
        }

        private class ViewHolder {

            /**
             * These are the row's two child views, cached so that getView avoids calling
             * findViewById on recycled rows.
             */
            private TextView textKeyword;
            private ImageButton btnDelete;

        }

    }

}
