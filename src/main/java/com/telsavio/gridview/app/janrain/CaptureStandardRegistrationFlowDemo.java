/*
 * An application subclass that creates one CaptureLoginSuccessEvent with the application, so every
 * caller of the getter shares the same subject and its observers.
 */
package com.telsavio.gridview.app.janrain;

import android.app.Application;

public class CaptureStandardRegistrationFlowDemo extends Application {
	private CaptureLoginSuccessEvent mCaptureLoginSuccessEvent = new CaptureLoginSuccessEvent();
	
	/**
	 * @return the mCaptureLoginSuccessEventSubject
	 */
	public CaptureLoginSuccessEvent getCaptureLoginSuccessEventSubject() {
		return mCaptureLoginSuccessEvent;
	}
}
