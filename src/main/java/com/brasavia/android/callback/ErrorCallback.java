/*
 * Callback that also takes an error message and response code before execute.
 */
package com.brasavia.android.callback;

public interface ErrorCallback{
		public abstract void execute(Boolean returnValue);
		public abstract void setErrorMessage(String message);
		public abstract void setResponseCode(int responseCode);
}
