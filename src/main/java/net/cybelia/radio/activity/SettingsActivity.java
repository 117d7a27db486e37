/*
 * Hosts SettingsFragment in the content container under a title bar whose back button finishes the
 * screen. onCreate sets the layout and title, wires the back button and commits the fragment;
 * open() is the plain entry that starts it.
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
import net.cybelia.radio.fragment.SettingsFragment;

public class SettingsActivity extends BaseActivity
        implements View.OnClickListener {

    private ImageButton mBtnBack;
    private TextView mTextTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        mTextTitle = findViewById(R.id.textTitle);
        mBtnBack = findViewById(R.id.btnBack);

        mBtnBack.setOnClickListener(this);

        mTextTitle.setText(R.string.settings);

        // replace() drops any fragment already in the container and adds a new SettingsFragment on
        // each creation.
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        SettingsFragment fragment = new SettingsFragment();
        transaction.replace(R.id.content, fragment);
        transaction.commit();
    }

    // overridden methods

    @Override
    public void onClick(View v) {
        if (v == mBtnBack) {
            finish();
        }
    }

    public final static void open(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }
}
