/*
 * Wraps the key-value map from an Alipay payment call, keeping only the resultStatus, result and
 * memo entries as strings.
 */
package com.beltetor.cp.hypaylib.alipay;

import android.text.TextUtils;

import java.util.Map;

public class PayResult {
	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(Map<String, String> rawResult) {
		// A null map leaves all three fields null, and keys other than the three known ones are
		// ignored.
		if (rawResult == null) {
			return;
		}

		for (String key : rawResult.keySet()) {
			if (TextUtils.equals(key, "resultStatus")) {
				resultStatus = rawResult.get(key);
			} else if (TextUtils.equals(key, "result")) {
				result = rawResult.get(key);
			} else if (TextUtils.equals(key, "memo")) {
				memo = rawResult.get(key);
			}
		}
	}

	@Override
	public String toString() {
		// Always starts with the failure wording, whatever resultStatus holds; missing fields
		// print as null.
		return "支付失败，" + resultStatus + "，" + memo + "，" + result;
	}
	/**
	 * @return the resultStatus
	 */
	public String getResultStatus() {
		return resultStatus;
	}
	/**
	 * @return the memo
	 */
	public String getMemo() {
		return memo;
	}
	/**
	 * @return the result
	 */
	public String getResult() {
		return result;
	}
}
