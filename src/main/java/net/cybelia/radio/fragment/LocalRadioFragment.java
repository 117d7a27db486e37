/*
 * Shows the saved radio entries of one data type, read from the "extra_data_type" argument, and
 * refreshes their details from the network. loadData starts LoadDataTask, which reads the
 * LocalRadio rows for mDataType and hands them to loadRadios. loadRadios asks the server for those
 * ids, then sortRadioList puts the results in stored order, and displayRadioList shows them and
 * reports the count through Callback. A long press deletes entries after a dialog. mReceiver
 * reloads the list on local-radio, connectivity and play-state broadcasts; it is registered in
 * onCreateView and unregistered in onDestroyView.
 */
package net.cybelia.radio.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioListById;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cybelia.radio.R;
import net.cybelia.radio.app.AlertDialog;
import net.cybelia.radio.app.RadioAdapter;
import net.cybelia.radio.config.Configuration;
import net.cybelia.radio.litepal.LocalRadio;
import net.cybelia.radio.play.PlayManager;
import net.cybelia.radio.request.AllRadioRequest;
import net.cybelia.radio.util.AbstractAsyncTask;
import net.cybelia.radio.util.NetworkUtils;
import net.cybelia.radio.util.NormalUtils;
import net.cybelia.radio.util.RadioDatabaseUtils;

/**
 * 本地收藏或本地播放。
 *
 */
