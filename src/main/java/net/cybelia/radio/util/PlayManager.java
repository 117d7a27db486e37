/*
 * Starts, resumes or pauses live radio through the XmPlayerManager singleton and records what was
 * played. Calls made with an id first fetch the radio with AllCommonRequest.getRadiosByIds, then
 * hand the first result to a Radio-based playRadio. The three-argument Radio overload compares the
 * radio with the playing schedule and decides whether to start it, resume it or pause it. The
 * four-argument overload checks the filter list, starts the stream when asked, opens
 * PlayerActivity and saves the play record. The record is saved on an io thread and announced by a
 * broadcast on the main thread.
 */
package net.cybelia.radio.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioListById;
import com.ximalaya.ting.android.opensdk.model.live.schedule.Schedule;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cybelia.radio.R;
import net.cybelia.radio.activity.PlayerActivity;
import net.cybelia.radio.activity.RankRadioActivity;
import net.cybelia.radio.config.Configuration;
import net.cybelia.radio.constant.Constants;
import net.cybelia.radio.litepal.LocalRadio;
import net.cybelia.radio.request.AllCommonRequest;

import org.litepal.crud.DataSupport;

public class PlayManager {

    // 最近一次开始播放电台时的星期，未播放时为-1
    private static int mWeekOfDay = -1;

    /**
     * 打开排行榜
     *
     * @param context 上下文环境
     */
    public static void openRankRadio(Context context) {
        RankRadioActivity.open(context, context.getString(R.string.rank_radio),
            50);
    }

    /**
     * 发送更新播放状态的广播
     *
     * @param context 上下文环境
     */
    public static void updatePlayState(Context context) {
        Intent intent = new Intent("net.cybelia.radio.action.ACTION_UPDATE_PLAY_STATE");
        context.sendBroadcast(intent);
    }
    /**
     * 更新播放页列表数据
     *
     * @param context 上下文环境
     * @param dataType 数据类型
     */
    public static void updateLocalRadio(Context context, int dataType) {
        Intent intent = new Intent("net.cybelia.radio.action.ACTION_UPDATE_LOCAL_RADIO");
        intent.putExtra("extra_data_type", dataType);
        context.sendBroadcast(intent);
    }

    /**
     * 播放电台
     *
     * @param context 上下文环境
     * @param radioId 电台Id
     * @param toPlayer 是否跳转到播放器页面
     */
    public static void play(Context context, long radioId, boolean toPlayer) {
        // Resumes whatever sound the player already holds, then fetches radioId with play set to
        // false. No new live stream is started here; the fetch only opens the player page if asked
        // and saves the play record.
        XmPlayerManager.getInstance(context).play();
        playRadio(context, radioId, false, toPlayer);
    }

    /**
     * 播放或暂停播放电台
     *
     * @param context 上下文环境
     * @param radioId 电台Id
     * @param toPlayer 是否跳转到播放器页面
     */
    public static void playOrPause(Context context, long radioId, boolean toPlayer) {
        // Toggles the current sound before the fetch. The fetch again passes play as false, so it
        // never switches to radioId's stream.
        XmPlayerManager xmPlayerManager = XmPlayerManager.getInstance(context);
        if(xmPlayerManager.isPlaying()) {
            xmPlayerManager.pause();
        } else {
            xmPlayerManager.play();
        }
        playRadio(context, radioId, false, toPlayer);
    }
    
    /**
     * 播放电台
     * 
     * @param context 上下文环境
     * @param radioId 电台Id
     * @param toPlayer 是否跳转到播放器页面
     */
    public static void playRadio(Context context, long radioId, boolean toPlayer) {
        // Passing null for play sends the fetched radio through the toggle logic of
        // playRadio(Context, Radio, boolean) instead of forcing a start or no start.
        playRadio(context, radioId, null, toPlayer);
    }

    /**
     * 播放电台
     *
     * @param context 上下文环境
     * @param radioId 电台Id
     * @param play 是否播放
     * @param toPlayer 是否跳转到播放器页面
     */
    public static void playRadio(Context context, long radioId, Boolean play, boolean toPlayer) {

        // 获取电台详情信息
        StringBuffer idBuffer = new StringBuffer();
        // The request is asynchronous, so this method returns before anything plays. play has
        // three meanings: null lets the toggle logic decide, while true or false is passed on
        // unchanged.
        idBuffer.append(radioId);

        Map<String, String> param = new HashMap<>();
        // ids holds just this one id, e.g. radioId 42 gives "42", so only the first radio in the
        // reply is used.
        param.put("ids", idBuffer.toString());

        AllCommonRequest.getRadiosByIds(param, new IDataCallBack<RadioListById>() {
            @Override
            public void onSuccess(RadioListById radioListById) {
                // A null reply, a null or empty radio list, and onError all end in the same
                // play_failure toast, with nothing else done.
                if(radioListById != null) {
                    List<Radio> radioList = radioListById.getRadios();
                    if(radioList != null && radioList.size() > 0) {
                        Radio radio = radioList.get(0);
                        if(play == null) {
                            playRadio(context, radio, toPlayer);
                        } else {
                            playRadio(context, radio, play.booleanValue(), toPlayer);
                        }
                    } else {
                        PlayManager.toast(context, R.string.play_failure);
                    }
                } else {
                    PlayManager.toast(context, R.string.play_failure);
                }
            }

            @Override
            public void onError(int code, String message) {
                PlayManager.toast(context, R.string.play_failure);
            }
        });
    }

