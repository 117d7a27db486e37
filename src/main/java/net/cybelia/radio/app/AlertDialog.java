/*
 * Shows a custom-styled dialog built from a Builder. The dialog can have a title, a message, an
 * embedded view, an item list, up to three buttons and several listeners. The Builder only records
 * settings in public fields. create or show wraps the Builder in an AlertDialog that keeps a
 * reference to it, and onCreate reads those fields to inflate the layout, fill and reveal the
 * matching views, and wire the click handlers. The dialog reads the Builder in onCreate and again
 * inside each click handler, so Builder changes made after create but before the first show still
 * take effect. Item rows are drawn by an inner adapter over the dialog's own list of ItemData.
 */
package net.cybelia.radio.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.cybelia.radio.R;

/**
 * Implements View.OnClickListener only for the close button; the three action buttons and the list
 * rows get their own anonymous listeners in onCreate.
 */
public class AlertDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private ImageView mDialogIcon;
    private TextView mDialogTitle;
    private ImageButton mDialogClose;
    private TextView mDialogMessage;
    private LinearLayout mDialogView;
    private ListView mDialogItems;
    private LinearLayout mButtonList;
    /**
     * Holds the same ItemData objects as the Builder's array, not copies, so checking an item here
     * also changes the object the Builder holds.
     */
    private ArrayList<ItemData> mItems;
    private ItemsAdapter mAdapter;
    private Button mButton1;
    private Button mButton2;
    private Button mButton3;
    private Builder mBuilder;
    private View mBottomLine;
    private View mTopLine;
    private View mGroupTitle;
    private View mLine2;
    private View mLine;

    /**
     * Only stores its arguments; every view field stays null until onCreate runs on the first
     * show, so getView and setChecked depend on the dialog having been shown.
     */
    public AlertDialog(Context context, Builder builder) {
        super(context, R.style.Theme_Dialog_Custom);
        this.mContext = context;
        this.mBuilder = builder;
        this.mItems = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because the platform does not accept window features
        // requested after content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.alert_dialog, null);
        DisplayMetrics displayMetrics = AlertDialog.getDisplayMetrics(mContext);
        // Uses the shorter screen side so the dialog keeps the same width in both orientations;
        // for example, 1080x1920 or 1920x1080 both give 1080, and 1080 * 0.9f makes the width 972
        // pixels.
        int windowWidth = displayMetrics.widthPixels < displayMetrics.heightPixels ? displayMetrics.widthPixels : displayMetrics.heightPixels;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((int) (windowWidth * 0.9f), ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(dialogView, layoutParams);

        mGroupTitle = findViewById(R.id.groupTitle);
        mLine = findViewById(R.id.line);
        mLine2 = findViewById(R.id.line2);
        mDialogIcon = (ImageView) findViewById(R.id.dialogIcon);
        mDialogTitle = (TextView) findViewById(R.id.dialogTitle);
        mDialogClose = (ImageButton) findViewById(R.id.dialogClose);
        mDialogMessage = (TextView) findViewById(R.id.dialogMessage);
        mDialogView = (LinearLayout) findViewById(R.id.dialogView);
        mDialogItems = (ListView) findViewById(R.id.dialogItems);
        mBottomLine = findViewById(R.id.bottomLine);
        mTopLine = findViewById(R.id.topLine);

        mDialogClose.setOnClickListener(this);

        // Governs only platform cancel paths such as the back key; the close button, the action
        // buttons and item clicks still dismiss whatever this is set to.
        setCancelable(mBuilder.mCancelable);

        mButton1 = (Button) findViewById(R.id.button1);
        mButton2 = (Button) findViewById(R.id.button2);
        mButton3 = (Button) findViewById(R.id.button3);
        mButtonList = (LinearLayout) findViewById(R.id.buttonList);

        final int iconId = mBuilder.mIconId;
        // Zero is the Builder default, meaning no icon was chosen, so the layout's own image is
        // left in place.
        if (iconId != 0) {
            mDialogIcon.setImageResource(iconId);
        }

        boolean showBottom = false;

        final String title = mBuilder.mTitle;
        // A null or empty title hides the whole title group together with the line under it, not
        // just the text.
        if (!TextUtils.isEmpty(title)) {
            mDialogTitle.setText(title);
        } else {
            mGroupTitle.setVisibility(View.GONE);
            mTopLine.setVisibility(View.GONE);
        }

        final String message = mBuilder.mMessage;
        // The message and custom view areas are only made visible when content exists; otherwise
        // they keep the visibility the layout gives them.
        if (!TextUtils.isEmpty(message)) {
            mDialogMessage.setText(message);
            mDialogMessage.setVisibility(View.VISIBLE);
        }

        final View view = mBuilder.mView;
        if (view != null) {
            // The custom view is stretched to the dialog width but sized to its own height.
            mDialogView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mDialogView.setVisibility(View.VISIBLE);
        }

        final ItemData[] items = mBuilder.mItems;
        if (items != null) {
            // An index outside the array, such as -1, checks nothing. Items already checked stay
            // checked, so this only adds a check and never clears one.
            for (int i = 0; i < items.length; i++) {
                ItemData item = items[i];
                if (i == mBuilder.mSelectIndex) {
                    item.setChecked(true);
                }
                mItems.add(item);
            }
            mAdapter = new ItemsAdapter();
            mDialogItems.setAdapter(mAdapter);
            mDialogItems.setVisibility(View.VISIBLE);
        }
        // Registered even when there are no items, so it is harmless without a list; it passes the
        // row position as the which argument and dismisses whenever auto-dismiss is on, even with
        // no listener.
        mDialogItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mBuilder.mOnItemClickListener != null) {
                    mBuilder.mOnItemClickListener.onClick(AlertDialog.this, position);
                }
                if (mBuilder.mAutoDismiss) {
                    AlertDialog.this.dismiss();
                }
            }
        });

        final String button1 = mBuilder.mButton1;
        if (!TextUtils.isEmpty(button1)) {
            mButton1.setText(button1);
            mButton1.setVisibility(View.VISIBLE);
            // Any visible button turns on the bottom divider, which is applied once after all
            // three buttons are processed.
            showBottom = true;

            mButtonList.setVisibility(View.VISIBLE);
        }
        // With a listener, the click passes 0 as the which argument and dismisses only if
        // auto-dismiss is on. Without a listener, the click always dismisses, even with
        // auto-dismiss off. Buttons 2 and 3 follow the same rule, and they also pass 0.
        mButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBuilder.mOnClickListener1 != null) {
                    mBuilder.mOnClickListener1.onClick(AlertDialog.this, 0);
                    if (mBuilder.mAutoDismiss) {
                        AlertDialog.this.dismiss();
                    }
                } else {
                    AlertDialog.this.dismiss();
                }
            }
        });

        final String button2 = mBuilder.mButton2;
        if (!TextUtils.isEmpty(button2)) {
            mButton2.setText(button2);
            mButton2.setVisibility(View.VISIBLE);
            // The divider before button 2 appears only when button 2 has text; line2 does the same
            // for button 3.
            mLine.setVisibility(View.VISIBLE);
            showBottom = true;

            mButtonList.setVisibility(View.VISIBLE);
        }
        mButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBuilder.mOnClickListener2 != null) {
                    mBuilder.mOnClickListener2.onClick(AlertDialog.this, 0);
                    if (mBuilder.mAutoDismiss) {
                        AlertDialog.this.dismiss();
                    }
                } else {
                    AlertDialog.this.dismiss();
                }
            }
        });

        final String button3 = mBuilder.mButton3;
        if (!TextUtils.isEmpty(button3)) {
            mButton3.setText(button3);
            mButton3.setVisibility(View.VISIBLE);
            mLine2.setVisibility(View.VISIBLE);
            showBottom = true;

            mButtonList.setVisibility(View.VISIBLE);
        }
        mButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBuilder.mOnClickListener3 != null) {
                    mBuilder.mOnClickListener3.onClick(AlertDialog.this, 0);
                    if (mBuilder.mAutoDismiss) {
                        AlertDialog.this.dismiss();
                    }
                } else {
                    AlertDialog.this.dismiss();
                }
            }
        });

        mBottomLine.setVisibility(showBottom ? View.VISIBLE : View.GONE);

        // A null listener leaves the dialog's current listener unchanged instead of clearing it.
        if (mBuilder.mOnDismissListener != null) {
            setOnDismissListener(mBuilder.mOnDismissListener);
        }

        if (mBuilder.mOnCancelListener != null) {
            setOnCancelListener(mBuilder.mOnCancelListener);
        }
    }

    /**
     * Changes only the given row and redraws the list. It does not uncheck other rows, so a caller
     * wanting single selection must clear the previous row itself. It needs a list to have been
     * shown, since the adapter is only created in onCreate when items exist.
     */
    public void setChecked(int position, boolean checked) {
        ItemData item = mItems.get(position);
        item.setChecked(checked);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the first child of the container that onCreate adds the Builder's view to, so it is
     * only meaningful after the dialog has been shown.
     */
    public View getView() {
        return mDialogView.getChildAt(0);
    }

    /**
     * Fills a fresh DisplayMetrics from the default display of the window service; onCreate uses
     * it to size the dialog from the screen.
     */
    public static final DisplayMetrics getDisplayMetrics(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(outMetrics);
        return outMetrics;
    }

    @Override
    public void onClick(View v) {
        // Only the close button is registered with this listener, so the check just guards against
        // other sources.
        if (v == mDialogClose) {
            dismiss();
        }
    }

    /**
     * One list row. checked decides which radio drawable the row shows in select mode, and name is
     * the row text.
     */
    public static final class ItemData {

        private boolean checked;
        private String name;

        public ItemData(boolean checked, String name) {
            this.checked = checked;
            this.name = name;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }

    /**
     * Reads the enclosing dialog's mItems directly, so changes made through setChecked show up
     * after notifyDataSetChanged without rebuilding the adapter.
     */
    private final class ItemsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return AlertDialog.this.mItems != null ? AlertDialog.this.mItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            if (AlertDialog.this.mItems != null && position >= 0 && position < AlertDialog.this.mItems.size())
                return AlertDialog.this.mItems.get(position);
            else
                return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Same bounds check as getItem but typed; it returns null for out-of-range positions,
         * which getView then skips.
         */
        public ItemData get(int position) {
            if (AlertDialog.this.mItems != null && position >= 0 && position < AlertDialog.this.mItems.size())
                return AlertDialog.this.mItems.get(position);
            else
                return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            LayoutInflater inflater = LayoutInflater.from(AlertDialog.this.mContext);

            // Recycled row views carry their ViewHolder as a tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dialog_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.textTitle = (TextView) convertView.findViewById(R.id.textTitle);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            ItemData item = get(position);
            if (item != null) {
                // In select mode every row shows a right-side radio icon reflecting its checked
                // flag; otherwise all compound drawables are cleared so no icon appears.
                if (AlertDialog.this.mBuilder.mSelectMode) {
                    if (item.checked) {
                        viewHolder.textTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_button_checked, 0);
                    } else {
                        viewHolder.textTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_button_unchecked, 0);
                    }
                } else {
                    viewHolder.textTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                viewHolder.textTitle.setText(item.name);
            }
            return convertView;
        }

        private class ViewHolder {

            private TextView textTitle;

        }

    }

    /**
     * Collects the settings in public fields. Every setter returns the Builder so calls can be
     * chained.
     */
    public static final class Builder {

        private Context mContext;
        public int mIconId = 0;
        public String mTitle;
        public String mMessage;
        public boolean mCancelable = true;
        public View mView;
        public ItemData[] mItems;
        public boolean mSelectMode = false;
        public String mButton1;
        public String mButton2;
        public String mButton3;
        public DialogInterface.OnClickListener mOnClickListener1;
        public DialogInterface.OnClickListener mOnClickListener2;
        public DialogInterface.OnClickListener mOnClickListener3;
        public DialogInterface.OnClickListener mOnItemClickListener;
        public DialogInterface.OnDismissListener mOnDismissListener;
        public DialogInterface.OnCancelListener mOnCancelListener;
        /**
         * Applies to item clicks and to buttons that have a listener; buttons without a listener
         * dismiss regardless.
         */
        public boolean mAutoDismiss = true;
        /**
         * Defaults to 0, so onCreate marks the first item checked unless another index is set;
         * this happens even when select mode is off.
         */
        public int mSelectIndex = 0;

        public Builder(Context context) {
            this.mContext = context;
        }

        public Builder setDialogIcon(int iconId) {
            this.mIconId = iconId;
            return this;
        }

        /**
         * Resource-id overloads resolve the string immediately through the Builder's context; the
         * dialog only sees the resulting String.
         */
        public Builder setDialogTitle(int resId) {
            return setDialogTitle(mContext.getString(resId));
        }

        public Builder setDialogTitle(String title) {
            this.mTitle = title;
            return this;
        }

        public Builder setDialogMessage(int resId) {
            return setDialogMessage(mContext.getString(resId));
        }

        public Builder setDialogMessage(String message) {
            this.mMessage = message;
            return this;
        }

        public Builder setDialogCancelable(boolean cancelable) {
            this.mCancelable = cancelable;
            return this;
        }

        public Builder setAutoDismiss(boolean autoDismiss) {
            this.mAutoDismiss = autoDismiss;
            return this;
        }

        public Builder setDialogView(View view) {
            this.mView = view;
            return this;
        }

        public Builder setDialogView(int viewId) {
            // Inflates at once with no parent, so the layout root's own layout params are dropped;
            // onCreate then adds the view with match-parent width and wrap-content height.
            this.mView = LayoutInflater.from(mContext).inflate(viewId, null);
            return this;
        }

        public Builder setDialogItems(int resId, DialogInterface.OnClickListener listener) {
            return setDialogItems(mContext.getResources().getStringArray(resId), listener);
        }

        public Builder setDialogItems(String[] items, DialogInterface.OnClickListener listener) {
            // A null or empty array leaves any earlier mItems in place, but the listener is still
            // replaced.
            if (items != null && items.length > 0) {
                mItems = new ItemData[items.length];
                for (int i = 0; i < items.length; i++) {
                    mItems[i] = new ItemData(false, items[i]);
                }
            }
            mOnItemClickListener = listener;
            return this;
        }

        /**
         * Stores the caller's array itself. onCreate later sets checked on the entry at
         * mSelectIndex, which changes the caller's object.
         */
        public Builder setDialogItems(ItemData[] items, DialogInterface.OnClickListener listener) {
            this.mItems = items;
            this.mOnItemClickListener = listener;
            return this;
        }

        public Builder selectMode(boolean selectMode) {
            this.mSelectMode = selectMode;
            return this;
        }

        public Builder setSelectIndex(int selectIndex) {
            this.mSelectIndex = selectIndex;
            return this;
        }

        public Builder setButton1(int resId, DialogInterface.OnClickListener listener) {
            return setButton1(mContext.getString(resId), listener);
        }

        public Builder setButton1(String button, DialogInterface.OnClickListener listener) {
            this.mButton1 = button;
            this.mOnClickListener1 = listener;
            return this;
        }

        public Builder setButton2(int resId, DialogInterface.OnClickListener listener) {
            return setButton2(mContext.getString(resId), listener);
        }

        public Builder setButton2(String button, DialogInterface.OnClickListener listener) {
            this.mButton2 = button;
            this.mOnClickListener2 = listener;
            return this;
        }

        public Builder setButton3(int resId, DialogInterface.OnClickListener listener) {
            return setButton3(mContext.getString(resId), listener);
        }

        public Builder setButton3(String button, DialogInterface.OnClickListener listener) {
            this.mButton3 = button;
            this.mOnClickListener3 = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.mOnDismissListener = listener;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            this.mOnCancelListener = listener;
            return this;
        }

        public AlertDialog create() {
            // Only constructs the dialog; the Builder's fields are not read until the dialog's
            // onCreate runs on the first show.
            return new AlertDialog(mContext, this);
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }

    }

}
