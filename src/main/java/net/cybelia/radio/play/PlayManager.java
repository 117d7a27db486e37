/*
 * Static helpers that start, toggle and track live radio playback through the XmPlayerManager
 * singleton. Playing by id first fetches the Radio with AllRadioRequest and then moves on to the
 * Radio overloads. The three-argument overload decides whether to start playback or only resume or
 * pause. The four-argument overload applies the online filter list, starts playback, opens the
 * player screen and records the play. Each record is written to LitePal on an I/O thread and then
 * announced by broadcast on the main thread, so lists can refresh.
 */
package net.cybelia.radio.play;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.live.program.Program;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioListById;
import com.ximalaya.ting.android.opensdk.model.live.schedule.Schedule;
import com.ximalaya.ting.android.opensdk.model.track.Track;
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
import net.cybelia.radio.request.AllRadioRequest;
import net.cybelia.radio.util.NetworkUtils;
import net.cybelia.radio.util.NormalUtils;
import net.cybelia.radio.util.OnlineConfigAgent;

import org.litepal.LitePal;

public class PlayManager {

    /**
     * Holds -1 until the four-argument playRadio starts a radio. From then on it holds the value
     * from NormalUtils.getTodayOfWeek().
     */
    private static int mWeekOfDay = -1;

    public static void openRankRadio(Context context) {
        RankRadioActivity.open(context, context.getString(R.string.rank_radio), 50);
    }

    public static void updatePlayState(Context context) {
        Intent intent = new Intent("net.cybelia.radio.action.ACTION_UPDATE_PLAY_STATE");
        context.sendBroadcast(intent);
    }

    public static void updateLocalRadio(Context context, int dataType) {
        Intent intent = new Intent("net.cybelia.radio.action.ACTION_UPDATE_LOCAL_RADIO");
        // The data type tells receivers which stored list changed. savePlayRecord sends the
        // play-record type.
        intent.putExtra("extra_data_type",dataType);
        context.sendBroadcast(intent);
    }

    /**
     * Resumes the player first and then passes play=false, so the fetched radio is not restarted.
     * The fetch only opens the player if asked and saves the play record.
     */
    public static void play(Context context, long radioId, boolean openPlayer) {
        XmPlayerManager playerManager = XmPlayerManager.getInstance(context);
        playerManager.play();
        playRadio(context, radioId, false, openPlayer);
    }

    /**
     * Toggles the current player state. Then, like play, it fetches the radio with play=false for
     * the player screen and the record.
     */
    public static void playOrPause(Context context, long radioId, boolean openPlayer) {
        XmPlayerManager playerManager = XmPlayerManager.getInstance(context);
        if (playerManager.isPlaying()) {
            playerManager.pause();
        } else {
            playerManager.play();
        }
        playRadio(context, radioId, false, openPlayer);
    }

    /**
     * 播放指定直播
     * @param context
     * @param radioId 直播ID
     * @param openPlayer 是否打开播放页面
     */
    public static void playRadio(Context context, long radioId, boolean openPlayer) {
        // A null play flag makes the fetch callback use the three-argument overload, which chooses
        // between starting and toggling.
        playRadio(context, radioId, null, openPlayer);
    }

    /**
     * 播放指定直播
     * @param context
     * @param radioId 直播ID
     * @param play 是否播放
     * @param openPlayer 是否打开播放页面
     */
    public static void playRadio(Context context, long radioId, Boolean play, boolean openPlayer) {
        StringBuffer radioIds = new StringBuffer();
        radioIds.append(radioId);

        Map<String, String> map = new HashMap<>();
        map.put("ids", radioIds.toString());
        // Runs asynchronously. Only the first returned radio is used, and a null or empty result
        // or an error shows the play_failure toast.
        AllRadioRequest.getRadiosByIds(map, new IDataCallBack<RadioListById>() {

            @Override
            public void onSuccess(RadioListById radioListById) {
                if (radioListById != null) {
                    List<Radio> list = radioListById.getRadios();
                    if (list != null && list.size() > 0) {
                        Radio radio = list.get(0);
                        if (play == null) {
                            playRadio(context, radio, openPlayer);
                        } else {
                            playRadio(context, radio, play, openPlayer);
                        }
                    } else {
                        toast(context, R.string.play_failure);
                    }
                } else {
                    toast(context, R.string.play_failure);
                }
            }

            @Override
            public void onError(int code, String message) {
                toast(context, R.string.play_failure);
            }
        });
    }

