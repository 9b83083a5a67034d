package com.brasavia.android.callback;

/**
 * Result hook for asynchronous work.
 */
public interface Callback {
	//if it didn't fail pass in 'true' else pass in 'false'
	public abstract void execute(Boolean returnValue);
}
