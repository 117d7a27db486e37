// A small replacement of LitePal written for this app: the Application that hands the database its context.
package org.litepal;

import android.app.Application;

public class LitePalApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		LitePal.initialize(this);
	}
}
