/*
 * Shows and hides one loading dialog at a time on whichever activity AppHolder reports as topmost.
 * The eager singleton holds a single Dialog reference. showLoadingProgress dismisses any earlier
 * dialog before it builds a new one. hideProgress dismisses the dialog and clears the reference,
 * so repeated shows replace a dialog instead of stacking one on another. A non-empty message is
 * shown as text in place of the spinner.
 */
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

public class ProgressLoading {

	protected Dialog customLoadingDialog;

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
		// An earlier dialog is dismissed first; if dismiss throws, the exception is printed and
		// the old reference is overwritten further down anyway.
		if (null != customLoadingDialog) {
			try {
				if (customLoadingDialog.isShowing()) {
					customLoadingDialog.dismiss();
				}
				customLoadingDialog = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Activity context = AppHolder.getTopActivity();
		// With no usable top activity the method returns with nothing shown, after any earlier
		// dialog has already been dismissed.
		if (context == null || context.isFinishing()) {
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.custom_loading_dialog, null);
		TextView tv = v.findViewById(R.id.tv_msg);
		ProgressBar pb = v.findViewById(R.id.pb);
		tv.setText(msg);
		// TextUtils.isEmpty treats both null and "" as empty, so either one gives the spinner-only
		// layout.
		if (!TextUtils.isEmpty(msg)) {
			tv.setVisibility(View.VISIBLE);
			pb.setVisibility(View.GONE);
		} else {
			tv.setVisibility(View.GONE);
			pb.setVisibility(View.VISIBLE);
		}

		customLoadingDialog = new Dialog(context, R.style.Toast_CustomDialogTheme);
		customLoadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customLoadingDialog.setContentView(v);
		// Outside touches are ignored, but a back-press cancel still reaches onProgressCancel
		// through the listener below.
		customLoadingDialog.setCanceledOnTouchOutside(false);
		customLoadingDialog.setOnCancelListener(dialog -> onProgressCancel());
		try {
			Window dialogWindow = customLoadingDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// MATCH_PARENT in both directions makes the dialog window cover the whole screen; a
			// null window or other failure is caught and the default size kept.
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			lp.horizontalMargin = 0;
			dialogWindow.setAttributes(lp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!customLoadingDialog.isShowing()) {
			customLoadingDialog.show();
		}
	}

	/**
	 * 关闭加载中...
	 */
	public void hideProgress() {
		try {
			if (customLoadingDialog != null && customLoadingDialog.isShowing()) {
				customLoadingDialog.dismiss();
			}
		} catch (Exception e) {
		} finally {
			// Clearing in finally means the next show starts fresh even when dismiss throws.
			customLoadingDialog = null;
		}
	}

	public void onProgressCancel() {

	}

}
