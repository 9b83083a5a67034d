/*
 * Static helpers for showing articles: a date label built from a Unix timestamp, a colour string
 * with a random two-digit hex value inserted, and an entry animation whose length follows a stored
 * speed preference. The date and animation helpers reach resources and preferences through
 * MainActivity.getInstance(), so that instance must exist when they are called.
 */
package com.telsavio.gridview.app.utils;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.telsavio.gridview.app.MainActivity;
import com.telsavio.gridview.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class articleInfo 
{

	
	
	/**
	 * unixTime is in seconds. For e-Paper the label is an MM/dd/yyyy date in the default time
	 * zone. Otherwise whole minutes, hours or days, each truncated, replace the literal "%d" in
	 * the matching string resource. For example, a difference of 5400 s gives 90 minutes and 1
	 * hour, so the hours text is used with 1. A difference of 100000 s gives 27 hours, so the days
	 * text is used with 1. Any exception, such as a null categoryName, is logged and "" is
	 * returned.
	 */
	public static String getDateString(long unixTime, String categoryName)
	{
		String dateFormat = "";
		Log.d("D", "Get Date String Debug unixTime = " + unixTime + " categoryName = " + categoryName);
		try
		{
			long unixSeconds = unixTime;
			Date articleDate =	new Date(unixSeconds*1000L); // *1000 is to convert seconds to milliseconds
			long unixSecondsDif = (System.currentTimeMillis() / 1000L) - unixSeconds;
			Log.d("D", "1245 Time " + (System.currentTimeMillis() / 1000L) + " - " + unixSeconds + " = " + unixSecondsDif);
			int TimeInMinutes = (int) (unixSecondsDif/60);
			int TimeInHours = (int) (((unixSecondsDif/60)/60));
			int TimeInDays = TimeInHours/24;
			Log.d("D", "1245 Time = " + TimeInHours);
			if(categoryName.equals("e-Paper"))
			{
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
				dateFormat = sdf.format(articleDate);
			}
			else if(TimeInHours < 1)
			{
				String replacement = (String) MainActivity.getInstance().getResources().getText(R.string.minutesAgo);
				String dateWom = replacement.replace("%d", String.valueOf(TimeInMinutes));
				dateFormat = dateWom;
				Log.d("D", "Extra Date info 22 dateFormat = " + dateFormat);
			}
			else if(TimeInHours < 24)
			{
				String replacement = (String) MainActivity.getInstance().getResources().getText(R.string.hoursAgo);
				String dateWom = replacement.replace("%d", String.valueOf(TimeInHours));
				dateFormat = dateWom;
				Log.d("D", "Extra Date info 34 dateFormat = " + dateFormat);
			}
			else
			{
				String replacement = (String) MainActivity.getInstance().getResources().getText(R.string.daysAgo);
				String dateWom = replacement.replace("%d", String.valueOf(TimeInDays));
				dateFormat = dateWom;
				Log.d("D", "Extra Date info 56 dateFormat = " + dateFormat);
			}
		}
		catch(Exception e)
		{
			Log.d("D", "Unix Date Thing Broke");
		}
		return dateFormat;
	}
	
	public static String getRandomBackgroundColor(String ArticleTopColor)
	{
		// The value lies between 40 and 99, whose hex forms run from "28" to "63", so it always
		// has two digits. For "#336699" and 64 the result is "#40336699". ArticleTopColor must be
		// non-null and at least one character long, or the StringBuilder calls throw.
		int rand = (int) (Math.random() * 60 + 40);
		String hexString = Integer.toHexString(rand);
		//Insert the random hex value after the first character of the color
		String randArticleColor = new StringBuilder(ArticleTopColor).insert(1,hexString)
                .toString();
		return randArticleColor; 
	}
	
	public static Animation getItemAnimation()
	{
		Animation itemAnimation = null;
		SharedPreferences prefs = MainActivity.getInstance().getSharedPreferences("enter2",0);
		String animSpeed = prefs.getString("animSpeed","Normal");
		// Only these three values build an animation; any other stored value returns null, so
		// callers must handle a null result.
		if(animSpeed.equals("Normal") || animSpeed.equals("Fast") || animSpeed.equals("None"))
		{
			Random rand = new Random();
			int randomSlideTransitionSpeed = 0;
			if(animSpeed.equals("Normal"))
				randomSlideTransitionSpeed = 300;
			// Normal gives 300 to 600 ms and Fast gives 0 to 300 ms. None also draws a random
			// value, but it is reset to 0 on the next step.
			randomSlideTransitionSpeed = randomSlideTransitionSpeed+ (rand.nextInt(301));
			if(animSpeed.equals("None"))
				randomSlideTransitionSpeed = 0;
			itemAnimation = AnimationUtils.loadAnimation(MainActivity.getInstance(), R.anim.expand);
			itemAnimation.setDuration(randomSlideTransitionSpeed);
		}
		return itemAnimation;
		
	}
	
	
}