public class LocalRadioFragment extends AbstractFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private Context mContext;
    private RadioAdapter mAdapter;
    private TextView mTextHint;
    private ListView mListView;
    private View mProgress;
    /**
     * Holds -1 until an argument supplies a type; broadcasts compare their own extra, also
     * defaulting to -1, against this value.
     */
    private int mDataType = -1;
    /**
     * Set to false after this fragment deletes entries, so the next matching
     * ACTION_UPDATE_LOCAL_RADIO broadcast only resets the flag instead of reloading.
     */
    private boolean mCanLoadData = true;
    private Callback mCallback;

    @Override
    @SuppressWarnings("ConstantConditions")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same context object registers mReceiver here and unregisters it in onDestroyView;
        // both calls must use it.
        mContext = getActivity().getBaseContext();

        View view = inflater.inflate(R.layout.fragment_local_radio, container, false);

        mTextHint = (TextView) view.findViewById(R.id.textHint);
        mListView = (ListView) view.findViewById(R.id.listView);
        mProgress = view.findViewById(R.id.progress);

        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        IntentFilter filter = new IntentFilter();

        filter.addAction("net.cybelia.radio.action.ACTION_UPDATE_PLAY_STATE");
        filter.addAction("net.cybelia.radio.action.ACTION_UPDATE_LOCAL_RADIO");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        // Every onCreateView registers again, so the unregister in onDestroyView must run before
        // the view is rebuilt.
        mContext.registerReceiver(mReceiver, filter);

        Bundle args = getArguments();

        if (args != null) {
            mDataType = args.getInt("extra_data_type", -1);
        }

        loadData();

        return view;
    }

    @Override
    public void onDestroyView() {
        mContext.unregisterReceiver(mReceiver);

        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only an activity that implements Callback is stored; any other host leaves mCallback
        // null, and onRadioChange then reports nothing.
        try {
            if (context != null) {
                if (context instanceof Callback) {
                    mCallback = (Callback) context;
                }
            }
        } catch (ClassCastException e) {
            throw new ClassCastException("The Activity must implement LocalRadioFragment.Callback interface...");
        }
    }

    @SuppressWarnings("unused")
    public void setArguments(int dataType) {
        Bundle args = new Bundle();

        args.putInt("extra_data_type", dataType);

        setArguments(args);
    }

    private void loadData() {
        // Without a connection the database is not read at all; noNetwork only updates the hint
        // and spinner.
        if (NetworkUtils.isConnected(mContext)) {
            new LoadDataTask().execute();
        } else {
            noNetwork();
        }
    }

    private void loadRadios(final List<LocalRadio> list) {
        if (!NormalUtils.isEmpty(list)) {
            // Builds a trailing-comma id list and skips null rows and ids of 0 or below; stored
            // ids 12 and 34 give "12,34,".
            StringBuffer radioIds = new StringBuffer();

            for (LocalRadio radio : list) {
                if (radio != null) {
                    long radioId = radio.getRadioId();

                    if (radioId > 0) {
                        radioIds.append(radioId);
                        radioIds.append(",");
                    }
                }
            }

            Map<String, String> params = new HashMap<>();

            params.put("ids", radioIds.toString());

            // On success the original stored list is passed along so its order is kept; a failed
            // request shows the empty state, not the stored rows.
            AllRadioRequest.getRadiosByIds(params, new IDataCallBack<RadioListById>() {
                @Override
                public void onSuccess(RadioListById radioListById) {
                    List<Radio> radios = null;

                    if (radioListById != null) {
                        radios = radioListById.getRadios();
                    }

                    sortRadioList(list, radios);
                }

                @Override
                public void onError(int code, String message) {
                    displayRadioList(null);
                }
            });
        } else {
            displayRadioList(null);
        }
    }

    /**
     * Indexes server radios by data id, then walks the stored list in order and uses the server
     * copy when one exists, otherwise the stored row's transform. For stored ids [5, 7] and a
     * server reply holding only 7, the result is [transform of 5, server radio 7]. If the server
     * returns an id twice, the later one wins.
     */
    private void sortRadioList(List<LocalRadio> oldRadios, List<Radio> newRadios) {
        Map<Long, Radio> radioMap = new HashMap<>();

        if (!NormalUtils.isEmpty(newRadios)) {
            for (Radio radio : newRadios) {
                if (radio != null) {
                    radioMap.put(radio.getDataId(), radio);
                }
            }
        }

        List<Radio> list = new ArrayList<>();

        if (!NormalUtils.isEmpty(oldRadios)) {
            for (LocalRadio radio : oldRadios) {
                if (radio != null) {
                    Radio newRadio = radioMap.get(radio.getRadioId());

                    if (newRadio != null) {
                        list.add(newRadio);
                    } else {
                        list.add(radio.transform());
                    }
                }
            }
        }

        displayRadioList(list);
    }

    private void displayRadioList(List<Radio> list) {
        // In the non-empty case the hint stays as LoadDataTask.onPreExecute left it, hidden.
        if (!NormalUtils.isEmpty(list)) {
            mAdapter = new RadioAdapter(mContext, list);
            mListView.setAdapter(mAdapter);
            mListView.setVisibility(View.VISIBLE);
        } else {
            // Clearing the adapter makes onRadioChange report 0 and lets a later connectivity
            // broadcast trigger a reload.
            mAdapter = null;
            mTextHint.setText(R.string.no_data);
            mTextHint.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }

        mProgress.setVisibility(View.GONE);
        onRadioChange();
    }

    private void onRadioChange() {
        if (mCallback != null) {
            // A missing adapter counts as 0 entries.
            int count = mAdapter != null ? mAdapter.getCount() : 0;
            mCallback.onRadioChange(count);
        }
    }

    protected void noNetwork() {
        // A list that is already shown stays visible when the network drops; the no-network hint
        // appears only if nothing is listed.
        if (mAdapter == null || mAdapter.getCount() == 0) {
            mTextHint.setText(R.string.no_network);
            mTextHint.setVisibility(View.VISIBLE);
        } else {
            mTextHint.setVisibility(View.GONE);
        }

        mProgress.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // With no adapter the radio is null, and it is still passed to PlayManager.
        Radio radio = mAdapter != null ? mAdapter.get(position) : null;

        // The stored setting picks the boolean flag PlayManager.play receives; the call is
        // otherwise the same.
        if (Configuration.getInstance(mContext).getToPlayer()) {
            PlayManager.play(getActivity(), radio, true);
        } else {
            PlayManager.play(getActivity(), radio, false);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter != null) {
            Radio radio = mAdapter.get(position);

            if (radio != null) {
                displayDeleteLocalRadioDialog(radio);
            }
        }

        // Returning true consumes the long press, so the list does not also deliver an item click.
        return true;
    }

    /**
     * Play-state broadcasts only redraw rows. Local-radio updates reload only for this fragment's
     * data type and respect mCanLoadData. Connectivity changes reload only when nothing is listed.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("net.cybelia.radio.action.ACTION_UPDATE_PLAY_STATE".equals(action)) {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            } else if ("net.cybelia.radio.action.ACTION_UPDATE_LOCAL_RADIO".equals(action)) {
                int dataType = intent.getIntExtra("extra_data_type", -1);

                if (dataType == mDataType) {
                    if (mCanLoadData) {
                        loadData();
                    } else {
                        mCanLoadData = true;
                    }
                }
            } else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                if (mAdapter == null || mAdapter.getCount() == 0) {
                    loadData();
                }
            }
        }
    };

    public void displayDeleteLocalRadioDialog(final Radio data) {
        // A null radio switches the message to the delete-all text; button2 carries the confirming
        // listener.
        showDialog(R.string.friend_hint, (data != null) ? R.string.delete_the_data : R.string.delete_all_data, R.string.cancel, R.string.ok, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mAdapter != null) {
                    // A null radio becomes id -1, which is the value passed for deleting every
                    // entry of mDataType.
                    long radioId = (data != null) ? data.getDataId() : -1;

                    // The database is changed first; the adapter is only touched when that delete
                    // reports success.
                    if (RadioDatabaseUtils.deleteRadio(radioId, mDataType)) {
                        // 忽略下一次需要加载的数据。
                        mCanLoadData = false;

                        // 音频播放中，需要更新相应的LocalRadios.。
                        PlayManager.updateLocalRadio(mContext, mDataType);

                        if (data != null) {
                            // remove reports whether the radio was in the list, and the view is
                            // refreshed only then.
                            if (mAdapter.remove(data)) {
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            mAdapter.clear();
                            mAdapter.notifyDataSetChanged();
                        }

                        // When the last entry goes, the same empty state as displayRadioList is
                        // shown, but mAdapter stays non-null with a count of 0.
                        if (mAdapter.getCount() == 0) {
                            mTextHint.setText(R.string.no_data);
                            mTextHint.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        }

                        onRadioChange();
                        toast(mContext, R.string.delete_success);
                    } else {
                        toast(mContext, R.string.delete_failure);
                    }
                } else {
                    toast(mContext, R.string.delete_failure);
                }
            }
        });
    }

    @SuppressWarnings("SameParameterValue")
    private void showDialog(int titleId, int messageId, int button1Id, int button2Id, DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2) {
        new AlertDialog.Builder(getActivity())
                .setDialogTitle(titleId)
                .setDialogMessage(messageId)
                .setButton1(button1Id, listener1)
                .setButton2(button2Id, listener2)
                .show();
    }

    /**
     * onPreExecute hides the hint and shows the spinner. doInBackground reads the rows of
     * mDataType from RadioDatabaseUtils. onPostExecute passes them to loadRadios, which decides
     * between the network request and the empty state.
     */
    private class LoadDataTask extends AbstractAsyncTask<Void, List<LocalRadio>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mTextHint.setVisibility(View.GONE);
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<LocalRadio> doInBackground(Void... args) {
            return RadioDatabaseUtils.getRadioByType(mDataType);
        }

        @Override
        protected void onPostExecute(List<LocalRadio> result) {
            super.onPostExecute(result);

            loadRadios(result);
        }
    }

    /**
     * Does nothing until onCreateView has assigned mListView.
     */
    public void scrollTop() {
        if (mListView != null) {
            mListView.setSelection(0);
        }
    }

    /**
     * Implemented by the host activity to receive the number of listed radios after each display
     * or delete.
     */
    public interface Callback {
        void onRadioChange(int count);
    }
}
