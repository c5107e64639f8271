/*
 * Shows a full-screen splash image loaded from the app's assets, animates it, and then hands
 * control to the subclass through onSplashEnd. The splash can end in four ways: the manifest
 * switch turns it off, the image asset cannot be opened, the animation ends, or a 5000 ms fallback
 * runnable fires. The per-instance hasFinish flag is set with getAndSet before each onSplashEnd
 * call, so onSplashEnd runs at most once per activity. Subclasses supply getAnimation (null
 * selects a default) and onSplashEnd, and startActivity passes the launching intent's extras and
 * data to the next activity.
 */
package com.duowan.supersdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.duowan.supersdk.app.TModule;
import com.duowan.supersdk.util.JUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbsSplashActivity extends Activity {
	private RelativeLayout relativeLayout ;
	private Animation animation = null;
	private AtomicBoolean hasFinish = new  AtomicBoolean(false);
	/**
	 * Shared by every splash instance. It is set to true in onCreate and is never reset in this
	 * class.
	 */
	private static AtomicBoolean splashHasUser = new AtomicBoolean(false);
	public abstract void onSplashEnd();

	public abstract Animation getAnimation();

	public static boolean hasUserFlash() {
		// compareAndSet(true, true) succeeds only when the flag is already true and leaves it
		// unchanged, so this is a plain read of the flag.
		return splashHasUser.compareAndSet(true,true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // hide title
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		splashHasUser.getAndSet(true);
		String flashState = JUtils.getApplicationMeta(this,
				"YYSDK_FLASH_SWITCH");
		// A missing or empty meta value keeps the splash on. Boolean.parseBoolean is true only for
		// "true" in any case, so any other text ends the splash at once. The layout below is still
		// built after that.
		if (!TextUtils.isEmpty(flashState)) {
			if (!Boolean.parseBoolean(flashState)) {
				hasFinish.getAndSet(true);
				onSplashEnd();
			}
		}
		relativeLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		relativeLayout.setLayoutParams(lp);
		relativeLayout.setVisibility(View.VISIBLE);
		ImageView imageView = new ImageView(this);
		imageView.setLayoutParams(lp);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// If decoding throws, the error is logged and the layout is shown without an image.
		try {
			imageView.setImageBitmap(getBitMap());
		} catch (Exception e) {
			e.printStackTrace();
		}
		relativeLayout.addView(imageView);
		setContentView(relativeLayout);
		// This is the fallback end. It fires after 5000 ms only if neither the animation nor an
		// earlier path has already ended the splash.
		TModule.runAsyncDelayed(finishRunnable, 5000);

	}


	/**
	 * Returns null when the asset cannot be opened. In that case the splash also ends through the
	 * hasFinish guard.
	 */
	private Bitmap getBitMap() {
		Bitmap image = null;
		AssetManager am = getResources().getAssets();
		try {
			InputStream is = am.open("yygameflash/yygame_splash_bg.png");
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			if (!hasFinish.getAndSet(true)) {
				onSplashEnd();
			}
		}
		return image;
	}

	@Override
	protected void onResume() {
		super.onResume();
		animation = getAnimation();
		// The subclass returned no animation, so a 750 ms keep animation is used. It plays forward
		// and then in reverse, about 1500 ms in all.
		if (animation == null) {
			AnimationFactory.SdkImageKeepAnimation sdkImageKeepAnimation = new AnimationFactory.SdkImageKeepAnimation(750);
			AnimationFactory animationFactory = new AnimationFactory(
					sdkImageKeepAnimation);
			animation = animationFactory.createAnimation();
		}
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (!hasFinish.getAndSet(true)) {
					onSplashEnd();
				}
			}
		});
		relativeLayout.startAnimation(animation);
	}

	private Runnable finishRunnable = new Runnable() {

		@Override
		public void run() {
			if (!hasFinish.getAndSet(true)) {
				onSplashEnd();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending fallback so it cannot call onSplashEnd after the activity is
		// destroyed.
		TModule.removeAsync(finishRunnable);
	}

	@Override
	public void startActivity(Intent intent) {
		Intent mainIntent = getIntent();
		// Extras and data are copied only when present, so a plain launch leaves the outgoing
		// intent as built.
		if (mainIntent != null) {
			if (mainIntent.getExtras() != null) {
				intent.putExtras(mainIntent.getExtras()); // 让 activity带上原始的
				// extras
			}
			if (mainIntent.getData() != null) {
				intent.setData(mainIntent.getData());// 让 activity带上原始的data
			}
		}
		super.startActivity(intent);
	}

}
