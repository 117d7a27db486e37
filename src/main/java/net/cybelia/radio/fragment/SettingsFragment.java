/*
 * Builds the settings screen: onCreateView inflates the layout, makes this fragment the listener
 * of every row and both check boxes, then initView fills them from Configuration and BaseActivity
 * flags. Row clicks are dispatched in onClick. Toggling a row flips its check box, and
 * onCheckedChanged writes the new value back to Configuration. Clearing voices and saving,
 * restoring or deleting backups each run on an RxJava io thread and report a toast on the main
 * thread. Backups hold LocalRadio, VoiceTag and Voice rows as paged JSON files under the app's
 * external "backups" directory, one subdirectory per simple class name.
 */
package net.cybelia.radio.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.cybelia.radio.R;
import net.cybelia.radio.activity.AboutActivity;
import net.cybelia.radio.activity.AdolescentModeActivity;
import net.cybelia.radio.activity.BaseActivity;
import net.cybelia.radio.activity.VipActivity;
import net.cybelia.radio.app.AlertDialog;
import net.cybelia.radio.config.Configuration;
import net.cybelia.radio.constant.Constants;
import net.cybelia.radio.litepal.LocalRadio;
import net.cybelia.radio.litepal.Voice;
import net.cybelia.radio.litepal.VoiceTag;
import net.cybelia.radio.permission.PermissionAgent;
import net.cybelia.radio.play.PlayManager;
import net.cybelia.radio.update.AppUpdateAgent;
import net.cybelia.radio.util.JsonUtils;
import net.cybelia.radio.util.NormalUtils;
import net.cybelia.radio.util.NotificationUtils;
import net.cybelia.radio.util.RadioDatabaseUtils;
import net.cybelia.radio.util.TimingManager;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

/**
 * Serves both as click listener for the setting rows and as checked-change listener for the two
 * check boxes, so every stored toggle passes through onCheckedChanged.
 */
