/*
 * Shows a dialog with a grid of share targets and sends the fragment's ShareData to the one the
 * user taps. The caller puts the data in the arguments under "extra_data", usually through
 * setArguments(ShareData), before the dialog is shown. onCreateView reads that data, sets the
 * title from its subject and starts LoadDataAsyncTask, which fetches the target list and installs
 * a ShareAdapter on the grid. A tap finds the item by position and routes it by item id to one of
 * four senders. Each sender builds an ACTION_SEND intent aimed at a single app package, and the
 * dialog is dismissed after every tap.
 */
package net.cybelia.radio.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.util.List;

import net.cybelia.radio.R;
import net.cybelia.radio.data.ShareData;
import net.cybelia.radio.data.ShareItem;
import net.cybelia.radio.util.AbstractAsyncTask;
import net.cybelia.radio.util.NormalUtils;
import net.cybelia.radio.util.ShareUtils;

public class ShareFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    /**
     * Captured in onCreateView and used later for toasts, the target list lookup, icon resolution
     * and file URIs, so all of those depend on onCreateView having run first.
     */
    private Context mContext;
    private GridView mGridShare;
    private ShareAdapter mAdapter;
    private TextView mDialogTitle;
    private ShareData mData;
    private LayoutInflater mLayoutInflater;
    private View mProgress;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied in onCreate because a DialogFragment style only takes effect if it is set before
        // the dialog is created.
        setStyle(STYLE_NORMAL, R.style.Theme_Dialog_Custom);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because onItemClick, the senders and the adapter run after this method
        // returns and all need a context.
        mContext = getActivity().getBaseContext();
        mLayoutInflater = inflater;
        final View view = inflater.inflate(R.layout.fragment_share, container, false);

        mProgress = view.findViewById(R.id.progress);
        mGridShare = (GridView) view.findViewById(R.id.gridShare);
        mDialogTitle = (TextView) view.findViewById(R.id.dialogTitle);
        // The fragment handles grid taps itself in onItemClick.
        mGridShare.setOnItemClickListener(this);

        final Bundle arguments = getArguments();
        if (arguments != null) {
            // The key must match the one written by setArguments(ShareData); without it mData
            // stays null and every tap ends in the failure toast.
            final ShareData data = arguments.getParcelable("extra_data");
            mData = data;
            if (data != null) {
                mDialogTitle.setText(data.getSubject());
            }
        }
        // Runs each time the view is created; the grid stays empty, with the progress view
        // visible, until the task's onPostExecute installs an adapter.
        loadData();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null) {
            final DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Sets the width to 90% of the screen and lets the height wrap the content, e.g. a
            // 1080 px wide display gives (int) (1080 * 0.9f) = 972 px. This is done in onStart
            // because the dialog's window exists by then.
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.9f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Wraps the data in a Bundle under "extra_data". Call it before the dialog is shown, since
     * onCreateView reads this argument when it builds the view.
     */
    public void setArguments(ShareData data) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("extra_data", data);
        setArguments(bundle);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    private void loadData() {
        new LoadDataAsyncTask().execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns null for a position outside the loaded list, which sends this tap to the failure
        // toast.
        final ShareItem item = mAdapter.get(position);
        if (item != null && mData != null && !mData.isEmpty()) {
            share(item, mData);
        } else {
            toast(mContext, R.string.share_failure);
        }
        // Runs on both paths, and after the share activity has been started, so the dialog closes
        // whether or not sharing began.
        dismiss();
    }

    public void share(final ShareItem item, final ShareData data) {
        // An id outside 0 to 3 matches no branch: nothing is sent and no toast is shown, though
        // onItemClick still dismisses the dialog.
        final int id = item.getId();
        // 0: Weixin, 1: Weibo, 2: QZone, 3: QQ
        if (id == 0) {
            shareWeixin(data);
        } else if (id == 1) {
            shareWeibo(data);
        } else if (id == 2) {
            shareQZone(data);
        } else if (id == 3) {
            shareQQ(data);
        }
    }

    /**
     * Type 1 sends the file at path as a stream and type 0 sends subject, text and title as
     * extras. setPackage limits the intent to one app, so there is no chooser; if that app is
     * missing, startActivity throws and the catch shows the not-installed toast.
     */
    private void shareWeixin(ShareData data) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.tencent.mm");

        final int type = data.getType();
        final String title = data.getTitle();
        final String text = data.getText();
        final String path = data.getPath();
        final String subject = data.getSubject();
        // type 1 shares an image file, type 0 shares text
        if (1 == type) {
            intent.setType("image/*");
            // For type 1 the path must be non-null, because new File(null) throws a
            // NullPointerException and that happens outside the try block.
            final File file = new File(path);
            intent.putExtra(Intent.EXTRA_STREAM, NormalUtils.fromFile(mContext, file));
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        } else if (type == 0) {
            intent.setType("text/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.putExtra(Intent.EXTRA_TITLE, title);
        }
        // Added for both types, after the type-specific extras.
        intent.putExtra("Kdescription", text);
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            toast(mContext, R.string.not_installed_weixin);
        }
    }

    /**
     * Builds the intent the same way as shareWeixin, except for the package, the absent
     * "Kdescription" extra and the not-installed message.
     */
    private void shareQQ(ShareData data) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.tencent.mobileqq");

        final int type = data.getType();
        final String title = data.getTitle();
        final String text = data.getText();
        final String path = data.getPath();
        final String subject = data.getSubject();
        if (1 == type) {
            intent.setType("image/*");
            final File file = new File(path);
            intent.putExtra(Intent.EXTRA_STREAM, NormalUtils.fromFile(mContext, file));
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        } else if (type == 0) {
            intent.setType("text/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.putExtra(Intent.EXTRA_TITLE, title);
        }

        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            toast(mContext, R.string.not_installed_qq);
        }
    }

    /**
     * Same structure as shareQQ, with a different target package and not-installed message.
     */
    private void shareQZone(ShareData data) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.qzone");

        final int type = data.getType();
        final String title = data.getTitle();
        final String text = data.getText();
        final String path = data.getPath();
        final String subject = data.getSubject();
        if (1 == type) {
            intent.setType("image/*");
            final File file = new File(path);
            intent.putExtra(Intent.EXTRA_STREAM, NormalUtils.fromFile(mContext, file));
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        } else if (type == 0) {
            intent.setType("text/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.putExtra(Intent.EXTRA_TITLE, title);
        }
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            toast(mContext, R.string.not_installed_qzone);
        }
    }

    private void shareWeibo(ShareData data) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.sina.weibo");

        final int type = data.getType();
        final String title = data.getTitle();
        final String text = data.getText();
        final String path = data.getPath();
        final String subject = data.getSubject();
        if (1 == type) {
            intent.setType("image/*");
            final File file = new File(path);
            intent.putExtra(Intent.EXTRA_STREAM, NormalUtils.fromFile(mContext, file));
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        } else if (type == 0) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.putExtra(Intent.EXTRA_TITLE, title);
        }
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            toast(mContext, R.string.not_installed_weibo);
        }
    }

    /**
     * Shows the progress view before loading, fetches the share targets in the background step,
     * then installs the adapter and hides the progress view.
     */
    private class LoadDataAsyncTask extends AbstractAsyncTask<Void, List<ShareItem>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected List<ShareItem> doInBackground(Void... params) {
            // Runs in the background step, so it must not touch any views.
            return ShareUtils.getShares(mContext);
        }

        @Override
        protected void onPostExecute(List<ShareItem> shares) {
            super.onPostExecute(shares);
            // A null or empty result leaves mAdapter unset and the grid empty, but the progress
            // view is still hidden below.
            if (shares != null && shares.size() > 0) {
                mAdapter = new ShareAdapter(shares);
                mGridShare.setAdapter(mAdapter);
            }
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
        }
    }

    private class ShareAdapter extends BaseAdapter {

        public List<ShareItem> mAllData;

        public ShareAdapter(List<ShareItem> allData) {
            mAllData = allData;
        }

        @Override
        public int getCount() {
            if (mAllData != null) {
                return mAllData.size();
            }
            return 0;
        }

        /**
         * Bounds-checked lookup that returns null for a missing list or an out-of-range position
         * instead of throwing; onItemClick and getView rely on this null.
         */
        public ShareItem get(int position) {
            if (mAllData == null || position < 0 || position >= mAllData.size()) {
                return null;
            }
            return mAllData.get(position);
        }

        @Override
        public Object getItem(int position) {
            // Same check as get, but typed as Object for the AdapterView contract.
            if (mAllData == null || position < 0 || position >= mAllData.size()) {
                return null;
            }
            return mAllData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated only when there is nothing to recycle; its holder is stored in
            // the tag so reused rows skip the findViewById lookups.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.share_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.mImageIcon = (ImageView) convertView.findViewById(R.id.imageIcon);
                viewHolder.mTextName = (TextView) convertView.findViewById(R.id.textName);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final ShareItem shareItem = get(position);
            // A null item leaves a recycled row showing whatever icon and name it held before.
            if (shareItem != null) {
                final int icon = shareItem.getIcon(mContext);
                viewHolder.mImageIcon.setImageResource(icon);
                final String name = shareItem.getName();
                viewHolder.mTextName.setText(name);
            }
            return convertView;
        }

        private class ViewHolder {
            public ImageView mImageIcon;
            public TextView mTextName;
        }
    }

    /**
     * Both overloads do nothing when the context is null and otherwise show a long-duration toast.
     */
    public static void toast(Context context, String text) {
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }

    public static void toast(Context context, int resId) {
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
        }
    }

}
