/*
 * Gives every radio fragment shared helpers for favorites and toasts. The options dialog reads the
 * current favorite status and offers a single toggle item, which routes to addFavorites or
 * deleteFavorites. Both of those methods change the local database through RadioDatabaseUtils.
 * Only when that change succeeds do they notify PlayManager with the favorites data type and show
 * a success toast. A failed change shows a failure toast instead.
 */
package net.cybelia.radio.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.umeng.analytics.MobclickAgent;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;

import net.cybelia.radio.R;
import net.cybelia.radio.app.AlertDialog;
import net.cybelia.radio.constant.Constants;
import net.cybelia.radio.litepal.LocalRadio;
import net.cybelia.radio.play.PlayManager;
import net.cybelia.radio.util.RadioDatabaseUtils;

/**
 * 用来提供子Fragment的一些公有方法
 */
public abstract class AbstractFragment extends Fragment {

    /**
     * getClass() runs on the concrete instance, so a KeywordFragment gets the tag
     * "KeywordFragment", not "AbstractFragment".
     */
    protected String TAG = getClass().getSimpleName();

    /**
     * 弹出电台相关对话框，例如是否收藏
     *
     * @param context 活动的Context
     * @param radio   电台对象
     */
    protected void displayRadioOptionsDialog(final Context context, final Radio radio) {
        // The favorite status is read once, when the dialog is built, and the click handler uses
        // this snapshot rather than checking the database again.
        boolean favorites = RadioDatabaseUtils.isFavorites(radio.getDataId());
        String favorString = getString(R.string.favor);
        String cancelFavorString = getString(R.string.cancel_favor);
        // The array always holds exactly one item, so index 0 means cancel when the station is
        // already a favorite and favor otherwise.
        String[] items = {favorites ? cancelFavorString : favorString};
        new AlertDialog.Builder(getActivity())
                .setDialogItems(items, (dialog, which) -> {
                    switch (which) {
                        case 0:
                            if (favorites) {
                                // 取消收藏
                                deleteFavorites(context, radio.getDataId());
                            } else {
                                // 收藏
                                addFavorites(context, radio);
                            }
                            break;
                        default:
                            break;
                    }
                }).show();
    }

    /**
     * 添加收藏对应的电台
     */
    protected void addFavorites(Context context, Radio radio) {
        LocalRadio localRadio = new LocalRadio(radio, LocalRadio.DATA_TYPE_FAVORITES);
        // The PlayManager update and the analytics event happen only after the insert reports
        // success.
        if (RadioDatabaseUtils.addRadio(localRadio)) {
            PlayManager.updateLocalRadio(context, LocalRadio.DATA_TYPE_FAVORITES);
            toast(context, R.string.favor_success);
            // 统计喜欢该电台的人数
            String radioName = radio.getRadioName();
            // The analytics event is skipped when the station has no name or when the
            // Constants.RECORD_UMENG_EVENT flag is off.
            if (radioName != null && Constants.RECORD_UMENG_EVENT) {
                MobclickAgent.onEvent(context, "love_radio", radioName);
            }
        } else {
            toast(context, R.string.favor_failure);
        }
    }

    /**
     * 删除收藏的电台
     *
     * @param context Context
     * @param dataId  电台数据ID
     */
    protected void deleteFavorites(Context context, long dataId) {
        // Only the row with this data id and the favorites type is targeted, so a record of the
        // same station stored under another data type is left alone.
        boolean deleteSuccess = RadioDatabaseUtils.deleteRadio(dataId, LocalRadio.DATA_TYPE_FAVORITES);
        if (deleteSuccess) {
            PlayManager.updateLocalRadio(context, LocalRadio.DATA_TYPE_FAVORITES);
            toast(context, R.string.cancel_favor_succeeded);
        } else {
            toast(context, R.string.cancel_favor_failed);
        }
    }

    /**
     * 显示Toast对话框
     *
     * @param resId Toast内容的String ID
     */
    protected void toast(Context context, int resId) {
        // A null context is skipped silently. Callers in subclasses pass getActivity(), which is
        // null once the fragment is detached.
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 显示Toast对话框
     *
     * @param content Toast内容
     */
    protected void toast(Context context, String content) {
        if (context != null) {
            Toast.makeText(context, content, Toast.LENGTH_LONG).show();
        }
    }

}
