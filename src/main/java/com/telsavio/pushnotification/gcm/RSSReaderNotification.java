/*
 * Acts as a short-lived activity, started by GcmBroadcastReceiver with the push intent, that turns
 * the push extras into one status-bar notification and finishes without setting any content view.
 * Nothing is posted unless extras are present, pushEnabled is "true" and the stored preference
 * gcmUserEnabled is true. Tapping the notification opens SplashActivity with startupMode set to
 * "rssreader" or "brasavia" and a feedId, and SplashActivity chooses its screen from those extras.
 */
package com.telsavio.pushnotification.gcm;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.Html;
import android.util.Log;

import com.brasavia.android.translate.Dutch;
import com.brasavia.android.translate.English;
import com.brasavia.android.translate.French;
import com.brasavia.android.translate.German;
import com.brasavia.android.translate.Italian;
import com.brasavia.android.translate.Spanish;
import com.brasavia.android.translate.Translator;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.SplashActivity;

@SuppressWarnings("deprecation")
public class RSSReaderNotification extends Activity {

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		Bundle extras = getIntent().getExtras();
		
		if (extras != null && getString(R.string.pushEnabled).toLowerCase().equals("true")){
		
			String intentExtra = "";
			String feedId = "";
			for (String key : extras.keySet()) {
			    Object value = extras.get(key);
			    Log.d("D",String.format("NotificationDebug RSSReaderNotification intent extra %s %s (%s)", key, value.toString(), value.getClass().getName()));
			}
			
			try{
				// A missing preference defaults to false, so a user who never opted in gets no
				// notification.
				if (!getSharedPreferences("enter", 0).getBoolean("gcmUserEnabled", false)){
					finish();
					return;
				}
			}catch(Exception e){
				Log.d("D","Could not get Shared Preference e = " + e);
				finish();
				return;
			}
			Translator translator = null;
			// Any language value other than the five listed falls back to English texts.
			String language = getString(R.string.language);
			if (language.equals("Dutch")){
				translator = new Dutch();
			}else if (language.equals("French")){
				translator = new French();
			}else if (language.equals("German")){
				translator = new German();
			}else if (language.equals("Italian")){
				translator = new Italian();
			}else if (language.equals("Spanish")){
				translator = new Spanish();
			}else{
				translator = new English();
			}
	
			String messageTitle = "";
			String messageText = "";
			try{
			    // An empty bundle gets the app name and the default text and opens in RSS reader
			    // mode.
			    if (extras.isEmpty()) { 
			    	messageTitle = getString(R.string.app_name);
			    	messageText = translator.gcmDefaultText;
			    	intentExtra = "rssreader";
			    }else{
		    		if (extras.getString("edition") != null){
		    			messageTitle = extras.getString("edition");
		    		}else{
		    			messageTitle = getString(R.string.app_name);
		    		}
		    		if (extras.getString("message") != null){
		    			messageText = extras.getString("message");
		    		}else{
		    			if (extras.getString("issue") != null){
		    				// For example, issue "42" gives gcmMessageText + " 42 " +
		    				// gcmMessageText2.
		    				messageText = translator.gcmMessageText + " " + extras.getString("issue") +" " + translator.gcmMessageText2;
		    			}else{
		    				messageText = translator.gcmDefaultText;
		    			}
		    		}
	    			// RSS pushes carry text shaped like a query string: after Html.fromHtml,
	    			// "title=Storm&feedId=7" splits on & and = into title "Storm" and feedId "7".
	    			// If parsing throws, messageText stays undecoded and feedId stays "".
	    			if ((extras.getString("type") != null && extras.getString("type").equals("breakingnews")) || messageText.contains("&feedId")){//Differentiate between RSS and NM
	    				intentExtra = "rssreader"; 
	    				String rmTitleEncoded = "";
	    				try{
	    					rmTitleEncoded = Html.fromHtml(messageText).toString();
	    					String[] partsOfMessage = rmTitleEncoded.split("&");
	    					String title = partsOfMessage[0].split("=")[1];//value of the first pair is the message text.
	    					feedId = partsOfMessage[1].split("=")[1];//value of the second pair is the feedId.
	    					Log.d("D","NotificationDebug RSS Title = " + title);
	    					Log.d("D","NotificationDebug RSS feedId = " + feedId);
	    					messageText = title;
	    				}catch(Exception e){
	    					Log.d("D","NotificationDebug Encoding Exception");
	    				}
	    			}else{
	    				intentExtra = "brasavia";
	    			}
			    }
			} catch(Exception e){
			e.printStackTrace();
		    	messageTitle = getString(R.string.app_name);
		    	messageText = translator.gcmDefaultText;
			}  
			
			NotificationCompat.Builder mBuilder =
			        new NotificationCompat.Builder(this)
			        .setSmallIcon(R.drawable.icon)
			        .setAutoCancel(true)
			        .setContentTitle(messageTitle)
			        .setContentText(messageText);

			Intent resultIntent = new Intent(this, SplashActivity.class);
			
			resultIntent.putExtra("startupMode",intentExtra);
			resultIntent.putExtra("feedId",feedId);
	
			// TaskStackBuilder places SplashActivity's declared parent activities beneath it, so
			// Back from the opened screen follows that hierarchy.
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);  
			stackBuilder.addParentStack(SplashActivity.class);
			Log.d("D","NotificationDebug setting intent Extra to " + intentExtra);
			stackBuilder.addNextIntent(resultIntent);

			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
			// extras, so the latest push's startupMode and feedId win.
			PendingIntent resultPendingIntent =
			        stackBuilder.getPendingIntent(
			            0,
			            PendingIntent.FLAG_UPDATE_CURRENT
			        );
	
			mBuilder.setContentIntent(resultPendingIntent);
			NotificationManager mNotificationManager =
			    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	
			// The fixed id 1 makes each new push replace the previous notification instead of
			// adding another.
			mNotificationManager.notify(1, mBuilder.build());
		}
		// Runs in every case, including when no notification was posted.
		finish();
    
	}

}
