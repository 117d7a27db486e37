/*
 * Shows a radio's programme schedule for three days as a swipeable pager of ScheduleFragment pages
 * kept in step with a three-button tab group. onCreate reads the Radio from the launching intent
 * and asks NormalUtils for the three days and their times. It builds one fragment per day in a
 * fixed order and hands them to an inner pager adapter that serves the shared mFragments list.
 * Checking a tab moves the pager and selecting a page checks the matching tab, so either control
 * drives the other. The first tab comes from PlayManager's day when that day is known.
 */
package net.cybelia.radio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;

import java.util.ArrayList;

import net.cybelia.radio.R;
import net.cybelia.radio.fragment.ScheduleFragment;
import net.cybelia.radio.play.PlayManager;
import net.cybelia.radio.util.NormalUtils;

public class ScheduleActivity extends BaseActivity
        implements RadioGroup.OnCheckedChangeListener,
        View.OnClickListener,
        ViewPager.OnPageChangeListener {

    /**
     * Read from the "radio" extra that open() writes under the same key; stays null when the extra
     * is missing and is then passed to every fragment as is.
     */
    private Radio mRadio;
    private TextView mTextTitle;
    private ImageButton mBtnBack;
    private RadioGroup mGroupTabs;
    private ViewPager mBodyPager;

    private RadioButton mBtnFirst;
    private RadioButton mBtnSecond;
    private RadioButton mBtnThird;

    /**
     * Page order is fixed: index 0 is the first day, 1 the second and 2 the third, matching
     * btnFirst, btnSecond and btnThird and the indexes used in onCheckedChanged and
     * onPageSelected.
     */
    private ArrayList<Fragment> mFragments;
    private ScheduleFragmentPagerAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_schedule);

        Intent intent = getIntent();
        if (intent != null) {
            mRadio = intent.getParcelableExtra("radio");
        }

        mTextTitle = findViewById(R.id.textTitle);
        mBtnBack = findViewById(R.id.btnBack);

        mGroupTabs = findViewById(R.id.groupTabs);

        mBodyPager = findViewById(R.id.bodyPager);

        mBtnFirst = findViewById(R.id.btnFirst);
        mBtnSecond = findViewById(R.id.btnSecond);
        mBtnThird = findViewById(R.id.btnThird);

        mBtnFirst.setText(R.string.yesterday);
        mBtnSecond.setText(R.string.today);
        mBtnThird.setText(R.string.tomorrow);

        // Registered before the initial setChecked further down, so that first check already moves
        // the pager through onCheckedChanged.
        mGroupTabs.setOnCheckedChangeListener(this);

        mBtnBack.setOnClickListener(this);

        mTextTitle.setText(R.string.radio_schedule_list);

        // Both arrays are read at indexes 0 to 2, so each must hold at least three entries; the
        // same index pairs a day with its time.
        int[] dayOfWeeks = NormalUtils.getDayOfWeek();
        int beforeDay = dayOfWeeks[0];
        int currentDay = dayOfWeeks[1];
        int afterDay = dayOfWeeks[2];

        long[] times = NormalUtils.getTimeMillisOfWeek();
        long beforeTime = times[0];
        long currentTime = times[1];
        long afterTime = times[2];

        mFragments = new ArrayList<>();

        ScheduleFragment beforeFragment = new ScheduleFragment();
        beforeFragment.setArguments(mRadio, beforeDay, beforeTime);

        ScheduleFragment currentFragment = new ScheduleFragment();
        currentFragment.setArguments(mRadio, currentDay, currentTime);

        ScheduleFragment afterFragment = new ScheduleFragment();
        afterFragment.setArguments(mRadio, afterDay, afterTime);

        mFragments.add(beforeFragment);
        mFragments.add(currentFragment);
        mFragments.add(afterFragment);

        // A limit of 3 with three pages keeps every fragment alive while swiping instead of
        // destroying the far page.
        mBodyPager.setOffscreenPageLimit(mFragments.size());

        mAdapter = new ScheduleFragmentPagerAdapter(mFragmentManager);
        mBodyPager.setAdapter(mAdapter);
        mBodyPager.addOnPageChangeListener(this);

        // -1 means PlayManager knows no day, so the day at the pager's current item is used
        // instead; for example, item 0 gives beforeDay and the first tab. If the day matches none
        // of the three, no tab is checked and the pager stays where it is.
        int dayOfWeek = PlayManager.getWeekOfDay();
        if (dayOfWeek == -1) {
            int position = mBodyPager.getCurrentItem();
            if (position < dayOfWeeks.length && position >= 0) {
                dayOfWeek = dayOfWeeks[position];
            }
        }
        if (dayOfWeek == beforeDay) {
            mBtnFirst.setChecked(true);
        } else if (dayOfWeek == currentDay) {
            mBtnSecond.setChecked(true);
        } else if (dayOfWeek == afterDay) {
            mBtnThird.setChecked(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mBodyPager.removeOnPageChangeListener(this);
    }

    // overridden methods

    @Override
    public void onClick(View v) {
        if (mBtnBack == v) {
            // 返回功能
            finish();
        }
    }

    /**
     * Together with onPageSelected this forms a two-way sync. The loop ends because selecting the
     * page already shown, or checking the button already checked, raises no further callback.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.btnFirst) {
            mBodyPager.setCurrentItem(0);
        } else if (checkedId == R.id.btnSecond) {
            mBodyPager.setCurrentItem(1);
        } else if (checkedId == R.id.btnThird) {
            mBodyPager.setCurrentItem(2);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (position == 0) {
            mBtnFirst.setChecked(true);
        } else if (position == 1) {
            mBtnSecond.setChecked(true);
        } else if (position == 2) {
            mBtnThird.setChecked(true);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Serves pages straight from mFragments; with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the
     * visible page is resumed, while the others stay at most started.
     */
    private class ScheduleFragmentPagerAdapter extends FragmentPagerAdapter {
        public ScheduleFragmentPagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            if (mFragments != null && position >= 0 && position < mFragments.size()) {
                return mFragments.get(position);
            }
            return null;
        }

        @Override
        public int getCount() {
            if (mFragments != null) {
                return mFragments.size();
            }
            return 0;
        }
    }

    public static void open(Context context, Radio radio) {
        Intent intent = new Intent(context, ScheduleActivity.class);
        intent.putExtra("radio", radio);
        context.startActivity(intent);
    }
}
