/*
 * A small popup menu built in code: a ListView inside a focusable PopupWindow, fed by an inner
 * adapter over a list of int triples. Items are added before or while the popup is shown, and the
 * adapter is notified on each add. A click goes straight to the ListView listener, whose id
 * argument comes from getItemId, so callers can match on their own ids instead of list positions.
 * Sizes are set in dp and converted with the screen density.
 */
package net.cybelia.radio.app;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Drop-down list of icon and title rows under an anchor. The listener gets the id given to addItem
 * as its id argument.
 */
public class PopupMenu {

    private Context mContext;
    private PopupWindow mPopupWindow;
    private ListView mListView;
    /**
     * Initialised with the field, so the adapter exists when the constructor hands it to the
     * ListView.
     */
    private MenuAdapter mAdapter = new MenuAdapter();
    /**
     * Each entry is {id, iconRes, titleRes}; the adapter reads indexes 0, 1 and 2 in that order.
     */
    private ArrayList<int[]> mItems = new ArrayList<>();

    public PopupMenu(Context context) {
        mContext = context;
        mListView = new ListView(context);
        mListView.setAdapter(mAdapter);
        // 180dp wide and as tall as its rows; focusable, so it takes touches and the back key
        // while it is open.
        mPopupWindow = new PopupWindow(mListView, dp(180), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside the list or the back key close the popup.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mPopupWindow.setOutsideTouchable(true);
    }

    public void addItem(int id, int iconRes, int titleRes) {
        mItems.add(new int[]{id, iconRes, titleRes});
        // Refreshes the list so that an item added while the popup is open shows up at once.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The position argument is the list index, and id is item[0] as given to addItem.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListView.setOnItemClickListener(listener);
    }

    public void showAsDropDown(View anchor) {
        mPopupWindow.showAsDropDown(anchor);
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: at density 2.625, 12dp gives 31.5 + 0.5 = 32.0, which
        // truncates to 32.
        return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    private class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The int id widens to long, which is what the click listener receives.
            return mItems.get(position)[0];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is built only when there is no recycled view; a recycled row must keep the
            // icon at child 0 and the title at child 1, since binding below relies on that order.
            if (convertView == null) {
                LinearLayout row = new LinearLayout(mContext);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(dp(16), dp(12), dp(16), dp(12));
                ImageView icon = new ImageView(mContext);
                row.addView(icon, new LinearLayout.LayoutParams(dp(24), dp(24)));
                TextView title = new TextView(mContext);
                title.setTextColor(Color.DKGRAY);
                title.setTextSize(16);
                title.setPadding(dp(12), 0, 0, 0);
                row.addView(title);
                convertView = row;
            }
            // Binding runs for new and recycled rows alike, so a reused row never shows the
            // previous item.
            int[] item = mItems.get(position);
            LinearLayout row = (LinearLayout) convertView;
            ((ImageView) row.getChildAt(0)).setImageResource(item[1]);
            ((TextView) row.getChildAt(1)).setText(item[2]);
            return convertView;
        }
    }

}