    /**
     * 播放电台
     * 
     * @param context 上下文环境
     * @param radio 电台实例
     * @param toPlayer 是否跳转到播放器页面
     */
    public static void playRadio(Context context, Radio radio, boolean toPlayer) {
        if(radio != null) {
            // play starts as true, so a different radio gets a fresh live stream. It turns false
            // when the radio is already the playing one, and then the current stream is toggled
            // instead of restarted.
            boolean play = true;
            long radioId = radio.getDataId();
            long playingRadioId = getPlayingRadioId(context);
            // getPlayingRadioId returns -1 when the current sound is not a Schedule, so in that
            // case any radio whose id is not -1 counts as new.
            if(radioId == playingRadioId) {
                play = false;
                XmPlayerManager xmPlayerManager = XmPlayerManager.getInstance(context);
                if(!xmPlayerManager.isPlaying()) {
                    xmPlayerManager.play();
                } else {
                    // With toPlayer set, a playing stream keeps playing while the player page
                    // opens. Without it, the call pauses. Example: with radio 9 playing,
                    // playRadio(ctx, radio9, false) pauses it, while playRadio(ctx, radio9, true)
                    // leaves it on and opens PlayerActivity.
                    if(!toPlayer) {
                        xmPlayerManager.pause();
                    }
                }
            }

            playRadio(context, radio, play, toPlayer);
        } else {
            toast(context, R.string.play_failure);
        }
    }

    /**
     * 播放电台
     *
     * @param context 上下文环境
     * @param radio 电台实例
     * @param play 是否播放
     * @param toPlayer 是否跳转到播放器页面
     */
    public static void playRadio(Context context, Radio radio, boolean play, boolean toPlayer) {
        if(radio != null) {
            long radioId = radio.getDataId();
            // The filter is checked first, so a listed radio does not start, does not open the
            // player page and gets no play record.
            List<String> radios = OnlineConfigAgent.getInstance().getConfigParams("filter_radio");
            radios = doneFilterRadioList(context, radios);
            // Entries are compared as strings with String.valueOf(radioId). A null list blocks
            // nothing.
            if(radios != null && radios.contains(String.valueOf(radioId))) {
                PlayManager.toast(context, R.string.play_failure);
                return;
            }

            if(play) {
                XmPlayerManager xmPlayerManager = XmPlayerManager.getInstance(context);
                xmPlayerManager.playLiveRadioForSDK(radio, -1, -1);
                // 记录当前星期的日期
                int weekOfDay = NormalUtils.getTodayOfWeek();
                // The week is stored only when a stream is started, so a resume or pause keeps the
                // last value.
                setWeekOfDay(weekOfDay);
            }

            if(toPlayer) {
                PlayerActivity.open(context, radio);
            }

            savePlayRecord(context, radio);
        } else {
            toast(context, R.string.play_failure);
        }
    }

    /**
     * 播放电台
     *
     * @param context 上下文环境
     * @param radio 电台实例
     * @param toPlayer 是否跳转到播放器页面
     */
    public static void play(Context context, Radio radio, boolean toPlayer) {
        // The network is checked before the radio, so with no connection the user sees no_network
        // even for a null radio. A null radio with a connection shows play_error, not
        // play_failure.
        if(!NetworkUtils.isConnected(context)) {
            toast(context, R.string.no_network);
        } else {
            if(radio == null) {
                toast(context, R.string.play_error);
            } else {
                playRadio(context, radio, toPlayer);
            }
        }
    }

