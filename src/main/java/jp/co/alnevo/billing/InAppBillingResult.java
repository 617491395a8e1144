/*
 * Wraps a store code in a message that has the code appended: ("Setup", 3) reads "Setup (response:
 * 3)".
 */
package jp.co.alnevo.billing;

/**
 * 課金処理の結果。ストアの応答コード (0 が成功、1 がユーザーのキャンセル) と説明を持つ
 */
public class InAppBillingResult {

	private int mResponse;
	private String mMessage;

	InAppBillingResult(int response, String message) {
		mResponse = response;
		mMessage = message + " (response: " + response + ")";
	}

	public boolean isSuccess() {
		return mResponse == InAppBillingHelper.RESPONSE_OK;
	}

	public boolean isFailure() {
		// A cancel also counts as a failure, because only code 0 succeeds.
		return !isSuccess();
	}

	public boolean isCancel() {
		return mResponse == InAppBillingHelper.RESPONSE_USER_CANCELED;
	}

	public String getMessage() {
		return mMessage;
	}

	@Override
	public String toString() {
		return mMessage;
	}
}
