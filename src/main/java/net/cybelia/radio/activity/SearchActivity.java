/*
 * Lets the user type a search keyword, opens the result list in RadioActivity and records the
 * keyword in local LitePal storage for the history shown by KeywordFragment. The search button and
 * the keyboard's search action both read the edit box and go through search(), which rejects empty
 * input before opening the results. Storing runs on an IO thread; once it succeeds, the main
 * thread asks the fragment to reload its list.
 */
package net.cybelia.radio.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import net.cybelia.radio.R;
import net.cybelia.radio.fragment.KeywordFragment;
import net.cybelia.radio.litepal.Keyword;

import org.litepal.LitePal;

public class SearchActivity extends BaseActivity
        implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * UI
     */
    private ImageButton mBtnBack;
    private TextView mTextTitle;
    private EditText mEditKeyword;
    private ImageButton mBtnSearch;

    private KeywordFragment mKeywordFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        mBtnBack = findViewById(R.id.btnBack);

        mTextTitle = findViewById(R.id.textTitle);
        mEditKeyword = findViewById(R.id.editKeyword);
        mBtnSearch = findViewById(R.id.btnSearch);

        mBtnSearch.setOnClickListener(this);
        mEditKeyword.setOnEditorActionListener(this);
        mBtnBack.setOnClickListener(this);

        mTextTitle.setText(R.string.search);
        mTextTitle.setVisibility(View.GONE);

        // The fragment is kept in mKeywordFragment because loadKeyword calls into it after each
        // stored keyword.
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        mKeywordFragment = new KeywordFragment();
        transaction.replace(R.id.content, mKeywordFragment);
        transaction.commit();

        // 隐藏软键盘
        hiddenInputMethod();
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnSearch) {
            String keyword = mEditKeyword.getText().toString();
            search(keyword);
        } else if (v == mBtnBack) {
            finish();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Other editor actions are ignored; returning false leaves the event unconsumed, so the
        // default editor handling still runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String keyword = mEditKeyword.getText().toString();
            search(keyword);
        }
        return false;
    }

    /**
     * Upserts by exact text: an existing row only gets its updatedAt set to now, otherwise a new
     * Keyword row is saved. The flag is true when at least one row was updated or the save
     * succeeded, and only then does the history reload, with cleared false. The database work runs
     * on Schedulers.io() and the reload on the main thread, since the reload calls into the
     * fragment.
     */
    private void insertKeyword(String keyword) {
        Observable
                .just(keyword)
                .map(new Function<String, Boolean>() {
                    @Override
                    public Boolean apply(String keyword) {
                        boolean state = false;
                        if (LitePal.isExist(Keyword.class, "keyword = ?", keyword)) {
                            long currentTime = System.currentTimeMillis();
                            ContentValues values = new ContentValues();
                            values.put("updatedAt", currentTime);
                            int rowNum = LitePal.updateAll(Keyword.class, values, "keyword = ?", keyword);
                            state = rowNum > 0;
                        } else {
                            Keyword newKeyword = new Keyword(keyword);
                            state = newKeyword.save();
                        }
                        return state;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) {
                        if (success != null && success) {
                            loadKeyword(false);
                        }
                    }
                });
    }

    public void search(String keyword) {
        // TextUtils.isEmpty only rejects null or zero length, so a keyword made of spaces passes
        // and is searched and stored as typed; nothing is trimmed.
        if (!TextUtils.isEmpty(keyword)) {
            // The results screen opens before the keyword is stored, so a failed save never blocks
            // the search itself.
            RadioActivity.openKeyword(this, getString(R.string.search_result_format, keyword), keyword);

            insertKeyword(keyword);
        } else {
            displayInputError(mEditKeyword, R.string.keyword_is_empty);
        }
    }

    protected void loadKeyword(boolean cleared) {
        mKeywordFragment.loadKeyword(cleared);
    }

    public static void open(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }
}
