package com.telsavio.gridview.app.janrain;

import java.util.Observable;

import org.json.JSONArray;

public class CaptureLoginSuccessEvent extends Observable {

	private JSONArray mJsonArray;	
	
	/**
	 * Sets the e.g. the resulting JSON data
	 * @param jsonArray
	 */
	public void setEventData(JSONArray jsonArray) {
		mJsonArray = jsonArray;
	}
	
	/**
	 * Sets the object as changed and notifies observers with our
	 * event data
	 */
	public void fireEvent() {
		// setChanged is required first; without it notifyObservers returns without calling any
		// observer.
		setChanged();
		// Observers receive the last array passed to setEventData, or null if none was set.
		notifyObservers(mJsonArray);
	}
	
}
