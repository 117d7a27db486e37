/*
 * Opens the province radio screen with a fragment that lists every province and municipality, one
 * radio list each; all other behaviour comes from ProvinceRadioActivity.
 */
package net.cybelia.radio.activity;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import net.cybelia.radio.fragment.AllProvinceRadioFragment;

/**全部省、直辖市节目：每个省一个电台列表*/
public class AllProvinceRadioActivity extends ProvinceRadioActivity {

    @Override
    protected Fragment newFragment() {
        // Replaces the parent's fragment with the all-provinces one.
        return new AllProvinceRadioFragment();
    }

    /**打开*/
    public static void open(Context context, String title) {
        Intent i = new Intent (context, AllProvinceRadioActivity.class);
        // The title travels in the intent under the key extra_title.
        i.putExtra("extra_title", title);
        context.startActivity(i);
    }
}
