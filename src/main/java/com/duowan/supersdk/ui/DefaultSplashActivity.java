/*
 * Ends the splash by launching the activity named in the YYSDK_GAME_MAIN_ACT manifest meta, inside
 * this app's package, as a new task and then finishing. Returning null from getAnimation selects
 * the base class's default keep animation.
 */
package com.duowan.supersdk.ui;

import android.content.Intent;
import android.view.animation.Animation;

import com.duowan.supersdk.util.JUtils;

public class DefaultSplashActivity extends AbsSplashActivity {

	@Override
	public void onSplashEnd() {
		String activityName = JUtils.getApplicationMeta(this,
				"YYSDK_GAME_MAIN_ACT");
		Intent localIntent = new Intent();
		localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		localIntent.setClassName(this.getPackageName(), activityName);
		// This goes through the base class override, so the launching intent's extras and data
		// travel to the main activity.
		startActivity(localIntent);
		DefaultSplashActivity.this.finish();
	}

	@Override
	public Animation getAnimation() {
		return null;
	}
}