    /**
     * 保存电台播放记录
     *
     * @param context 上下文环境
     * @param radio 电台实例
     */
    private static void savePlayRecord(final Context context, final Radio radio) {
        if(radio != null) {
            final LocalRadio localRadio = new LocalRadio(radio, LocalRadio.DATA_TYPE_PLAY_RECORD);
            final long radioId = localRadio.getRadioId();
            final int type = localRadio.getDataType();
            // The database work runs on Schedulers.io(). The consumer below runs on the main
            // thread, after this method has returned.
            Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                    boolean isSuccess = true;
                    // This is an upsert keyed on radioId and dataType: it inserts when no row
                    // matches and otherwise overwrites every matching row. An update counts as
                    // success only if at least one row changed.
                    if(!DataSupport.isExist(LocalRadio.class, "radioId = ? AND dataType = ?",
                        String.valueOf(radioId), String.valueOf(type))) {
                        isSuccess = localRadio.save();
                    } else {
                        isSuccess = localRadio.updateAll("radioId = ? AND dataType = ?", String.valueOf(radioId),
                            String.valueOf(type)) > 0;
                    }

                    // All last-play rows are deleted before the new one is saved, so this step
                    // leaves one last-play row, for this radio. Its save result is not part of
                    // isSuccess.
                    DataSupport.deleteAll(LocalRadio.class, "dataType = ?", String.valueOf(LocalRadio.DATA_TYPE_LAST_PLAY_RADIO));
                    LocalRadio newLocalRadio = new LocalRadio(radio, LocalRadio.DATA_TYPE_LAST_PLAY_RADIO);
                    newLocalRadio.save();

                    e.onNext(isSuccess);
                    e.onComplete();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isSuccess) throws Exception {
                        // If the record was not saved, nothing is broadcast and no play event is
                        // logged.
                        if(isSuccess) {
                            updateLocalRadio(context, type);

                            // 统计播放次数
                            String radioName = radio.getRadioName();
                            // The play event is sent only when the radio has a name and
                            // Constants.RECORD_UMENG_EVENT is on. The name is sent as the event's
                            // value.
                            if(radioName != null) {
                                if(Constants.RECORD_UMENG_EVENT) {
                                    MobclickAgent.onEvent(context, "play_radio", radioName);
                                }
                            }
                        }
                    }
                });
        }
    }

    /**
     * 获取正在播放的节目的实例
     * 
     * @param context 上下文环境
     */
    public static Schedule getPlayingSchedule(Context context) {
        PlayableModel playableModel = XmPlayerManager.getInstance(context).getCurrSound();
        // Only a Schedule counts; any other current sound, or none at all, gives null.
        if(playableModel != null && playableModel instanceof Schedule) {
            return (Schedule) playableModel;
        }
        return null;
    }

    /**
     * 获取正在播放的电台id
     * 
     * @return 如果正在播放的电台id存在, 返回该电台id, 否则返回-1
     */
    public static long getPlayingRadioId(Context context) {
        Schedule playingSchedule = getPlayingSchedule(context);
        if(playingSchedule != null) {
            return playingSchedule.getRadioId();
        }
        return -1;
    }

    /**
     * 获取正在播放的节目名称
     * 
     * @return 如果正在播放的节目存在, 返回该节目名称, 否则返回null
     */
    public static String getPlayingProgramName(Context context) {
        String programName = null;
        Schedule playingSchedule = getPlayingSchedule(context);
        if(playingSchedule != null) {
            if(playingSchedule.getRelatedProgram() != null) {
                programName = playingSchedule.getRelatedProgram().getProgramName();
            }
        }
        return programName;
    }

    /**
     * 设置当前日期为星期
     *
     * @param weekOfDay 当前日期为星期
     */
    public static void setWeekOfDay(int weekOfDay) {
        // Called by playRadio right after a live stream starts, with the value of
        // NormalUtils.getTodayOfWeek().
        mWeekOfDay = weekOfDay;
    }

    /**
     * 获取当前日期为星期
     */
    public static int getWeekOfDay() {
        // Returns -1 until a stream has been started in this process.
        return mWeekOfDay;
    }

    /**
     * 显示吐司提示信息
     *
     * @param context 上下文环境
     * @param resId 文本资源id
     */
    private static void toast(Context context, int resId) {
        // With a null context the toast is skipped silently.
        if(context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 处理过滤电台列表
     *
     * @param context 上下文环境
     * @param radios 过滤电台列表
     */
    private static List<String> doneFilterRadioList(Context context, List<String> radios) {
        // Rewrites the list in place. An entry ending in "y" loses the "y" when adolescent mode is
        // on and is left as it is when the mode is off. Example: with the mode on, "123y" becomes
        // "123" and blocks radio 123; with it off, "123y" never equals a numeric id, so it blocks
        // nothing. Entries without the "y" block in both modes.
        Configuration configuration = Configuration.getInstance(context);
        boolean adolescentMode = configuration.getAdolescentMode();
        // 少年模式处理
        if(radios != null) {
            for(int i = 0; i < radios.size(); i++) {
                String radioId = radios.get(i);
                if(!TextUtils.isEmpty(radioId) && radioId.endsWith("y")) {
                    if(adolescentMode) {
                        radios.set(i, radioId.substring(0, radioId.length() - 1));
                    }
                }
            }
        }
        return radios;
    }
    
}
