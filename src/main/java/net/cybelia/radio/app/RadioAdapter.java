/*
 * Supplies list rows for a collection of Radio stations, each showing a name, the current program,
 * a formatted play count, a rounded cover and a play/pause control. The list is held by reference
 * and can be replaced or edited with add, addAll, set, remove and clear. None of these methods
 * calls notifyDataSetChanged, so callers redraw the list themselves. When a row is bound, it
 * compares the station's data id with PlayManager's playing id and asks XmPlayerManager whether
 * playback is running. Rows therefore reflect play state only when they are redrawn.
 */
package net.cybelia.radio.app;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.cybelia.radio.R;
import net.cybelia.radio.play.PlayManager;
import net.cybelia.radio.util.GlideDisplayUtils;
import net.cybelia.radio.util.NormalUtils;

public class RadioAdapter extends BaseAdapter {

    private Context mContext;
    private List<Radio> mAllData;
    /**
     * Corner radius in pixels for the cover image, taken once from a dimension resource and passed
     * to GlideDisplayUtils on every bind.
     */
    private float mRadius;
    private XmPlayerManager mXmPlayerManager;
    private boolean mDisplayWaveFlag = false;
    /**
     * Set once in the constructor from config, with true as the fallback, so a later config change
     * needs a new adapter.
     */
    private boolean mDisplayContentProvider = true;

    public RadioAdapter(Context context, List<Radio> data) {
        this.mContext = context;
        this.mAllData = data;
        this.mRadius = context.getResources().getDimensionPixelSize(R.dimen.radio_cover_radius);
        this.mXmPlayerManager = XmPlayerManager.getInstance(mContext);
        //读取是否显示内容提供方
        this.mDisplayContentProvider = NormalUtils.getConfigParams("display_content_provider", true);
    }

    public RadioAdapter(Context context) {
        this(context, null);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, which lets the no-argument constructor be used before any
        // data arrives.
        return this.mAllData == null ? 0 : this.mAllData.size();
    }