    /**
     * 播放指定直播
     * @param context
     * @param radio 直播
     * @param openPlayer 是否打开播放页面
     */
    public static void playRadio(Context context, Radio radio, boolean openPlayer) {
        if (radio != null) {
            boolean play = true;
            // Does not restart the radio that is already current. A paused player resumes, and a
            // playing one pauses only when openPlayer is false. For example, if radio 100 is
            // playing, tapping it in a list pauses it, while tapping it to open the player keeps
            // it playing.
            if (radio.getDataId() == getPlayingRadioId(context)) {//正在播放的是同一个直播
                play = false;
                XmPlayerManager playerManager = XmPlayerManager.getInstance(context);
                if (!playerManager.isPlaying()) {//非正在播放的状态
                    playerManager.play();//恢复播放
                } else if (!openPlayer){
                    playerManager.pause();//暂停播放
                }
            }
            // Still called for the same radio, with play=false, so the player screen opens and the
            // record is saved.
            playRadio(context, radio, play, openPlayer);
        } else {
            toast(context, R.string.play_failure);
        }
    }

    /**
     * 播放指定直播
     * @param context
     * @param radio 直播
     * @param play 是否播放
     * @param openPlayer 是否打开播放页面
     */
    public static void playRadio(Context context, Radio radio, boolean play, boolean openPlayer) {
        if (radio != null) {
            long dataId = radio.getDataId();
            //过滤直播列表
            List<String> list = doneFilterRadioList(context, OnlineConfigAgent.getInstance().getConfigParams("filter_radio"));
            if (list != null && list.contains(String.valueOf(dataId))) {//过滤后的当前播放的直播
                toast(context, R.string.play_failure);
            } else {
                if (play) {
                    XmPlayerManager playerManager = XmPlayerManager.getInstance(context);
                    playerManager.playActivityRadio(radio);
                    setWeekOfDay(NormalUtils.getTodayOfWeek());
                }
                if (openPlayer) {
                    PlayerActivity.open(context, radio);
                }
                // Saved whether or not playback was started in this call.
                savePlayRecord(context, radio);
            }
        } else {
            toast(context, R.string.play_failure);
        }
    }

    /**
     * 播放指定直播
     * @param context
     * @param radio 直播
     * @param openPlayer 是否打开播放页面
     */
    public static void play(Context context, Radio radio, boolean openPlayer) {
        // The network check comes first, so with no connection the no_network toast is shown even
        // when the radio is null.
        if (!NetworkUtils.isConnected(context)) {
            toast(context, R.string.no_network);
        } else if (radio == null) {
            toast(context, R.string.play_error);
        } else {
            playRadio(context, radio, openPlayer);
        }
    }

