/*
 * A title-less loading dialog that shows a centred icon spinning continuously. onCreate builds the
 * image and the rotation, show() starts the animation, and the Back key hides the dialog rather
 * than cancelling it, so the same instance can be shown again.
 */
package com.valsanex.birthday.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valsanex.birthday.R;

/**
 *Description:显示正在加载提示窗口
 */
public class HkDialogLoading extends Dialog {
	Animation anim;
	ImageView vLoading;
	Context context;

	/* 设置Dialog样式 */
	public HkDialogLoading(Context context) {
		super(context, R.style.HKDialogLoading);
		this.context = context;
	}

	/* 设置loading图片 */
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this runs before
		// super.onCreate and addContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(-1);
		super.onCreate(savedInstanceState);

		/* 增加动画 */
		anim = AnimationUtils
				.loadAnimation(getContext(), R.anim.rotate_repeat);// 加载res/anim中的动画文件
		LinearInterpolator lin = new LinearInterpolator();
		// A linear interpolator keeps the speed constant, so the repeated rotations join smoothly
		// without slowing at each turn.
		anim.setInterpolator(lin);

		vLoading = new ImageView(context);
		vLoading.setImageResource(R.drawable.loading_icon);
		
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		addContentView(vLoading, lp);
		// Outside touches do not close the dialog; Back is handled in onKeyDown instead.
		setCanceledOnTouchOutside(false);
	}

	/* 捕获系统返回键 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Hiding keeps the views and animation alive for the next show; returning true
			// consumes the key so the default cancel does not run.
			hide();
			flag = true;
		}
		return flag;
	}
	
	public void show() {
		// super.show() runs onCreate on the first show, which creates vLoading and anim, so it
		// must come before startAnimation.
		super.show();
		vLoading.startAnimation(anim);
	}
}
