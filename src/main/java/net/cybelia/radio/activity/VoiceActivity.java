/*
 * Shows the Voice records whose tag equals the tag string passed in the start intent, newest
 * first, and lets the user play, rename, share or delete them. onCreate reads the tag and starts
 * LoadVoiceTask, whose result builds VoiceAdapter; mAdapter stays null until a non-empty list
 * arrives, so every click and delete path checks it first. Deletion removes the database record
 * before the audio file at its path, and the in-memory list changes only after the database
 * reports rows removed. When the last record goes, the matching VoiceTag row is deleted and the
 * empty-state hint replaces the list.
 */
package net.cybelia.radio.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import net.cybelia.radio.R;
import net.cybelia.radio.app.AlertDialog;
import net.cybelia.radio.litepal.Voice;
import net.cybelia.radio.litepal.VoiceTag;
import net.cybelia.radio.permission.PermissionAgent;
import net.cybelia.radio.util.AbstractAsyncTask;
import net.cybelia.radio.util.NormalUtils;
import net.cybelia.radio.util.ToolUtil;

import org.litepal.LitePal;

public class VoiceActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private LayoutInflater mLayoutInflater;
    private ImageButton mBtnBack;
    private TextView mTextTitle;
    private ImageButton mBtnRight;
    private ListView mListView;
    private TextView mTextHint;
    private View mProgress;
    private PermissionAgent mPermissionAgent;
    /**
     * Tag string from the start intent. It filters the load query, the bulk delete and the
     * VoiceTag cleanup, and it is the screen title. It stays null when onCreate gets no intent.
     */
    private String mVoiceTag;
    /**
     * Date pattern read once in onCreate and applied to each row's createdAt in
     * VoiceAdapter.getView.
     */
    private String mVoiceTimeFormat;
    /**
     * Null until LoadVoiceTask gets a non-empty list, and it stays null for an empty result. While
     * null, the click handlers do nothing and the delete dialog only shows the failure toast.
     */
    private VoiceAdapter mAdapter;

    public static final int PERMISSION_REQUEST_CODE = 8;

    public static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Intent key that open() writes and onCreate reads; both must use this same key.
     */
    private static final String EXTRA_TAG = "extra_tag";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice);
        Resources res = getResources();
        mVoiceTimeFormat = res.getString(R.string.voice_time_format);
        mLayoutInflater = LayoutInflater.from(this);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mBtnRight = (ImageButton) findViewById(R.id.btnRight);
        // The delete-all button is shown from the start; LoadVoiceTask hides it again when the tag
        // has no records.
        mBtnRight.setImageResource(R.drawable.ic_actionbar_delete);
        mBtnRight.setVisibility(View.VISIBLE);
        mBtnRight.setOnClickListener(this);
        mTextHint = (TextView) findViewById(R.id.textHint);
        mProgress = findViewById(R.id.progress);
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mBtnBack.setOnClickListener(this);
        mPermissionAgent = PermissionAgent.create(this);

        Intent intent = getIntent();
        if (intent != null) {
            mVoiceTag = intent.getStringExtra(EXTRA_TAG);
            mTextTitle.setText(mVoiceTag);
        }
        // Loading starts after mVoiceTag is set because the query reads it.
        loadVoice();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // Only the request code reaches the permission helper; the permission and grant arrays are
        // not passed on.
        mPermissionAgent.onRequestPermissionsResult(requestCode);
    }

    private void loadVoice() {
        new LoadVoiceTask().execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps before loading finishes, or on an empty list, find mAdapter null and are ignored.
        // get returns null for an out-of-range position, which playVoice also ignores.
        if (mAdapter != null) {
            Voice voice = mAdapter.get(position);
            playVoice(voice);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        if (mAdapter != null) {
            final Voice data = mAdapter.get(position);
            if (data != null) {
                // The chosen index maps to voice_options by order: 0 renames, 1 deletes this one
                // record and 2 shares the file at its stored path. Any other index does nothing.
                new AlertDialog.Builder(this)
                        .setDialogItems(R.array.voice_options,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == 0) {
                                            displayUpdateVoiceName(data);
                                        } else if (which == 1) {
                                            displayDeleteVoiceDialog(data);
                                        } else if (which == 2) {
                                            String path = data.getPath();
                                            File file = new File(path);
                                            shareFile(file);
                                        }
                                    }
                                })
                        .show();
            }
        }
        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }

    private void playVoice(Voice voice) {
        if (voice != null) {
            String path = voice.getPath();
            File file = new File(path);
            // Only an existing file is played. A record whose file is gone stays in the list, and
            // the user gets a toast instead.
            if (file.exists()) {
                playVoice(path);
            } else {
                toast(R.string.file_does_not_exist);
            }
        }
    }

    private void displayUpdateVoiceName(final Voice data) {
        View v = mLayoutInflater.inflate(R.layout.input_layout, null);
        final EditText editText1 = (EditText) v.findViewById(R.id.editText1);
        String name = data.getName();
        editText1.setHint(R.string.voice_name_hint);
        // An existing name is prefilled and fully selected so that typing replaces it; for "News"
        // the call is setSelection(0, 4). An empty or null name leaves only the hint.
        if (!TextUtils.isEmpty(name)) {
            editText1.setText(name);
            editText1.setSelection(0, name.length());
        }
        // The update listener calls dialog.dismiss() only after a successful save. On an empty
        // name or a failed save it only shows a toast, which matches setAutoDismiss(false).
        new AlertDialog.Builder(this)
                .setAutoDismiss(false)
                .setDialogTitle(R.string.update_voice_name)
                .setDialogView(v)
                .setButton1(R.string.cancel, null)
                .setButton2(R.string.update, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newName = editText1.getText().toString();
                        if (!TextUtils.isEmpty(newName)) {
                            data.setName(newName);
                            // updatedAt gets the current epoch milliseconds before the save.
                            // createdAt is left unchanged, and the list sorts and displays by it.
                            data.setUpdatedAt(System.currentTimeMillis());
                            if (data.save()) {
                                if (mAdapter != null) {
                                    // The adapter holds this same Voice object, so a redraw shows
                                    // the new name without a reload.
                                    mAdapter.notifyDataSetChanged();
                                }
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

    /**
     * A null data means every record of mVoiceTag is deleted; otherwise only that record is. The prompt
     * text is chosen the same way.
     */
    private void displayDeleteVoiceDialog(final Voice data) {
        showDialog(R.string.friend_hint,
                data != null ? R.string.delete_the_data : R.string.delete_all_data,
                R.string.cancel,
                R.string.ok,
                null,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolean success = false;
                        // A null mAdapter means nothing was loaded, so both branches are skipped
                        // and the failure toast is shown.
                        if (mAdapter != null) {
                            if (data != null) {
                                // The record leaves the database and disk first, and leaves the
                                // adapter list only if that succeeded. List.remove finds the entry
                                // by equals.
                                success = removeVoice(data);
                                if (success) {
                                    if (mAdapter.remove(data)) {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    toast(R.string.delete_success);
                                } else {
                                    toast(R.string.delete_failure);
                                }
                            } else {
                                // The bulk delete matches the tag in the database, but the files
                                // it removes belong to the records the adapter holds. If no row
                                // matches, rows is 0, the adapter is left as it was and the
                                // failure toast shows. For example, three stored records give rows
                                // 3, three file deletions and an empty list.
                                int rows = LitePal.deleteAll(Voice.class, "tag = ?", mVoiceTag);
                                if (rows > 0) {
                                    success = true;
                                }
                                if (success && mAdapter != null) {
                                    int count = mAdapter.getCount();
                                    for (int i = 0; i < count; i++) {
                                        Voice voice = mAdapter.get(i);
                                        if (voice != null) {
                                            String path = voice.getPath();
                                            File file = new File(path);
                                            if (file.exists()) {
                                                // The boolean from File.delete is not checked, so a
                                                // file that stays on disk does not change the
                                                // reported outcome.
                                                file.delete();
                                            }
                                        }
                                    }
                                    mAdapter.clear();
                                    mAdapter.notifyDataSetChanged();
                                    toast(R.string.delete_success);
                                } else {
                                    toast(R.string.delete_failure);
                                }
                            }
                            // Once the list is empty the VoiceTag named mVoiceTag is removed as well,
                            // and the screen switches to the same empty state LoadVoiceTask uses.
                            if (mAdapter.getCount() == 0) {
                                LitePal.deleteAll(VoiceTag.class, "name = ?", mVoiceTag);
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

    /**
     * Deletes the database row first and removes the file only when at least one row was deleted,
     * so a failed delete leaves both the record and the file in place. The return value reflects
     * only the database delete, not the file deletion.
     */
    private boolean removeVoice(Voice voice) {
        String path = voice.getPath();
        File file = new File(path);
        int rows = voice.delete();
        boolean success = false;
        if (rows > 0) {
            success = true;
            if (file.exists()) {
                file.delete();
            }
        }
        return success;
    }

    @Override
    public void onClick(View v) {
        if (mBtnBack == v) {
            finish();
        } else if (mBtnRight == v) {
            // Passing null selects the bulk branch of the delete dialog.
            displayDeleteVoiceDialog(null);
        }
    }

    /**
     * Starts this screen for one tag. The tag is stored under EXTRA_TAG, and onCreate reads it
     * into mVoiceTag and the title.
     */
    public static void open(Context context, String tag) {
        Intent intent = new Intent(context, VoiceActivity.class);
        intent.putExtra(EXTRA_TAG, tag);
        context.startActivity(intent);
    }

    /**
     * Loads the records for mVoiceTag through the AbstractAsyncTask steps. onPreExecute shows the
     * spinner, doInBackground queries, and onPostExecute builds the adapter or the empty state.
     * doInBackground touches no view.
     */
    private class LoadVoiceTask extends AbstractAsyncTask<Void, List<Voice>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress.setVisibility(View.VISIBLE);
            mTextHint.setVisibility(View.GONE);
        }

        @Override
        protected List<Voice> doInBackground(Void... params) {
            // The tag is bound as a placeholder argument, and results are sorted newest first by
            // createdAt.
            List<Voice> list = LitePal.where("tag = ?", mVoiceTag).order("createdAt DESC")
                    .find(Voice.class);
            return list;
        }

        @Override
        protected void onPostExecute(List<Voice> list) {
            super.onPostExecute(list);
            // mAdapter is assigned only in the non-empty case. On an empty or null list it keeps
            // its previous value, which is null on first load.
            if (!NormalUtils.isEmpty(list)) {
                mAdapter = new VoiceAdapter(list);
                mListView.setAdapter(mAdapter);
                mListView.setVisibility(View.VISIBLE);
                mBtnRight.setVisibility(View.VISIBLE);
            } else {
                mTextHint.setText(R.string.no_data);
                mTextHint.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                mBtnRight.setVisibility(View.GONE);
            }
            // The spinner is hidden on both paths.
            mProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps the list from LoadVoiceTask directly, without copying, so clear and remove change the
     * same list the dialogs work on. Every accessor copes with a null list and returns 0 or null
     * instead of throwing.
     */
    private class VoiceAdapter extends BaseAdapter {

        private List<Voice> mAllData;

        private VoiceAdapter(List<Voice> allData) {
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

        public boolean remove(Voice voice) {
            boolean success = false;
            if (voice != null && mAllData != null) {
                success = mAllData.remove(voice);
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

        public Voice get(int position) {
            Voice object = null;
            // Positions outside 0..size-1 return null. With 3 records, positions -1 and 3 both
            // give null.
            if (mAllData != null && position >= 0 && position < mAllData.size()) {
                object = mAllData.get(position);
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position, so it shifts when earlier rows are removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are reused. A new one is inflated, and its TextViews are cached in a
            // ViewHolder tag, only when convertView is null; a reused view gets its holder back
            // from the tag.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.voice_item, parent, false);
                holder = new ViewHolder();
                holder.textTitle = (TextView) convertView.findViewById(R.id.textTitle);
                holder.textRadio = (TextView) convertView.findViewById(R.id.textRadio);
                holder.textCreatedAt = (TextView) convertView.findViewById(R.id.textCreatedAt);
                holder.textDuration = (TextView) convertView.findViewById(R.id.textDuration);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Voice data = get(position);
            if (data != null) {
                String name = data.getName();
                String radioName = data.getRadioName();
                holder.textTitle.setText(name);
                // source_format takes the radio name as its format argument. createdAt uses the
                // pattern read in onCreate, and the duration goes through ToolUtil.formatTime.
                holder.textRadio.setText(getString(R.string.source_format, radioName));
                holder.textCreatedAt.setText(
                        DateFormat.format(mVoiceTimeFormat, data.getCreatedAt()));
                holder.textDuration.setText(ToolUtil.formatTime(data.getDuration()));
            }
            return convertView;
        }

        private class ViewHolder {
            private TextView textTitle;
            private TextView textRadio;
            private TextView textCreatedAt;
            private TextView textDuration;
        }
    }
}
