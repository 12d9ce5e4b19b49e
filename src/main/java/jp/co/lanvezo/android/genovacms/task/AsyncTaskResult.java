/*
 * Carries either a value or an error out of a background task. The private constructor forces use
 * of the two factories, so a normal result has a null message and throwable and an error result
 * has null content. Callers check isError before reading the other fields.
 */
package jp.co.lanvezo.android.genovacms.task;

/**
 * Taskの処理結果：正常な内容、またはエラーメッセージと例外
 */
public class AsyncTaskResult<T> {

	private final T content;
	private final boolean error;
	private final String errorMsg;
	private final Throwable throwable;

	private AsyncTaskResult(T content, boolean error, String errorMsg, Throwable throwable) {
		this.content = content;
		this.error = error;
		this.errorMsg = errorMsg;
		this.throwable = throwable;
	}

	public static <T> AsyncTaskResult<T> createNormalResult(T content) {
		return new AsyncTaskResult<T>(content, false, null, null);
	}

	public static <T> AsyncTaskResult<T> createErrorResult(String errorMsg, Throwable throwable) {
		return new AsyncTaskResult<T>(null, true, errorMsg, throwable);
	}

	public boolean isError() {
		return error;
	}

	public T getContent() {
		return content;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public Throwable getThrowable() {
		return throwable;
	}
}