    /**
     * 保存播放记录
     * @param context
     * @param radio
     */
    private static void savePlayRecord(Context context, Radio radio) {
        if (radio != null) {
            LocalRadio data = new LocalRadio(radio, LocalRadio.DATA_TYPE_PLAY_RECORD);
            final long radioId = data.getRadioId();
            final int dataType = data.getDataType();

            Observable<Boolean> observable = Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                    boolean success = false;
                    // Insert-or-update keyed by radioId and dataType: it inserts when no row
                    // exists and otherwise updates the matching rows. Success means a save or at
                    // least one updated row.
                    boolean isExist = LitePal.isExist(LocalRadio.class, "radioId = ? AND dataType = ?", String.valueOf(radioId), String.valueOf(dataType));
                    if (!isExist) {
                        success = data.save();
                    } else {
                        int count = data.updateAll("radioId = ? AND dataType = ?", String.valueOf(radioId), String.valueOf(dataType));
                        if (count > 0) {
                            success = true;
                        }
                    }
                    // Deletes every last-played row before saving the new one, so only the newest
                    // remains. This happens whatever the insert-or-update result was, and its
                    // outcome is not emitted.
                    LitePal.deleteAll(LocalRadio.class, "dataType = ?", String.valueOf(LocalRadio.DATA_TYPE_LAST_PLAY_RADIO));
                    new LocalRadio(radio, LocalRadio.DATA_TYPE_LAST_PLAY_RADIO).save();
                    emitter.onNext(success);
                    emitter.onComplete();
                }
            });
            // The database work runs on the I/O scheduler. The result arrives on the main thread,
            // where the broadcast and the analytics event happen.
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean success) {
                            // Only a successful play-record write sends the refresh broadcast and,
                            // when enabled, the "play_radio" analytics event with the radio name.
                            if (success) {
                                updateLocalRadio(context, dataType);
                                String radioName = radio.getRadioName();
                                if (radioName != null) {
                                    if (Constants.RECORD_UMENG_EVENT) {
                                        MobclickAgent.onEvent(context,"play_radio",radioName);
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * 获取正在播放的所有信息
     * @param context
     * @return
     */
    public static PlayableModel getPlayingSound(Context context) {
        XmPlayerManager playerManager = XmPlayerManager.getInstance(context);
        return playerManager.getCurrSound();
    }

    /**
     * 获取正在播放的直播ID
     * @param context
     * @return
     */
    public static long getPlayingRadioId(Context context) {
        // Returns -1 when nothing is loaded or the sound is of another type. A Schedule gives its
        // radio id, while Track and Radio give their data id.
        PlayableModel model = getPlayingSound(context);
        if (model != null) {
            if (model instanceof Schedule) {
                return ((Schedule)model).getRadioId();
            } else if (model instanceof Track) {
                return ((Track)model).getDataId();
            } else if (model instanceof Radio) {
                return ((Radio)model).getDataId();
            }
        }
        return -1;
    }

    /**
     * 获取正在播放的节目名称
     * @param context
     * @return
     */
    public static String getPlayingProgramName(Context context) {
        // For a Schedule it uses the program name and falls back to the radio name. Track and
        // Radio give the radio name, and any other case gives null.
        PlayableModel model = getPlayingSound(context);
        if (model != null) {
            if (model instanceof Schedule) {
                Schedule schedule = (Schedule) model;
                Program program = schedule.getRelatedProgram();
                if (program != null) {
                    return program.getProgramName();
                } else {
                    return schedule.getRadioName();
                }
            } else if (model instanceof Track) {
                return ((Track) model).getRadioName();
            } else if (model instanceof Radio) {
                return ((Radio) model).getRadioName();
            }
        }
        return null;
    }


    public static void setWeekOfDay(int weekOfDay) {
        PlayManager.mWeekOfDay = weekOfDay;
    }

    public static int getWeekOfDay() {
        return mWeekOfDay;
    }


    /**
     * 过滤一些互联网直播
     * @param list
     * @return
     */
    private static List<String> doneFilterRadioList(Context context, List<String> list) {
        // In adolescent mode, an id ending in "y" loses that suffix. For example, "123y" becomes
        // "123" and blocks radio 123 only while the mode is on, because a numeric id never equals
        // "123y". The list is changed in place and returned.
        boolean adolescentMode = Configuration.getInstance(context).getAdolescentMode();//是否打开“青少模式”
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                String id = list.get(i);
                if (!TextUtils.isEmpty(id) && id.endsWith("y") && adolescentMode) {//处理特殊的ID
                    id = id.substring(0, id.length() - 1);
                    list.set(i, id);
                }
            }
        }
        return list;
    }

    /**
     * Nothing is shown for a null context.
     */
    private static void toast(Context context, int resId) {
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
        }
    }
}
