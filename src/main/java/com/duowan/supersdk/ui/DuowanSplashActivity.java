/*
 * A splash variant that applies the game orientation from TModule before each resume and uses a
 * 1500 ms fade. When the splash ends it does not start another activity. Instead it hands a
 * runnable to TModule.runAsync that finishes this activity and posts MESSAGE_SPLASHACTIVITY_END
 * through MessageManager.
 */
package com.duowan.supersdk.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.animation.Animation;

import com.duowan.supersdk.app.MessageConst;
import com.duowan.supersdk.app.MessageManager;
import com.duowan.supersdk.app.TModule;
import com.duowan.supersdk.util.LogUtil;

public class DuowanSplashActivity extends AbsSplashActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only logs. The branch reads the current resource configuration, and the logged number
		// comes from newConfig.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LogUtil.debug(this, "横屏"+newConfig.orientation);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			LogUtil.debug(this, "竖屏"+newConfig.orientation);
		}
	}

	@Override
	protected void onResume() {
		// The orientation is requested before super.onResume, where the base class starts the
		// animation.
		if (getRequestedOrientation() != TModule.getGameOrientation()) {
			setRequestedOrientation(TModule.getGameOrientation());
			LogUtil.debug(this, " setOrientation:"+TModule.getGameOrientation());
		}
		super.onResume();
	}

	@Override
	public void onSplashEnd() {
		TModule.runAsync(runnable);
	}

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			DuowanSplashActivity.this.finish();
			Message msg = Message.obtain();
			msg.what = MessageConst.MESSAGE_SPLASHACTIVITY_END;
			MessageManager.getInstance().sendNotifyMessage(msg);
		}
	};

	@Override
	public Animation getAnimation() {
		// 1500 is above the fade's 1000 ms minimum, so it is kept. Forward plus reverse lasts
		// about 3000 ms, within the base class's 5000 ms fallback.
		int dur = 1500;
		AnimationFactory.SdkFadeAnimation fadeAnimation = new AnimationFactory.SdkFadeAnimation(dur);
		AnimationFactory factory = new AnimationFactory(fadeAnimation);
		return factory.createAnimation();
	}
}