public class SettingsFragment extends AbstractFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Rows per backup file and per LitePal query; a table of 450 rows is written as three files
     * holding 200, 200 and 50 rows.
     */
    private static final int BACKUPS_PAGE_SIZE = 200;
    // 获取读写权限
    public static final int PERMISSION_REQUEST_CODE = 8;
    public static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Base context of the hosting activity, used for file and database work on the io thread and
     * for the clear-voice toasts.
     */
    private Context mContext;
    private Configuration mConfig;
    private PermissionAgent mPermissionAgent;
    /**
     * Built in onCreateView with the timing text view and destroyed in onDestroyView.
     */
    private TimingManager mTimingManager;

    private View mGroupAutoPlay;
    private View mGroupToPlayer;
    private View mGroupTiming;
    private View mGroupNotification;
    private View mGroupBackups;
    private View mGroupClearVoice;
    private View mGroupAdolescentMode;
    private View mGroupCheckUpdate;
    private View mGroupBlockAds;
    private View mGroupAbout;
    private TextView mTextVersion;
    private TextView mTextTiming;
    private CheckBox mCheckAutoPlay;
    private CheckBox mCheckToPlayer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        mContext = getActivity().getBaseContext();
        mConfig = Configuration.getInstance(mContext);
        mGroupAutoPlay = view.findViewById(R.id.groupAutoPlay);
        mGroupToPlayer = view.findViewById(R.id.groupToPlayer);
        mGroupTiming = view.findViewById(R.id.groupTiming);
        mGroupNotification = view.findViewById(R.id.groupNotification);
        mGroupBackups = view.findViewById(R.id.groupBackups);
        mGroupClearVoice = view.findViewById(R.id.groupClearVoice);
        mGroupAdolescentMode = view.findViewById(R.id.groupAdolescentMode);
        mGroupCheckUpdate = view.findViewById(R.id.groupCheckUpdate);
        mGroupBlockAds = view.findViewById(R.id.groupBlockAds);
        mGroupAbout = view.findViewById(R.id.groupAbout);
        mTextVersion = (TextView) view.findViewById(R.id.textVersion);
        mTextTiming = (TextView) view.findViewById(R.id.textTiming);
        mCheckAutoPlay = (CheckBox) view.findViewById(R.id.checkAutoPlay);
        mCheckToPlayer = (CheckBox) view.findViewById(R.id.checkToPlayer);

        mGroupClearVoice.setOnClickListener(this);
        mGroupAdolescentMode.setOnClickListener(this);
        mGroupCheckUpdate.setOnClickListener(this);
        mGroupBlockAds.setOnClickListener(this);
        mGroupAbout.setOnClickListener(this);
        mGroupAutoPlay.setOnClickListener(this);
        mGroupToPlayer.setOnClickListener(this);
        mGroupTiming.setOnClickListener(this);
        mGroupNotification.setOnClickListener(this);
        mGroupBackups.setOnClickListener(this);
        // Listeners are attached before initView runs. Setting the stored values there fires
        // onCheckedChanged whenever a value differs from the layout's default, and the same value
        // is written back to Configuration.
        mCheckAutoPlay.setOnCheckedChangeListener(this);
        mCheckToPlayer.setOnCheckedChangeListener(this);

        // 定时管理器
        mTimingManager = TimingManager.getInstance(getActivity(), mTextTiming);

        // 获取权限
        mPermissionAgent = PermissionAgent.create(this);

        // 初始化界面
        initView();

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request code is forwarded; the agent gets neither the permission names nor the
        // grant results.
        mPermissionAgent.onRequestPermissionsResult(requestCode);
    }

    private void initView() {
        // An empty or null version name hides the version row rather than showing a blank label.
        String version = NormalUtils.getAppVersionName(getActivity());
        if (!TextUtils.isEmpty(version)) {
            mTextVersion.setText(getString(R.string.app_version, version));
            mTextVersion.setVisibility(View.VISIBLE);
        } else
            mTextVersion.setVisibility(View.GONE);

        // The block-ads row appears only when all three VIP and ad flags are true; any one false
        // hides it.
        if (BaseActivity.mDisplayVip && BaseActivity.mOnlineDisplayAds && BaseActivity.mDisplayDelayAds)
            mGroupBlockAds.setVisibility(View.VISIBLE);
        else
            mGroupBlockAds.setVisibility(View.GONE);

        if (Constants.DEFAULT_DISPLAY_ADOLESCENT_MODE)
            mGroupAdolescentMode.setVisibility(View.VISIBLE);
        else
            mGroupAdolescentMode.setVisibility(View.GONE);

        // 直接打开到播放器
        boolean checked = mConfig.getToPlayer();
        mCheckToPlayer.setChecked(checked);
        // 自动播放
        checked = mConfig.getAutoPlay();
        mCheckAutoPlay.setChecked(checked);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the timing manager together with the view whose text view it was given.
        mTimingManager.destroy();
    }

    @Override
    public void onClick(View v) {
        // Rows are told apart by identity against the stored views; a view that matches none falls
        // through with no action.
        if (v == mGroupClearVoice) {
            new AlertDialog.Builder(getActivity())
                    .setDialogTitle(R.string.friend_hint)
                    .setDialogMessage(R.string.clear_all_voice_message)
                    .setButton1(R.string.cancel, null)
                    .setButton2(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            clearAllVoice();
                        }
                    })
                    .show();
        } else if (v == mGroupCheckUpdate) {
            AppUpdateAgent.forceUpdate(getActivity());
        } else if (v == mGroupBlockAds) {
            VipActivity.open(getActivity());
        } else if (v == mGroupAbout) {
            AboutActivity.open(getActivity());
        } else if (v == mGroupToPlayer) {
            // Only the box is flipped here, so onCheckedChanged stores the value and a row tap and
            // a direct box tap take the same path.
            boolean checked = mCheckToPlayer.isChecked();
            mCheckToPlayer.setChecked(!checked);
        } else if (v == mGroupAutoPlay) {
            boolean checked = mCheckAutoPlay.isChecked();
            mCheckAutoPlay.setChecked(!checked);
        } else if (v == mGroupTiming) {
            mTimingManager.timing();
        } else if (v == mGroupNotification) {
            NotificationUtils.openNotificationSettings(getActivity());
        } else if (v == mGroupBackups) {
            new AlertDialog.Builder(getActivity())
                    .setDialogItems(R.array.backups_options, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Item positions 0, 1 and 2 map to save, restore and delete; each
                            // opens a second confirm dialog and acts only on its OK button, and
                            // other positions do nothing.
                            if (which == 0) {
                                new AlertDialog.Builder(getActivity())
                                        .setDialogTitle(R.string.friend_hint)
                                        .setDialogMessage(R.string.save_the_backups)
                                        .setButton1(R.string.cancel, null)
                                        .setButton2(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                saveBackups();
                                            }
                                        })
                                        .show();
                            } else if (which == 1) {
                                new AlertDialog.Builder(getActivity())
                                        .setDialogTitle(R.string.friend_hint)
                                        .setDialogMessage(R.string.restore_the_backups)
                                        .setButton1(R.string.cancel, null)
                                        .setButton2(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                restoreBackups();
                                            }
                                        })
                                        .show();
                            } else if (which == 2) {
                                new AlertDialog.Builder(getActivity())
                                        .setDialogTitle(R.string.friend_hint)
                                        .setDialogMessage(R.string.delete_the_backups)
                                        .setButton1(R.string.cancel, null)
                                        .setButton2(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                deleteBackups();
                                            }
                                        })
                                        .show();
                            }
                        }
                    })
                    .show();
        } else if (v == mGroupAdolescentMode) {
            AdolescentModeActivity.open(getActivity());
        }
    }

    private void clearAllVoice() {
        Observable
                .create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> e) {
                        // Only files directly inside the external voice directory are removed and
                        // their delete results are ignored; a non-empty subdirectory stays because
                        // File.delete fails on it.
                        File voiceDir = mContext.getExternalFilesDir("voice");
                        File files[];
                        if (voiceDir.exists() && (files = voiceDir.listFiles()) != null) {
                            for (File f : files) {
                                if (f != null && f.exists()) {
                                    f.delete();
                                }
                            }
                        }
                        // Voice and VoiceTag rows are dropped after the files, whether or not
                        // every file delete succeeded.
                        LitePal.deleteAll(Voice.class);
                        LitePal.deleteAll(VoiceTag.class);
                        // An exception thrown anywhere in this block reaches the error consumer
                        // below, which shows the failure toast.
                        e.onNext(true);
                        e.onComplete();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) {
                        if (result) {
                            toast(mContext, R.string.delete_success);
                        } else {
                            toast(mContext, R.string.delete_failure);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        toast(mContext, R.string.delete_failure);
                    }
                });
    }

    // 保存到SDCard
    private void saveBackups() {
        // These blank instances only name the tables: their class picks the query and the backup
        // subdirectory. The order is LocalRadio, VoiceTag, Voice.
        final List<LitePalSupport> fromData = new ArrayList<>();
        fromData.add(new LocalRadio());
        fromData.add(new VoiceTag());
        fromData.add(new Voice());
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                boolean result = false;
                for (LitePalSupport data : fromData) {
                    if (data == null)
                        continue;
                    // Results are ORed, so the success toast appears when any one table wrote a
                    // file; if all three tables are empty, the failure toast appears.
                    result |= saveBackups(data);
                }
                e.onNext(result);
                e.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) {
                        if (result != null && result) {
                            toast(getContext(), R.string.save_backups_success);
                        } else {
                            toast(getContext(), R.string.save_backups_failure);
                        }
                    }
                });
    }

    /**
     * Replaces the table's earlier backup with every row of data's table as numbered JSON files.
     * Returns true if at least one file was written.
     */
    private boolean saveBackups(LitePalSupport data) {
        boolean result = false;
        Class clazz = data.getClass();
        String baseName = clazz.getSimpleName();
        File dir = mContext.getExternalFilesDir("backups");
        File backupDir = new File(dir, baseName);
        // The earlier backup of this table is removed before the new one is written, so no file
        // from a larger earlier backup mixes in. The old files are gone before any new file
        // exists.
        deleteBackups(data);
        if (!backupDir.exists()) {
            // Created even for an empty table, so an empty directory can be left behind.
            backupDir.mkdirs();
        }
        // page counts the files written; current starts at 1 only to enter the loop.
        int page = 0, current = 1;
        while (current > 0) {
            String fileName = baseName + (++page) + ".json";
            // Page n reads from offset (n-1)*200. For 450 Voice rows the queries return 200, 200,
            // 50 and then nothing, writing Voice1.json to Voice3.json. The loop stops only on an
            // empty result, so a short last page still costs one more query.
            List<LitePalSupport> data_list = LitePal.limit(BACKUPS_PAGE_SIZE).offset((page - 1) * BACKUPS_PAGE_SIZE).find(clazz);
            if (data_list != null && data_list.size() > 0) {
                current = data_list.size();
                fileName = new File(backupDir, fileName).getAbsolutePath();
                // Each page is serialized with the shared JsonUtils instance; result becomes true
                // if any one file write reports success.
                result |= NormalUtils.string2File(JsonUtils.getInstance().toJson(data_list), fileName);
            } else {
                current = 0;
                // Undoes the increment for the empty page so page again equals the number of files
                // written.
                --page;
            }
        }
        return result;
    }

    // 从SDCard恢复
    private void restoreBackups() {
        // Tables are restored in the order LocalRadio, VoiceTag, Voice, all in one io task.
        final List<LitePalSupport> fromData = new ArrayList<>();
        fromData.add(new LocalRadio());
        fromData.add(new VoiceTag());
        fromData.add(new Voice());
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                boolean result = false;
                for (LitePalSupport data : fromData) {
                    if (data == null)
                        continue;
                    // True if any table yielded at least one non-null item from its files, whether
                    // or not a new row was stored.
                    result |= restoreBackups(data);
                }
                e.onNext(result);
                e.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) {
                        if (result != null && result) {
                            toast(getContext(), R.string.restore_backups_success);
                        } else {
                            toast(getContext(), R.string.restore_backups_failure);
                        }
                    }
                });
    }

    /**
     * Reads every JSON file in this table's backup directory and inserts its items, choosing the
     * list type by the runtime class of data; for any other class the files are read but nothing
     * is inserted.
     */
    private boolean restoreBackups(LitePalSupport data) {
        boolean result = false;
        String baseName = data.getClass().getSimpleName();
        File dir = mContext.getExternalFilesDir("backups");
        File backupDir = new File(dir, baseName);
        // A missing backup directory leaves result false for this table.
        if (backupDir.exists() && backupDir.isDirectory()) {
            File[] files = backupDir.listFiles();
            // Files are taken in the order listFiles returns, which java.io.File does not define,
            // rather than by page number.
            for (File f : files) {
                if (!f.exists() || f.isDirectory())
                    continue;

                String json = null;
                if (f.exists()) {
                    json = NormalUtils.file2String(f, "UTF-8");
                }
                // Unreadable or empty files are skipped and do not change the result.
                if (TextUtils.isEmpty(json))
                    continue;

                if (data instanceof LocalRadio) {
                    List<LocalRadio> dataList = JsonUtils.getInstance().toList(json, LocalRadio.class);
                    if (dataList != null && dataList.size() > 0) {
                        for (LocalRadio data_item : dataList) {
                            if (data_item == null)
                                continue;

                            // addRadio skips a radio already stored in the same list, as VoiceTag
                            // (by name) and Voice (by path) are skipped below, so restoring twice
                            // adds no radio twice.
                            RadioDatabaseUtils.addRadio(data_item.clone());
                            result |= true;
                        }

                        // The three local radio lists are refreshed once for each file that held
                        // radios, so a table spread over three files causes nine refresh calls.
                        PlayManager.updateLocalRadio(mContext, LocalRadio.DATA_TYPE_FAVORITES);
                        PlayManager.updateLocalRadio(mContext, LocalRadio.DATA_TYPE_PLAY_RECORD);
                        PlayManager.updateLocalRadio(mContext, LocalRadio.DATA_TYPE_LAST_PLAY_RADIO);
                    }
                } else if (data instanceof VoiceTag) {
                    List<VoiceTag> dataList = JsonUtils.getInstance().toList(json, VoiceTag.class);
                    if (dataList != null && dataList.size() > 0) {
                        for (VoiceTag data_item : dataList) {
                            if (data_item == null)
                                continue;

                            // A tag whose name already exists is not saved again, so a second
                            // restore adds no duplicate tag; the item still counts toward result.
                            if (!LitePal.isExist(VoiceTag.class, "name = ?", data_item.getName())) {
                                data_item.clone().save();
                            }
                            result |= true;
                        }
                    }
                } else if (data instanceof Voice) {
                    List<Voice> dataList = JsonUtils.getInstance().toList(json, Voice.class);
                    if (dataList != null && dataList.size() > 0) {
                        for (Voice data_item : dataList) {
                            if (data_item == null)
                                continue;

                            // Voices are matched by path the same way, so a voice already present
                            // keeps its current row.
                            if (!LitePal.isExist(Voice.class, "path = ?", data_item.getPath())) {
                                data_item.clone().save();
                            }
                            result |= true;
                        }
                    }
                }
            }
        }
        return result;
    }

    // 删除备份
    private void deleteBackups() {
        final List<LitePalSupport> fromData = new ArrayList<>();
        fromData.add(new LocalRadio());
        fromData.add(new VoiceTag());
        fromData.add(new Voice());
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                boolean result = false;
                for (LitePalSupport data : fromData) {
                    if (data == null)
                        continue;
                    // True if any backup file or directory was deleted; with no backups present at
                    // all, the failure toast is shown.
                    result |= deleteBackups(data);
                }
                e.onNext(result);
                e.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) {
                        if (result != null && result) {
                            toast(getContext(), R.string.delete_success);
                        } else {
                            toast(getContext(), R.string.delete_failure);
                        }
                    }
                });
    }

    /**
     * Deletes one table's backup files first and then its directory; saveBackups also calls this
     * before writing a fresh backup.
     */
    private boolean deleteBackups(LitePalSupport data) {
        boolean result = false;
        String baseName = data.getClass().getSimpleName();
        File dir = mContext.getExternalFilesDir("backups");
        File backupDir = new File(dir, baseName);
        if (backupDir.exists() && backupDir.isDirectory()) {
            File[] files = backupDir.listFiles();
            for (File f : files) {
                // Only plain files directly inside the directory are deleted. If a subdirectory is
                // present, the directory delete below returns false, since File.delete refuses a
                // non-empty directory.
                if (!f.exists() || f.isDirectory())
                    continue;

                result |= f.delete();
            }
            // Removing the directory itself also counts, so an empty leftover directory, such as
            // one saveBackups created for an empty table, still yields true.
            result |= backupDir.delete();
        }
        return result;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Called for direct box taps and for the setChecked calls made from onClick and initView;
        // each new state is written straight to Configuration.
        if (mCheckToPlayer == buttonView) {
            mConfig.setToPlayer(isChecked);
        } else if (mCheckAutoPlay == buttonView) {
            mConfig.setAutoPlay(isChecked);
        }
    }
}
