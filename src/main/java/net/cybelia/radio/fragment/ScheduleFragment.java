/*
 * Shows one radio station's program schedule for a single weekday and lets the user play a program
 * live or as a replay. Arguments carry the radio, the weekday and a time in millis for that day;
 * onCreateView reads them, registers a receiver and calls loadData, which requests the schedule
 * and hands the result to displayScheduleList. That step fills in missing replay addresses, finds
 * the playing item and feeds the inner adapter. The adapter and the click handler both rely on
 * isLiving, isListenBack and isPlaying to decide each row's state. All of these compare the shown
 * weekday with today's and yesterday's, computed once per view creation.
 */
package net.cybelia.radio.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.live.program.Program;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.live.schedule.LiveAnnouncer;
import com.ximalaya.ting.android.opensdk.model.live.schedule.Schedule;
import com.ximalaya.ting.android.opensdk.model.live.schedule.ScheduleList;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.util.BaseUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.cybelia.radio.R;
import net.cybelia.radio.play.PlayManager;
import net.cybelia.radio.request.AllRadioRequest;
import net.cybelia.radio.util.NetworkUtils;
import net.cybelia.radio.util.NormalUtils;

/**
 * Lists one weekday's schedule and starts playback of a chosen slot, closing its host activity
 * when playback starts.
 */
public class ScheduleFragment extends AbstractFragment implements AdapterView.OnItemClickListener {

    private Context mContext;
    private Radio mRadio;
    private ListView mListView;
    private ScheduleAdapter mAdapter;
    /**
     * True when the shown day lies before today, as judged by NormalUtils from mTimeMillisOfWeek;
     * only then does checkListenBack build missing replay addresses.
     */
    private boolean mYesterdayAndBefore = false;
    /**
     * Set while a request is in flight so the connectivity broadcast does not start a second load.
     */
    private boolean mLoading = false;
    private View mProgress;
    private TextView mTextHint;
    private View mFooter;
    /**
     * Today's and yesterday's weekday numbers are cached at view creation and compared with
     * mDayOfWeek, so a view that stays open past midnight keeps the old values.
     */
    private int mTodayOfWeek = -1;
    private int mYesterdayOfWeek = -1;

    private int mDayOfWeek = -1;
    /**
     * A moment on the shown day; checkListenBack copies its date and replaces the hour and minute
     * to get each slot's bounds in millis.
     */
    private long mTimeMillisOfWeek = 0;

    private long mRadioId;
    private LayoutInflater mLayoutInflater;

    private XmPlayerManager mXmPlayerManager;

