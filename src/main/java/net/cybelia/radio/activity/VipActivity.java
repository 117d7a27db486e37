/*
 * Shows the user's ad-free membership state and offers two ways to extend it: watching a reward
 * video ad while the config allows it, or redeeming an activation code stored as a Bmob OrderForm.
 * initView reads the deadline from AppVipAgent and the nickname and video flag from mConfig. It
 * runs again after every award or name change to refresh the screen. Both paths end in
 * AppVipAgent.awardVip with a length in milliseconds. On success the video path updates the video
 * flag in mConfig, while the code path marks the order as used. The nickname can be edited through
 * a dialog.
 */
package net.cybelia.radio.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.UpdateListener;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Map;

import net.cybelia.radio.R;
import net.cybelia.radio.app.AlertDialog;
import net.cybelia.radio.bmob.BlockAdsVip;
import net.cybelia.radio.bmob.OrderForm;
import net.cybelia.radio.util.LogUtils;
import net.cybelia.radio.util.NormalUtils;
import net.cybelia.radio.util.UserUtils;
import net.cybelia.radio.vip.AppVipAgent;

public class VipActivity extends BaseActivity
        implements View.OnClickListener {

    /**
     * UI
     */
    private TextView mTextTitle;
    private ImageButton mBtnBack;
    private TextView mTextNickName;
    private TextView mTextVipState;
    private TextView mTextFreeVip;
    private Button mBtnGetFree;
    private EditText mEditCode;
    private Button mBtnActivate;

    /**
     * Advertisement
     */
    private RewardVideoAD mRewardVideoAD;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vip);

        mTextTitle = findViewById(R.id.textTitle);

        mBtnBack = findViewById(R.id.btnBack);
        mTextNickName = findViewById(R.id.textNickName);
        mTextVipState = findViewById(R.id.textVipState);
        mTextFreeVip = findViewById(R.id.textFreeVip);
        mBtnGetFree = findViewById(R.id.btnGetFree);
        mEditCode = findViewById(R.id.editCode);
        mBtnActivate = findViewById(R.id.btnActivate);

        mBtnBack.setOnClickListener(this);
        mTextNickName.setOnClickListener(this);
        mBtnGetFree.setOnClickListener(this);
        mBtnActivate.setOnClickListener(this);

        // 2 * 60 * 60 * 1000L is two hours in milliseconds, turned into readable text for the
        // free-offer label.
        String lengthText = NormalUtils.getChineseIntervalTime(getBaseContext(), 2 * 60 * 60 * 1000L);
        String freeVipText = getString(R.string.free_vip_format, lengthText);
        mTextFreeVip.setText(freeVipText);

        mTextTitle.setText(R.string.block_ads);

        initView();
    }

    private void initView() {
        long vipDeadline = AppVipAgent.getVipDeadline();
        // A deadline of 0 counts as never having had membership and shows the buy text. A nonzero
        // deadline shows the formatted date while AppVipAgent.isVip() holds, and the overdue text
        // otherwise.
        if (vipDeadline == 0) {
            mTextVipState.setText(R.string.vip_state_buy);
            mTextNickName.setTextColor(getResources().getColor(R.color.vip_title_text_color));
        } else {
            if (AppVipAgent.isVip()) {
                CharSequence date = DateFormat.format(getString(R.string.vip_deadline_format), vipDeadline);
                mTextVipState.setText(getString(R.string.vip_state_date, date));
                mTextNickName.setTextColor(getResources().getColor(R.color.svip_title_text_color));
            } else {
                mTextVipState.setText(R.string.vip_state_overdue);
                mTextNickName.setTextColor(getResources().getColor(R.color.vip_title_text_color));
            }
        }

        String nickName = mConfig.getNickName();
        // A missing nickname is replaced by a random one and saved at once, so later visits show
        // the same name instead of a new random one.
        if (TextUtils.isEmpty(nickName)) {
            nickName = UserUtils.getRandomUser(this);
            mConfig.setNickName(nickName);
        }
        mTextNickName.setText(nickName);

        // The button is enabled only while the config flag allows a video award; otherwise it is
        // disabled and shows the come-back-tomorrow text.
        if (mConfig.getAwardVipForWatchVideo()) {
            mBtnGetFree.setText(R.string.free_get);
            mBtnGetFree.setEnabled(true);
        } else {
            mBtnGetFree.setText(R.string.back_tomorrow);
            mBtnGetFree.setEnabled(false);
        }
    }

    /**
     * Loading starts here, and showing happens in onADLoad through showRewardVideoAD, so the ad
     * appears only after it has loaded. Load errors are only logged, and the user sees nothing
     * beyond the waiting toast.
     */
    protected void awardVipForWatchVideo() {
        toast(R.string.waiting_label);
        RewardVideoADListener listener = new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                // 广告加载完成，可进行广告展示(调用showAD方法)
                LogUtils.i(mTag, "onADLoad");
                showRewardVideoAD();
            }

            @Override
            public void onVideoCached() {
                // 视频素材缓存成功
                LogUtils.i(mTag, "onVideoCached");
            }

            @Override
            public void onADShow() {
                // 广告展示
                LogUtils.i(mTag, "onADShow");
            }

            @Override
            public void onADExpose() {
                // 广告曝光
                LogUtils.i(mTag, "onADExpose");
            }

            @Override
            public void onReward(Map<String, Object> map) {
                // 获取奖励时回调
                LogUtils.i(mTag, "onReward");
                // The flag is checked again at reward time, so a reward arriving after the config
                // stopped allowing it grants nothing. The award is 30 * 60 * 1000L, thirty
                // minutes.
                if (mConfig.getAwardVipForWatchVideo()) {
                    awardVip(30 * 60 * 1000L);
                }
            }

            @Override
            public void onADClick() {
                // 广告点击
                LogUtils.i(mTag, "onADClick");
            }

            @Override
            public void onVideoComplete() {
                // 视频播放完成
                LogUtils.i(mTag, "onVideoComplete");
            }

            @Override
            public void onADClose() {
                // 广告关闭
                LogUtils.i(mTag, "onADClose");
            }

            @Override
            public void onError(AdError adError) {
                // 广告错误
                LogUtils.i(mTag, "onError:" + adError.getErrorCode() + "," + adError.getErrorMsg());
            }
        };

        // A new ad object is made on every tap of the free button and replaces the previous one in
        // mRewardVideoAD, which showRewardVideoAD reads.
        mRewardVideoAD = new RewardVideoAD(this, "YOUR_REWARD_VIDEO_POS_ID", listener);

        mRewardVideoAD.loadAD();
    }

    protected void showRewardVideoAD() {
        // An ad already shown or no longer valid is not shown again; both cases are only logged.
        if (!mRewardVideoAD.hasShown()) {
            boolean isEffect = mRewardVideoAD.isValid();
            if (isEffect) {
                mRewardVideoAD.showAD();
            } else {
                LogUtils.i(mTag, "Reward video ad expired!");
            }
        } else {
            LogUtils.i(mTag, "The ad has been shown!");
        }
    }

    /**
     * On success the config's video flag is updated through setAwardVipForWatchVideo before
     * initView runs, so the redrawn button reads the new flag.
     */
    protected void awardVip(final long length) {
        AppVipAgent.awardVip(length, new QueryListener<Boolean>() {
            @Override
            public void done(Boolean aBoolean, BmobException e) {
                if (aBoolean) {
                    // Change the video state
                    mConfig.setAwardVipForWatchVideo();

                    initView();
                    toast(R.string.award_vip_success);
                } else {
                    toast(R.string.award_vip_failure);
                }
            }
        });
    }

    /**
     * The typed code is used directly as the OrderForm object id, and include("user,vip") fetches
     * the linked records along with it, so the order's vip comes back with the query.
     */
    private void doneActivationCode() {
        String code = mEditCode.getText().toString();
        if (!TextUtils.isEmpty(code)) {
            BmobQuery<OrderForm> query = new BmobQuery<>();
            query.include("user,vip");

            query.getObject(code, new QueryListener<OrderForm>() {
                @Override
                public void done(OrderForm orderForm, BmobException e) {
                    // A failed or empty lookup shows no_activation_code. A paid order whose
                    // availability is still false is redeemed if it links a vip. Availability
                    // already true shows the overdue text, because doneOrder sets it to true on
                    // redemption. An unpaid order, or a paid unused one without a vip, is reported
                    // invalid.
                    if (e == null && orderForm != null) {
                        if (!orderForm.getAvailability() && orderForm.getIsPay()) {
                            BlockAdsVip vip = orderForm.getVip();
                            if (vip != null) {
                                doneOrder(orderForm, vip);
                            } else {
                                toast(R.string.activation_code_invalid);
                            }
                        } else if (orderForm.getAvailability()) {
                            toast(R.string.activation_code_overdue);
                        } else if (!orderForm.getIsPay()) {
                            toast(R.string.activation_code_invalid);
                        }
                    } else {
                        toast(R.string.no_activation_code);
                    }
                }
            });
        } else {
            displayInputError(mEditCode, R.string.activation_code_empty_error);
        }
    }

    /**
     * Converts the vip's length and unit to milliseconds, counting a month as 31 days and a year
     * as 12 such months, i.e. 372 days; e.g. length 3 with unit "day" gives 3 * 86,400,000 =
     * 259,200,000 ms.
     */
    private void doneOrder(final OrderForm orderForm, BlockAdsVip vip) {
        if (vip != null) {
            long length = vip.getLength();
            String unit = vip.getUnit();

            long duration = 0;

            if ("second".equals(unit)) {
                duration = length * 1000L;
            } else if ("minute".equals(unit)) {
                duration = length * 60L * 1000L;
            } else if ("hour".equals(unit)) {
                duration = length * 60L * 60L * 1000L;
            } else if ("day".equals(unit)) {
                duration = length * 24L * 60L * 60L * 1000L;
            } else if ("month".equals(unit)) {
                duration = length * 31L * 24L * 60L * 60L * 1000L;
            } else if ("year".equals(unit)) {
                duration = length * 12L * 31L * 24L * 60L * 60L * 1000L;
            }

            // An unknown unit leaves duration at 0, and a length of 0 or below also fails this
            // check, so both end in the failure toast without any award.
            if (duration > 0) {
                AppVipAgent.awardVip(duration, new QueryListener<Boolean>() {
                    @Override
                    public void done(Boolean aBoolean, BmobException e) {
                        if (aBoolean) {
                            // 获取渠道号
                            Context context = getBaseContext();
                            String channel = NormalUtils.getChannel(context);
                            if (TextUtils.isEmpty(channel)) {
                                channel = "unknown";
                            }

                            // A new OrderForm carrying only the channel and availability true is
                            // updated under the original order's object id, which marks that code
                            // as redeemed for later lookups.
                            OrderForm form = new OrderForm();
                            form.setChannel(channel);
                            form.setAvailability(true);

                            form.update(orderForm.getObjectId(), new UpdateListener() {
                                @Override
                                public void done(BmobException e) {
                                    if(e == null){
                                        mEditCode.setText("");
                                        LogUtils.i(mTag, "Active code success!");
                                    }else{
                                        LogUtils.i(mTag, e.toString());
                                    }
                                }
                            });

                            // The screen refresh and success toast run right after the update is
                            // sent, without waiting for its result; only clearing the code field
                            // waits for the update's success.
                            initView();
                            toast(R.string.award_vip_success);
                        } else {
                            toast(R.string.award_vip_failure);
                        }
                    }
                });
            } else {
                toast(R.string.award_vip_failure);
            }
        } else {
            toast(R.string.award_vip_failure);
        }
    }

    // override methods

    @Override
    public void onClick(View v) {
        if (mBtnBack == v) {
            // 返回功能
            finish();
        } else if (mBtnGetFree == v) {
            // 免费领取
            awardVipForWatchVideo();
        } else if (mBtnActivate == v) {
            // 激活码
            doneActivationCode();
        } else if (mTextNickName == v) {
            // 修改名称
            String nickName = mConfig.getNickName();
            displayUpdateNickName(nickName);
        }
    }

    /**
     * setAutoDismiss(false) keeps the dialog open on empty input or a failed save; only a
     * successful setNickName dismisses it, after which initView shows the new name. The current
     * name is preselected so typing replaces it.
     */
    private void displayUpdateNickName(String nickName) {
        View view = mLayoutInflater.inflate(R.layout.input_layout, null);
        final EditText editText1 = view.findViewById(R.id.editText1);
        editText1.setHint(R.string.nick_name_hint);

        if (!TextUtils.isEmpty(nickName)) {
            editText1.setText(nickName);
            editText1.setSelection(0, nickName.length());
        }

        new AlertDialog.Builder(this)
                .setAutoDismiss(false)
                .setDialogTitle(R.string.update_nick_name)
                .setDialogView(view)
                .setButton1(R.string.cancel, null)
                .setButton2(R.string.update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String nickName = editText1.getText().toString();
                        if (!TextUtils.isEmpty(nickName)) {
                            boolean state = mConfig.setNickName(nickName);
                            if (state) {
                                initView();
                                toast(R.string.update_success);
                                dialog.dismiss();
                            } else {
                                toast(R.string.update_failure);
                            }
                        } else {
                            toast(R.string.data_is_empty);
                        }
                    }
                })
                .show();
    }

    public static void open(Context context) {
        Intent intent = new Intent(context, VipActivity.class);
        context.startActivity(intent);
    }
}
