/*
 * Lists saved radios of one kind, favorites or play record, chosen by the data type extra.
 * onCreate titles the screen from that type and places a LocalRadioFragment set up with it in the
 * content area. The fragment reports its item count through onRadioChange, which shows the delete
 * button only when there is something to delete. The delete button asks the fragment to show its
 * delete dialog.
 */
package net.cybelia.radio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import net.cybelia.radio.R;
import net.cybelia.radio.fragment.LocalRadioFragment;
import net.cybelia.radio.litepal.LocalRadio;

public class LocalRadioActivity extends BaseActivity implements View.OnClickListener,
        LocalRadioFragment.Callback {

    private TextView mTextTitle;
    private ImageButton mBtnBack;
    private ImageButton mBtnRight;

    /**
     * Stays -1 when the extra is missing; any value other than the two known types gets the
     * generic radio title.
     */
    private int mDataType = -1;
    private LocalRadioFragment mLocalRadioFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_radio);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnRight = (ImageButton) findViewById(R.id.btnRight);
        mBtnRight.setImageResource(R.drawable.ic_actionbar_delete);
        mBtnRight.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
        Intent i = getIntent();
        // The fragment is added only when there is a launch intent; otherwise the screen stays
        // empty.
        if (i != null) {
            mDataType = i.getIntExtra("extra_data_type", -1);
            if (mDataType == LocalRadio.DATA_TYPE_FAVORITES) {
                mTextTitle.setText(R.string.my_favorites);
            } else if (mDataType == LocalRadio.DATA_TYPE_PLAY_RECORD) {
                mTextTitle.setText(R.string.play_record);
            } else {
                mTextTitle.setText(R.string.radio);
            }
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            mLocalRadioFragment = new LocalRadioFragment();
            mLocalRadioFragment.setArguments(mDataType);
            ft.replace(R.id.content, mLocalRadioFragment);
            ft.commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnBack) {
            finish();
        } else if (v == mBtnRight) {
            // Taps on delete are ignored until the fragment has been created.
            if (mLocalRadioFragment != null) {
                mLocalRadioFragment.displayDeleteLocalRadioDialog(null);
            }
        }
    }

    @Override
    public void onRadioChange(int count) {
        // A count of zero hides the button with GONE, so it also gives up its space in the bar.
        if (count > 0) {
            mBtnRight.setVisibility(View.VISIBLE);
        } else {
            mBtnRight.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the screen for the given data type, which onCreate reads back to pick the title and
     * fragment contents.
     */
    public static void open(Context context, int dataType) {
        Intent i = new Intent(context, LocalRadioActivity.class);
        i.putExtra("extra_data_type", dataType);
        context.startActivity(i);
    }

}