    /**
     * A play-state broadcast only redraws the rows. A connectivity change reloads only when
     * nothing is shown and no load is running, so a list that already has data is not fetched
     * again.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("net.cybelia.radio.action.ACTION_UPDATE_PLAY_STATE".equals(action)) {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                if ((mAdapter == null || mAdapter.getCount() == 0) && !mLoading) {
                    loadData();
                }
            }
        }
    };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The activity's base context is used both to register and to unregister the receiver, so
        // the two calls stay paired on the same object.
        mContext = getActivity().getBaseContext();
        mLayoutInflater = inflater;
        Bundle bundle = getArguments();
        
        if (bundle != null) {
            mRadio = bundle.getParcelable("radio");
            mDayOfWeek = bundle.getInt("extra_day_of_week");
            mTimeMillisOfWeek = bundle.getLong("extra_time_millis_of_week");
            if (mRadio != null) {
                mRadioId = mRadio.getDataId();
            }
        }

        // Derived values must be ready before loadData runs, because displayScheduleList and the
        // row checks read them.
        mYesterdayAndBefore = NormalUtils.isYesterdayAndBefore(mTimeMillisOfWeek);
        mTodayOfWeek = NormalUtils.getTodayOfWeek();
        mYesterdayOfWeek = NormalUtils.getYesterdayOfWeek();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("net.cybelia.radio.action.ACTION_UPDATE_PLAY_STATE");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onDestroyView, so each created view holds exactly
        // one registration.
        mContext.registerReceiver(mReceiver, intentFilter);

        mXmPlayerManager = XmPlayerManager.getInstance(mContext);
        View view = inflater.inflate(R.layout.fragment_schedule, container, false);
        mListView = (ListView) view.findViewById(R.id.listView);
        mTextHint = (TextView) view.findViewById(R.id.textHint);
        // The progress footer is added before setAdapter, so it sits after the schedule rows and
        // its inner view is toggled to show loading.
        mProgress = inflater.inflate(R.layout.footer_progress_color, mListView, false);
        mFooter = mProgress.findViewById(R.id.footer);
        mAdapter = new ScheduleAdapter();
        mListView.addFooterView(mProgress);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        loadData();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mContext.unregisterReceiver(mReceiver);
    }

    /**
     * Packs the radio, weekday and day time under the keys that onCreateView reads back; call it
     * before the fragment is attached.
     */
    public void setArguments(Radio radio, int weekOfDay, long time) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("radio", radio);
        bundle.putInt("extra_day_of_week", weekOfDay);
        bundle.putLong("extra_time_millis_of_week", time);
        setArguments(bundle);
    }

    protected void loadData() {
        loadData(mRadioId, mDayOfWeek);
    }

    /**
     * With a network, the request is sent with the radio id and weekday, and its result comes back
     * through displayScheduleList, where a failure shows as no data. Without one, the no-network
     * hint appears only when the list is empty, so rows that are already loaded stay visible.
     */
    protected void loadData(long id, int weekOfDay) {
        if (NetworkUtils.isConnected(mContext)) {
            mLoading = true;
            mTextHint.setVisibility(View.GONE);
            mFooter.setVisibility(View.VISIBLE);

            Map<String, String> params = new HashMap<String, String>();
            params.put("radio_id", String.valueOf(id));
            params.put("weekday", String.valueOf(weekOfDay));
            AllRadioRequest.getSchedules(params, new IDataCallBack<ScheduleList>() {

                @Override
                public void onError(int code, String message) {
                    displayScheduleList(null);
                }

                @Override
                public void onSuccess(ScheduleList scheduleList) {
                    displayScheduleList(scheduleList);
                }

            });
        } else {
            if (mAdapter == null || mAdapter.getCount() == 0) {
                mTextHint.setText(R.string.no_network);
                mTextHint.setVisibility(View.VISIBLE);
            } else {
                mTextHint.setVisibility(View.GONE);
            }
            mFooter.setVisibility(View.GONE);
        }
    }

    /**
     * Every non-null schedule gets a replay address if needed, and the last one that isPlaying
     * matches is scrolled into view. If nothing matches, playingIndex stays 0 and no scroll
     * happens, as it also does for a match at index 0. An empty or null list shows the no-data
     * hint instead. mLoading is cleared on both paths.
     */
    private void displayScheduleList(ScheduleList list) {
        mFooter.setVisibility(View.GONE);
        if (!isEmpty(list)) {
            List<Schedule> scheduleList = list.getmScheduleList();
            int index = 0;
            int playingIndex = 0;
            Iterator<Schedule> itr = scheduleList.iterator();
            if (itr != null) {
                while (itr.hasNext()) {
                    Schedule schedule = itr.next();
                    if (schedule != null) {
                        // Must run before the adapter gets the list, because playSchedule later
                        // receives the same objects with their filled-in addresses.
                        checkListenBack(schedule);
                        if (isPlaying(schedule)) {
                            playingIndex = index;
                        }
                    }
                    ++index;
                }
            }
            if (mAdapter != null) {
                mAdapter.set(scheduleList);
                mAdapter.notifyDataSetChanged();
            }
            // For example, if the third item is playing, playingIndex is 2 and the list jumps to
            // it.
            if (playingIndex > 0) {
                mListView.setSelection(playingIndex);
            }
        } else {
            mTextHint.setText(R.string.no_data);
            mTextHint.setVisibility(View.VISIBLE);
        }
        mLoading = false;
    }

    private boolean isEmpty(ScheduleList list) {
        return list == null || NormalUtils.isEmpty(list.getmScheduleList());
    }

    /**
     * A tap on the footer gives a position past the data, so get returns null and nothing happens.
     * Live slots play the whole radio, while replay slots pass the full list and the tapped
     * position to the player. Slots that are neither only show a toast.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter == null) {
            return;
        }

        Schedule schedule = mAdapter.get(position);
        if (schedule != null) {
            boolean isLiving = isLiving(schedule);
            boolean isListenBack = isListenBack(schedule);
            if (isLiving || isListenBack) {
                boolean result = false;
                if (isLiving) {
                    result = mXmPlayerManager.playActivityRadio(mRadio);
                } else if (isListenBack) {
                    result = mXmPlayerManager.playSchedule(mAdapter.get(), position);
                }
                
                if (result) {
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }

                    // The weekday is recorded only when the player accepts the request, just
                    // before the activity closes.
                    PlayManager.setWeekOfDay(mDayOfWeek);
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            } else {
                toast(getActivity(), R.string.schedule_not_started);
            }
        }
    }

    /**
     * Joins the nicknames with a trailing space after each, so "A" and "B" give "A B ". A null or
     * empty list returns null, and a list holding only null entries returns an empty string;
     * getView treats both as unknown.
     */
    private String getAnnouncer(List<LiveAnnouncer> list) {
        if (list != null && list.size() > 0) {
            StringBuffer buffer = new StringBuffer();
            for (LiveAnnouncer announcer : list) {
                if (announcer != null) {
                    buffer.append(announcer.getNickName());
                    buffer.append(" ");
                }
            }
            return buffer.toString();
        }
        return null;
    }
    
    /**
     * Only days before today get a generated address, and only when the schedule has none. Times
     * are split on ':' and parsed only when both parts are plain digits, so "08:30" gives 8 and
     * 30, while a value like "8h" leaves -1 and no address is set.
     */
    private void checkListenBack(Schedule schedule) {
        if (mYesterdayAndBefore && TextUtils.isEmpty(schedule.getListenBackUrl())) {
            long id = schedule.getRadioId();
            String startTime = schedule.getStartTime();
            int startHour = -1;
            int startMin = -1;
            if (!TextUtils.isEmpty(startTime)) {
                String[] startTimes = startTime.split(":");
                if (startTimes != null && startTimes.length > 1) {
                    String startHourStr = startTimes[0];
                    String startMinStr = startTimes[1];
                    if (!TextUtils.isEmpty(startHourStr) && TextUtils.isDigitsOnly(startHourStr)) {
                        startHour = Integer.parseInt(startHourStr);
                    }
                    
                    if (!TextUtils.isEmpty(startMinStr) && TextUtils.isDigitsOnly(startMinStr)) {
                        startMin = Integer.parseInt(startMinStr);
                    }
                }
            }
            
            Calendar startCalendar = null;
            // The calendar starts from the shown day's millis, so only the hour and minute are
            // replaced; seconds and millis come from mTimeMillisOfWeek.
            if (startHour >= 0 && startMin >= 0) {
                startCalendar = Calendar.getInstance();
                startCalendar.setTimeInMillis(mTimeMillisOfWeek);
                startCalendar.set(Calendar.HOUR_OF_DAY, startHour);
                startCalendar.set(Calendar.MINUTE, startMin);
            }
            
            String endTime = schedule.getEndTime();
            int endHour = -1;
            int endMin = -1;
            if (!TextUtils.isEmpty(endTime)) {
                String[] endTimes = endTime.split(":");
                if (endTimes != null && endTimes.length > 1) {
                    String endHourStr = endTimes[0];
                    String endMinStr = endTimes[1];
                    if (!TextUtils.isEmpty(endHourStr) && TextUtils.isDigitsOnly(endHourStr)) {
                        endHour = Integer.parseInt(endHourStr);
                    }
                    
                    if (!TextUtils.isEmpty(endMinStr) && TextUtils.isDigitsOnly(endMinStr)) {
                        endMin = Integer.parseInt(endMinStr);
                    }
                }
            }
            
            Calendar endCalendar = null;
            if (endHour >= 0 && endMin >= 0) {
                endCalendar = Calendar.getInstance();
                endCalendar.setTimeInMillis(mTimeMillisOfWeek);
                // A program ending at midnight ends on the following day
                if (startHour > 0 && endHour == 0) {
                    endCalendar.add(Calendar.DATE, 1);
                }
                endCalendar.set(Calendar.HOUR_OF_DAY, endHour);
                endCalendar.set(Calendar.MINUTE, endMin);
            }
            
            if (startCalendar != null && endCalendar != null) {
                long start = startCalendar.getTimeInMillis();
                long end = endCalendar.getTimeInMillis();
                
                // The address combines the schedule's radio id with the start and end values in
                // epoch millis.
                String listenBackUrl = String.format("http://live.ximalaya.com/radio-first-page-app/history/%s/64.m3u8?start=%s&end=%s",
                        id, start, end);
                schedule.setListenBackUrl(listenBackUrl);
            }
        }
    }
    
    /**
     * Every slot of yesterday counts as replayable, while on today only slots that
     * BaseUtil.isInTime reports as -1 count. Any other weekday returns false.
     */
    private boolean isListenBack(Schedule schedule) {
        if (schedule == null) {
            return false;
        }

        if (mDayOfWeek == mYesterdayOfWeek
                || (mDayOfWeek == mTodayOfWeek && BaseUtil.isInTime(schedule.getStartTime() + "-" + schedule.getEndTime()) == -1)) {
            return true;
        }

        return false;
    }

    /**
     * When the player holds a Schedule, rows match by data id. When it holds something else, such
     * as a live radio, the slot running now on today is the one marked. With nothing playing, no
     * row is marked.
     */
    private boolean isPlaying(Schedule schedule) {
        if (schedule == null) {
            return false;
        }

        PlayableModel playingSound = PlayManager.getPlayingSound(mContext);
        if (playingSound != null) {
            if (playingSound instanceof Schedule) {
                Schedule playingSchedule = (Schedule) playingSound;
                if (schedule.getDataId() == playingSchedule.getDataId()) {
                    return true;
                }
            } else {
                if (mDayOfWeek == mTodayOfWeek && BaseUtil.isInTime(schedule.getStartTime() + "-" + schedule.getEndTime()) == 0) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Live means the slot's time range gives 0 from BaseUtil.isInTime and the shown day is today.
     */
    private boolean isLiving(Schedule schedule) {
        return schedule != null && BaseUtil.isInTime(schedule.getStartTime() + "-" + schedule.getEndTime()) == 0
                && mDayOfWeek == mTodayOfWeek;
    }

    /**
     * Holds the list object passed to set without copying it, so the fragment and the player see
     * the same schedules.
     */
    private class ScheduleAdapter extends BaseAdapter {

        private List<Schedule> mAllData;

        public void set(List<Schedule> list) {
            mAllData = list;
        }

        public List<Schedule> get() {
            return mAllData;
        }

        @Override
        public int getCount() {
            return mAllData == null ? 0 : mAllData.size();
        }

        @Override
        public Object getItem(int position) {
            if (mAllData != null && position >= 0 && position < mAllData.size()) {
                return mAllData.get(position);
            }

            return null;
        }

        /**
         * A typed version of getItem that returns null for a position out of range, which includes
         * the footer row.
         */
        public Schedule get(int position) {
            if (mAllData != null && position >= 0 && position < mAllData.size()) {
                return mAllData.get(position);
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, because schedules are not looked up by id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their earlier colors, drawables and text, so every branch below
            // resets each one it uses.
            View view = convertView;
            ViewHolder holder;
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.schedule_item, parent, false);
                holder = new ViewHolder();
                holder.textProgram = (TextView) view.findViewById(R.id.textProgram);
                holder.textAnnouncer = (TextView) view.findViewById(R.id.textAnnouncer);
                holder.textStatus = (TextView) view.findViewById(R.id.textStatus);
                holder.textTime = (TextView) view.findViewById(R.id.textTime);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final Schedule schedule = get(position);
            if (schedule != null) {
                boolean isLiving = false;
                boolean isPlaying = false;
                boolean isListenBack = false;
                
                String startTime = schedule.getStartTime();
                String endTime = schedule.getEndTime();
                isLiving = isLiving(schedule);
                Program program = schedule.getRelatedProgram();
                
                String programName;
                if (program != null && !TextUtils.isEmpty(program.getProgramName())) {
                    programName = program.getProgramName();
                } else {
                    programName = getString(R.string.unknown);
                }
                
                isPlaying = isPlaying(schedule);
                isListenBack = isListenBack(schedule);
                
                holder.textProgram.setText(programName);
                // Slots that are neither live nor replayable show as not started, greyed out and
                // with the play icon removed.
                if (!isLiving && !isListenBack) {
                    holder.textProgram.setTextColor(getResources().getColor(R.color.schedule_default_text_color));
                    view.setBackgroundResource(R.drawable.item_bottom_default);
                    holder.textProgram.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.textStatus.setText(R.string.not_started);
                    holder.textStatus.setBackgroundColor(0);
                    holder.textStatus.setTextColor(getResources().getColor(R.color.schedule_default_text_color));
                } else {
                    holder.textProgram.setTextColor(getResources().getColor(R.color.schedule_text_color));
                    if (isPlaying) {
                        view.setBackgroundResource(R.drawable.item_bottom_pressed);
                        holder.textProgram.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play_flag_wave, 0, 0, 0);
                        Drawable[] drawables = holder.textProgram.getCompoundDrawables();
                        if (drawables != null && drawables.length > 0) {
                            // The wave drawable is cast to AnimationDrawable and animates only
                            // while the player is actually playing, so a paused item keeps its
                            // icon without moving.
                            AnimationDrawable drawable = (AnimationDrawable) drawables[0];
                            if (mXmPlayerManager.isPlaying()) {
                                drawable.start();
                            } else {
                                drawable.stop();
                            }
                        }
                    } else {
                        view.setBackgroundResource(R.drawable.item_bottom_selector);
                        holder.textProgram.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }

                    // A live slot shows the live badge, and otherwise a replay slot shows the
                    // listen-back label; live takes priority when both apply.
                    if (isLiving) {
                        holder.textStatus.setText(R.string.living);
                        holder.textStatus.setBackgroundResource(R.drawable.living_background);
                        holder.textStatus.setTextColor(getResources().getColor(R.color.white));
                    } else if (isListenBack) {
                        holder.textStatus.setText(R.string.listen_back);
                        holder.textStatus.setBackgroundColor(0);
                        holder.textStatus.setTextColor(getResources().getColor(R.color.schedule_default_text_color));
                    }
                }

                String announcer = getAnnouncer(program != null ? program.getAnnouncerList() : null);
                if (!TextUtils.isEmpty(announcer)) {
                    holder.textAnnouncer.setText(announcer);
                } else {
                    holder.textAnnouncer.setText(R.string.unknown);
                }
                // The announcer text is filled in but kept invisible, so it still takes its space
                // in the row layout.
                holder.textAnnouncer.setVisibility(View.INVISIBLE);

                // Formats the raw start and end strings with the play_list_format resource,
                // without parsing them.
                holder.textTime.setText(getString(R.string.play_list_format, startTime, endTime));
            }

            return view;
        }

        /**
         * Caches the row's views in its tag so that recycled rows skip findViewById.
         */
        private class ViewHolder {
            private TextView textProgram;
            private TextView textAnnouncer;
            private TextView textStatus;
            private TextView textTime;
        }
    }
}
