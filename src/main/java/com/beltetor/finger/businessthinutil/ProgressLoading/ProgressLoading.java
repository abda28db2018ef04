package com.beltetor.finger.businessthinutil.ProgressLoading;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltetor.finger.businessthinutil.AppHolder.AppHolder;
import com.beltetor.finger.businessthinutil.R;

/**
 * Single app-wide loading dialog, always attached to whatever activity is on top when it is shown.
 */
public class ProgressLoading {

	protected Dialog customLoadinDialog;

	private static ProgressLoading INSTANCE = new ProgressLoading();

	private ProgressLoading() {
	}

	/**
	 * 单例
	 *
	 * @return ProgressLoading
	 */
	public static ProgressLoading getInstance() {
		return INSTANCE;
	}

	/**
	 * 弹出 加载中...
	 */
	public void showLoadingProgress(String msg) {
		// Any earlier dialog is dismissed and dropped first, so at most one is live; errors while
		// dismissing are logged and ignored.
		if (null != customLoadinDialog) {
			try {
				if (customLoadinDialog.isShowing()) {
					customLoadinDialog.dismiss();
				}
				customLoadinDialog = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Activity context = AppHolder.getTopActivity();
		// With no top activity, or one that is finishing, nothing is shown and the field stays
		// null.
		if (context == null || context.isFinishing()) {
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.custom_loading_dialog, null);
		TextView tv = (TextView) v.findViewById(R.id.tv_msg);
		ProgressBar pb = (ProgressBar) v.findViewById(R.id.pb);
		tv.setText(msg);
		// A non-empty message shows only the text; a null or empty one shows only the spinner.
		if (!TextUtils.isEmpty(msg)) {
			tv.setVisibility(View.VISIBLE);
			pb.setVisibility(View.GONE);
		} else {
			tv.setVisibility(View.GONE);
			pb.setVisibility(View.VISIBLE);
		}

		customLoadinDialog = new Dialog(context, R.style.Toast_CustomDialogTheme);
		customLoadinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customLoadinDialog.setContentView(v);
		customLoadinDialog.setCanceledOnTouchOutside(false);
		// Back-press cancel routes to onProgressCancel, which is empty here.
		customLoadinDialog.setOnCancelListener(dialog -> onProgressCancel());
		try {
			Window customLoadinDialogWindow = customLoadinDialog.getWindow();
			WindowManager.LayoutParams lp = customLoadinDialogWindow.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			lp.horizontalMargin = 0;
			customLoadinDialogWindow.setAttributes(lp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!customLoadinDialog.isShowing()) {
			customLoadinDialog.show();
		}
	}

	/**
	 * 关闭加载中...
	 */
	public void hideProgress() {
		try {
			if (customLoadinDialog != null && customLoadinDialog.isShowing()) {
				customLoadinDialog.dismiss();
			}
		} catch (Exception e) {
		} finally {
			// The field is cleared even when dismiss throws, so the next show starts fresh.
			customLoadinDialog = null;
		}
	}

	public void onProgressCancel() {

	}

}