    @Override
    public Object getItem(int position) {
        return (this.mAllData != null && position >= 0 && position < this.mAllData.size()) ? this.mAllData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public Radio get(int position) {
        return (this.mAllData != null && position >= 0 && position < this.mAllData.size()) ? this.mAllData.get(position) : null;
    }

    public List<Radio> get() {
        return this.mAllData;
    }

    /**
     * Creates the backing list on first use, and returns false without adding when radio is null.
     */
    public boolean add(Radio radio) {
        if (this.mAllData == null) {
            this.mAllData = new ArrayList<Radio>();
        }
        return radio != null ? this.mAllData.add(radio) : false;
    }

    /**
     * Returns false for a null or empty input, though the backing list is still created if it was
     * missing.
     */
    public boolean addAll(List<Radio> data) {
        if (this.mAllData == null) {
            this.mAllData = new ArrayList<Radio>();
        }
        return data != null && data.size() > 0 ? this.mAllData.addAll(data) : false;
    }

    /**
     * An old list object other than data is emptied before being replaced, so any caller still
     * holding it sees it cleared.
     */
    public void set(List<Radio> data) {
        // Passing the current list keeps its contents. Passing null clears the old list and leaves
        // the adapter empty with a count of 0.
        if (data != this.mAllData) {
            clear();
        }
        this.mAllData = data;
    }

    /**
     * Returns null, not an empty iterator, when no list is set, so callers must check before
     * iterating.
     */
    public Iterator<Radio> iterator() {
        return this.mAllData != null ? this.mAllData.iterator() : null;
    }

    public boolean remove(Radio radio) {
        return this.mAllData != null && radio != null ? this.mAllData.remove(radio) : false;
    }

    public void clear() {
        if (this.mAllData != null) {
            this.mAllData.clear();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.mContext).inflate(R.layout.radio_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
            viewHolder.textName = (TextView) convertView.findViewById(R.id.textName);
            viewHolder.textProgram = (TextView) convertView.findViewById(R.id.textProgram);
            viewHolder.textPlayCount = (TextView) convertView.findViewById(R.id.textPlayCount);
            viewHolder.textBrandFormat = (TextView) convertView.findViewById(R.id.textBrandFormat);
            viewHolder.imagePlayOrPause = (ImageView) convertView.findViewById(R.id.imagePlayOrPause);
            viewHolder.imageFlag = (ImageView) convertView.findViewById(R.id.imageFlag);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A missing radio leaves dataId at 0, the strings null and the count at 0, so the row
        // falls back to the "unknown" texts below.
        final Radio radio = this.get(position);
        long dataId = 0;
        String name = null;
        String program = null;
        int playCount = 0;
        String coverUrl = null;
        if (radio != null) {
            dataId = radio.getDataId();
            name = radio.getRadioName();
            program = radio.getProgramName();
            playCount = radio.getRadioPlayCount();
            coverUrl = radio.getCoverUrlLarge();
        }

        if (TextUtils.isEmpty(name))
            name = this.mContext.getString(R.string.unknown_radio);
        viewHolder.textName.setText(name);

        if (TextUtils.isEmpty(program))
            program = this.mContext.getString(R.string.unknown_schedule);
        // The program name, or its fallback, is always wrapped in the living_format string before
        // it is shown.
        program = this.mContext.getString(R.string.living_format, program);
        viewHolder.textProgram.setText(program);

        // The play count is first formatted by NormalUtils and then inserted into the
        // radio_play_count_format string.
        String playCountStr = NormalUtils.formatNumber(this.mContext, playCount);
        playCountStr = this.mContext.getString(R.string.radio_play_count_format, playCountStr);
        viewHolder.textPlayCount.setText(playCountStr);

        GlideDisplayUtils.display(this.mContext, viewHolder.imgIcon, coverUrl, mRadius);

        //显示内容提供方
        viewHolder.textBrandFormat.setVisibility(this.mDisplayContentProvider ? View.VISIBLE : View.GONE);

        //是否显示动画
        if (this.mDisplayWaveFlag) {
            // The background is reset on every bind so getBackground yields the AnimationDrawable
            // being cast. Rows that are not playing stop it, so a recycled view does not keep
            // animating.
            viewHolder.imageFlag.setBackgroundResource(R.drawable.play_flag_wave);
            AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.imageFlag.getBackground();
            if (dataId == PlayManager.getPlayingRadioId(this.mContext)) {
                viewHolder.imageFlag.setVisibility(View.VISIBLE);
                if (this.mXmPlayerManager.isPlaying()) {
                    animationDrawable.start();
                } else {
                    animationDrawable.stop();
                }
            } else {
                viewHolder.imageFlag.setVisibility(View.GONE);
                animationDrawable.stop();
            }
        }

        //显示播放或者暂停按钮
        if (dataId == PlayManager.getPlayingRadioId(this.mContext)) {
            // Only the row whose id matches the playing radio can show the pause icon, and only
            // while playback is running; every other row shows the play icon.
            if (this.mXmPlayerManager.isPlaying()) {
                viewHolder.imagePlayOrPause.setImageResource(R.drawable.item_pause);
            } else {
                viewHolder.imagePlayOrPause.setImageResource(R.drawable.item_play);
            }
        } else {
            viewHolder.imagePlayOrPause.setImageResource(R.drawable.item_play);
        }

        // The listener is replaced on each bind so that a recycled view plays the radio of its
        // current position, which the closure captures.
        viewHolder.imagePlayOrPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //播放该电台
                PlayManager.play(RadioAdapter.this.mContext, radio, false);
            }
        });

        return convertView;
    }

    /**
     * Caches a row's child views in the row's tag so getView can skip findViewById for recycled
     * rows.
     */
    private class ViewHolder {

        private ImageView imgIcon;
        private TextView textName;
        private TextView textProgram;
        private TextView textPlayCount;
        private ImageView imagePlayOrPause;
        private ImageView imageFlag;
        private TextView textBrandFormat;

    }

}
