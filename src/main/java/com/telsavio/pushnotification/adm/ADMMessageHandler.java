package com.telsavio.pushnotification.adm;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.telsavio.gridview.app.MainActivity;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.SplashActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ADMMessageHandler extends ADMMessageHandlerBase {
 
  
  //Most recent message received and the count of messages not yet picked up by the UI.
  private static String savedMessage = null;
  private static int numberOfMissedMessages = 0;
 
  public static boolean inBackground = true;
	    public ADMMessageHandler() {
	        super(ADMMessageHandler.class.getName());
	    }

	    @Override
	    public void onCreate() {
	        super.onCreate();
	    }
	   
	    /**
	     * This is called when a message is sent to your application by ADM.  Here it collects
	     * the message extras and sends a Notification to Notification Center.
	     * @param intent The intent contains the message data in its extras.
	     */
	    @Override
	    protected void onMessage(final Intent intent) {
	    	Log.d("D", "NotificationDebug ADM received a message 0.00");
	        Log.i("onMessage", "received a message");
	        Log.d("D", "NotificationDebug ADM received a message 0");
	        final String jsonMessage = getString(R.string.json_data_msg_key);
	        Log.d("D", "NotificationDebug ADM received a message 0.1");
	        final String action = getString(R.string.intent_msg_action);
	        Log.d("D", "NotificationDebug ADM received a message 0.2");
	        // Get a Bundle that stores the data in the intent
	        final Bundle extras = intent.getExtras();
	        Log.d("D", "NotificationDebug ADM received a message 0.3");
	        //Check the MD5 checksum of the message
	        verifyMD5Checksum(extras);
	        Log.d("D", "NotificationDebug ADM received a message 0.4");

			Log.d("D", "NotificationDebug ADM received a message 2");
			String msg = "";
			String TitleNotification = "";
			String feedId = "";
			// Every extra is appended to msg as "key=value" plus a newline, so the saved message
			// holds the whole payload; only "message" and "feedId" are picked out for the
			// notification itself. Keys absent from the payload leave their fields as empty
			// strings.
			for (String key : extras.keySet()) {
				msg += key + "=" + extras.getString(key) + "\n";

				if (key.equals("message") ) {
					Log.d("D", "NotificationDebug ADM received a message 2.1 message = " + extras.getString(key));
					TitleNotification = extras.getString(key);
				} else if (key.equals("feedId") ) {
					Log.d("D", "NotificationDebug ADM received a message 2.2 feedId = " + extras.getString(key));
					feedId = extras.getString(key);

				}

			}
			Log.d("D", "NotificationDebug ADM received a message 3 msg = "+ msg);
			postNotification(msg,TitleNotification, feedId );

	    }

		@TargetApi(11)
		private void postNotification(String msg, String TitleNotification, String feedId) {
			Context context = getApplicationContext();
      		NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
      		

      		try {
			
      			Notification.Builder builder = new Notification.Builder(getApplicationContext());
		 
                 Log.d("D", "NotificationDebug ADM postNotification title = "+ TitleNotification +" feedId = "+ feedId);
                 // An empty title means no "message" key was present in the payload.
                 if ( TitleNotification.equals("") ) {
                     TitleNotification = "Title Not Found";
                 }
                  Log.d("D", "NotificationDebug ADM postNotification 2");

                 Intent notificationIntent =  new Intent(this, MainActivity.class);
                 String startupMode = "rssreader";
                 // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front rather
                 // than stacking a new copy; NEW_TASK is needed because this starts from a service
                 // context.
                 notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                 notificationIntent.putExtra("startupMode", startupMode);
                 notificationIntent.putExtra("feedId", feedId);
                 Log.d("D", "NotificationDebug setting intent Extra to "+startupMode);


            	 // Request code 0 matches any earlier PendingIntent for the same component, so
            	 // FLAG_UPDATE_CURRENT replaces its extras with this message's feedId.
            	 PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			
                 Notification notification  = builder.setSmallIcon(R.drawable.icon).setContentTitle(TitleNotification)
                				 
						.setVibrate(new long[] { 1000, 1000 })
						.setAutoCancel(true)		
				        .setContentIntent(contentIntent).getNotification()
				        ;
      		
      			Log.d("D", "NotificationDebug ADM postNotification 3");

				
				Log.d("D", "NotificationDebug ADM postNotification 4");
				
	        	//ADM
	    		int _id = context.getResources().getInteger(R.integer.adm_notification_id);
	    		mNotificationManager.notify(_id , notification);
				
				Log.d("D", "NotificationDebug ADM postNotification 5");
				
      		} catch (Exception e) {
      			Log.d("D", "Could Not create Notification to Notification Manager e = "+ e );
      			Log.d("D", "NotificationDebug ADM postNotification error = "+ e.getMessage() );
      		}

			//Save the message for the UI to pick up
			savedMessage = msg;
			
			//Increment the missed messages count
			numberOfMissedMessages++;
	}
	

	/**
	 * Reading the message resets the missed count to zero. The saved message itself is kept, so
	 * later calls return it again until a newer one arrives.
	 */
	public static String getMostRecentMissedMessage() {

		// The reset happens before the return, so a caller that reads the message always sees a
		// count of zero afterwards.
		numberOfMissedMessages = 0;
		
		return savedMessage;
	}
	

	public static int getNumberOfMissedMessages() {
		return numberOfMissedMessages;
	}


	    /**
	     * Check the md5 checksum.
	     * @param extras The Intent extras
	     */
	    private void verifyMD5Checksum(Bundle extras) {
	    	String consolidationKey = getString(R.string.json_data_consolidation_key);
	    	Set<String> extrasKeySet = extras.keySet();
	    	Map<String, String> extrasHashMap = new HashMap<String, String>();
	    	//Copy the values from the bundle to the map to be passed into the MD5 calculator
			for (String key : extrasKeySet) {
				//Exclude the consolidation key and the message md5.
				if (!key.equals("adm_message_md5") && !key.equals(consolidationKey)) {
					extrasHashMap.put(key, extras.getString(key));
				} 
			}
	    	ADMSampleMD5ChecksumCalculator checksumCalculator = new ADMSampleMD5ChecksumCalculator();	    	
	    	String md5 = checksumCalculator.calculateChecksum(extrasHashMap);
	    	String admMd5 = extras.getString("adm_message_md5");
	    	// Both sides are trimmed before comparing, so leading or trailing whitespace in either
	    	// checksum does not count as a mismatch.
	    	if (admMd5 == null || !admMd5.trim().equals(md5.trim())) {
	    		Log.w("verifyMD5Checksum", "SampleADMMessageHandler:onMessage MD5 checksum verification failure. Message received with errors");
	    	}
	    }
	    
	    /**
	     * This is called if there is an error on registering an ADM.  Here
	     * it simply logs the error.
	     * @param error The error string
	     */
	    @Override
	    protected void onRegistrationError(final String error) {    	
	        Log.e("onRegistrationError", error);
			Log.d("D", "NotificationDebug ADM registration error = "+ error);
	    }
	    
	    
	    /**
	     * This is called after the app successfully registers with ADM.  The registration ID
	     * is stored and sent to the backend so it can send messages to the app.
	     * @param newRegistrationId The registration ID
	     */
	    @Override
	    protected void onRegistered(final String newRegistrationId) {
	    	Log.d("D", "NotificationDebug ADM registration on Register registrationId = "+ newRegistrationId);
	    	
	    	//Store the registration ID, then send it to the server
	    	SharedPreferences settings = SplashActivity.getInstance().getSharedPreferences("enter", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = settings.edit();

            prefsEditor.putString("registration_id", newRegistrationId);
            prefsEditor.commit();
	    	
	    	// The id is stored locally first and then reported to the backend; the report reads
	    	// the id back through ADM rather than using newRegistrationId.
	    	RSSReaderADM.getInstance().sendRegistrationIdToBackend(getApplicationContext());
	    	
	        Log.i("onRegistered", newRegistrationId);
	    
	    }
	    
	    /**
	     * This method is called after the app unregisters from ADM   Here
	     * it simply logs the unregistration.
	     * @param oldRegistrationId The previous registration ID
	     */
	    @Override
	    protected void onUnregistered(final String oldRegistrationId) {
	        Log.i("onUnregistered", oldRegistrationId);
	    }

	    /**
	     * Receiver that forwards ADM intents to this handler.
	     */
	    public static class MessageAlertReceiver extends ADMMessageReceiver {
	        public MessageAlertReceiver() {
	            super(ADMMessageHandler.class);
	        }
	    }
	}
