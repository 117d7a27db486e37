// Stands in for Bmob's BmobException: the error a call to the Bmob server replacement answers.
package cn.bmob.v3.exception;

public class BmobException extends Exception {
	private final int errorCode;

	public BmobException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String toString() {
		return "BmobException{errorCode=" + errorCode + ", message=" + getMessage() + "}";
	}
}
