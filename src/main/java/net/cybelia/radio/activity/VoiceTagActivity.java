/*
 * Lists every VoiceTag record, ordered by name descending, as the way into the per-tag voice
 * screen. A tap opens VoiceActivity with the tag's name, a long press offers to delete that tag,
 * and the right button offers to delete all tags. Deleting one tag also deletes the audio files
 * and Voice records under its name. Deleting all removes every VoiceTag, every Voice file and
 * every Voice record. As in VoiceActivity, mAdapter is null until LoadVoiceTagTask gets a
 * non-empty list, and the handlers check it.
 */
package net.cybelia.radio.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import net.cybelia.radio.R;
import net.cybelia.radio.litepal.Voice;
import net.cybelia.radio.litepal.VoiceTag;
import net.cybelia.radio.permission.PermissionAgent;
import net.cybelia.radio.util.AbstractAsyncTask;
import net.cybelia.radio.util.NormalUtils;

import org.litepal.LitePal;

public class VoiceTagActivity extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    private LayoutInflater mLayoutInflater;
    private ImageButton mBtnBack;
    private TextView mTextTitle;
    private ImageButton mBtnRight;
    private ListView mListView;
    private TextView mTextHint;
    private View mProgress;
    /**
     * Set only in LoadVoiceTagTask.onPostExecute for a non-empty list. While it is null, taps and
     * long presses are ignored and the delete dialog shows the failure toast.
     */
    private VoiceTagAdapter mAdapter;
    private PermissionAgent mPermissionAgent;

    public static final int PERMISSION_REQUEST_CODE = 8;

    public static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_tag);
        mLayoutInflater = LayoutInflater.from(this);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mBtnRight = (ImageButton) findViewById(R.id.btnRight);
        mBtnRight.setImageResource(R.drawable.ic_actionbar_delete);
        // Shown from the start; LoadVoiceTagTask hides it when there are no tags.
        mBtnRight.setVisibility(View.VISIBLE);
        mBtnRight.setOnClickListener(this);
        mTextHint = (TextView) findViewById(R.id.textHint);
        mProgress = findViewById(R.id.progress);
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mBtnBack.setOnClickListener(this);
        mTextTitle.setText(R.string.my_voice);
        mPermissionAgent = PermissionAgent.create(this);
        loadVoiceTag();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // Only the request code reaches the permission helper.
        mPermissionAgent.onRequestPermissionsResult(requestCode);
    }

    private void loadVoiceTag() {
        new LoadVoiceTagTask().execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter != null) {
            VoiceTag data = mAdapter.get(position);
            if (data != null) {
                String tag = data.getName();
                // VoiceActivity queries by the tag's name, so a null or empty name is refused with
                // a toast instead of opening that screen.
                if (!TextUtils.isEmpty(tag)) {
                    VoiceActivity.open(this, tag);
                } else {
                    toast(R.string.open_failure);
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter != null) {
            final VoiceTag data = mAdapter.get(position);
            if (data != null) {
                displayDeleteVoiceTagDialog(data);
            }
        }
        // Consumes the long press so onItemClick does not also run.
        return true;
    }

    /**
     * A non-null tag deletes just that tag and its voices. Null, sent by the right button, deletes
     * every tag and voice. The message string is picked the same way, and the deletion runs in the
     * last listener.
     */
    private void displayDeleteVoiceTagDialog(final VoiceTag data) {
        showDialog(R.string.friend_hint,
                data != null ? R.string.delete_the_data : R.string.delete_all_data,
                R.string.cancel,
                R.string.ok,
                null,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolean success = false;
                        if (mAdapter != null) {
                            if (data != null) {
                                String tag = data.getName();
                                // The voices are fetched before the tag row is deleted so their
                                // file paths are still at hand. They are used only if the tag
                                // delete removes a row.
                                List<Voice> voices = LitePal.where("tag = ?", tag)
                                        .find(Voice.class);
                                int rows = data.delete();
                                // Files and Voice records are removed only when the tag row was
                                // deleted. Take a tag with two voices: delete returns 1, both
                                // files are removed and deleteAll drops the two Voice rows. If
                                // delete returns 0, nothing else is touched and the failure toast
                                // follows.
                                if (rows > 0) {
                                    success = true;
                                    if (voices != null) {
                                        for (Voice voice : voices) {
                                            if (voice != null) {
                                                String path = voice.getPath();
                                                File file = new File(path);
                                                if (file.exists()) {
                                                    file.delete();
                                                }
                                            }
                                        }
                                    }
                                    // Voice rows go after their files, because the paths come from
                                    // the list fetched above, not from a new query.
                                    LitePal.deleteAll(Voice.class, "tag = ?", tag);
                                }
                                if (success) {
                                    // List.remove finds the adapter entry by equals, and the list
                                    // is redrawn only if an entry was removed.
                                    if (mAdapter.remove(data)) {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    toast(R.string.delete_success);
                                } else {
                                    toast(R.string.delete_failure);
                                }
                            } else {
                                // All VoiceTag rows are deleted and all Voice records are read
                                // before the check. Success depends only on the tag count, so with
                                // no tag rows nothing else is deleted, even if Voice records
                                // exist.
                                int rows = LitePal.deleteAll(VoiceTag.class);
                                List<Voice> all = LitePal.findAll(Voice.class);
                                if (rows > 0) {
                                    success = true;
                                }
                                if (success && mAdapter != null) {
                                    if (all != null) {
                                        // This covers every Voice in the database, not only those
                                        // whose tag was listed.
                                        for (Voice voice : all) {
                                            if (voice != null) {
                                                String path = voice.getPath();
                                                File file = new File(path);
                                                if (file.exists()) {
                                                    file.delete();
                                                }
                                            }
                                        }
                                    }
                                    // Voice rows are removed last, after their files, so each path
                                    // is still known when its file is deleted.
                                    LitePal.deleteAll(Voice.class);
                                    mAdapter.clear();
                                    mAdapter.notifyDataSetChanged();
                                    toast(R.string.delete_success);
                                } else {
                                    toast(R.string.delete_failure);
                                }
                            }
                            // This is the same empty state LoadVoiceTagTask shows; unlike
                            // VoiceActivity, no other table is touched here.
                            if (mAdapter.getCount() == 0) {
                                mTextHint.setText(R.string.no_data);
                                mTextHint.setVisibility(View.VISIBLE);
                                mListView.setVisibility(View.GONE);
                                mBtnRight.setVisibility(View.GONE);
                            }
                        } else {
                            toast(R.string.delete_failure);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (mBtnBack == v) {
            finish();
        } else if (mBtnRight == v) {
            displayDeleteVoiceTagDialog(null);
        }
    }

    /**
     * Starts the tag list; it takes no extras.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, VoiceTagActivity.class);
        context.startActivity(intent);
    }

    /**
     * Loads all tags through the AbstractAsyncTask steps. onPreExecute turns the spinner on,
     * doInBackground runs the query, and onPostExecute builds the adapter or the empty state.
     * doInBackground touches no view.
     */
    private class LoadVoiceTagTask extends AbstractAsyncTask<Void, List<VoiceTag>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress.setVisibility(View.VISIBLE);
            mTextHint.setVisibility(View.GONE);
        }

        @Override
        protected List<VoiceTag> doInBackground(Void... params) {
            // Ordered by name descending, so tags "b", "c", "a" show as c, b, a.
            List<VoiceTag> list = LitePal.order("name DESC").find(VoiceTag.class);
            return list;
        }

        @Override
        protected void onPostExecute(List<VoiceTag> list) {
            super.onPostExecute(list);
            // An empty or null result leaves mAdapter as it was, null on first load, and shows the
            // hint. The spinner is hidden on both paths.
            if (!NormalUtils.isEmpty(list)) {
                mAdapter = new VoiceTagAdapter(list);
                mListView.setAdapter(mAdapter);
                mListView.setVisibility(View.VISIBLE);
                mBtnRight.setVisibility(View.VISIBLE);
            } else {
                mTextHint.setText(R.string.no_data);
                mTextHint.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                mBtnRight.setVisibility(View.GONE);
            }
            mProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the loaded list itself, not a copy, so clear and remove in the delete dialog change
     * what the ListView shows after notifyDataSetChanged. A null list counts as empty.
     */
    private class VoiceTagAdapter extends BaseAdapter {

        private List<VoiceTag> mAllData;

        private VoiceTagAdapter(List<VoiceTag> allData) {
            mAllData = allData;
        }

        public void clear() {
            if (mAllData != null) {
                mAllData.clear();
            }
        }

        @Override
        public int getCount() {
            int count = 0;
            if (mAllData != null) {
                count = mAllData.size();
            }
            return count;
        }

        public boolean remove(VoiceTag tag) {
            boolean success = false;
            if (tag != null && mAllData != null) {
                success = mAllData.remove(tag);
            }
            return success;
        }

        @Override
        public Object getItem(int position) {
            Object object = null;
            if (mAllData != null && position >= 0 && position < mAllData.size()) {
                object = mAllData.get(position);
            }
            return object;
        }

        public VoiceTag get(int position) {
            VoiceTag object = null;
            // Out-of-range positions return null. With 2 tags, position 2 gives null, which the
            // click handlers skip.
            if (mAllData != null && position >= 0 && position < mAllData.size()) {
                object = mAllData.get(position);
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A fresh row view is inflated, and its title cached in a ViewHolder, only when no
            // view is offered for reuse.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.voice_tag_item, parent, false);
                holder = new ViewHolder();
                holder.textTitle = (TextView) convertView.findViewById(R.id.textTitle);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            VoiceTag data = get(position);
            if (data != null) {
                String name = data.getName();
                holder.textTitle.setText(name);
            }
            return convertView;
        }

        private class ViewHolder {
            private TextView textTitle;
        }
    }
}
