package com.brasavia.android.ModuleClasses.Advertisements;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Runs onTick every mCountdownInterval ms until mMillisInFuture ms have passed, then onFinish, all
 * on the Handler's thread.
 */
public abstract class AdvertisementCountdownTimer {

 private long mMillisInFuture; // Wie lange der Timer laeuft
 private long mCountdownInterval; // In welchem Interval onTick-Methode
                 // aufgerufen werden soll
 private static final int MSG = 1;

 private long mStopTimeInFuture;

 public abstract void onTick(long millisUntilFinished);
 public abstract void onFinish();

 /**
  * 
  * @param millisInFuture
  *           Wie lange der Timer laeuft
  * @param countDownInterval
  *           In welchem Interval onTick aufgerufen wird
  */
 public AdvertisementCountdownTimer(long millisInFuture, long countDownInterval) {
  mMillisInFuture = millisInFuture;
  mCountdownInterval = countDownInterval;
 }
 
 public void setMillisInFuture(long millisInFuture) {
  mMillisInFuture = millisInFuture;
 }
 
 public void setCountdownInterval(long countDownInterval) {
  mCountdownInterval = countDownInterval;
 }

 public final void cancel() {
  mHandler.removeMessages(MSG);
 }

 /**
  * Restarting recomputes the stop time from now; a pending message is not removed first, so cancel
  * before restarting.
  */
 public final synchronized AdvertisementCountdownTimer start() {

  // A zero or negative duration finishes at once without any onTick.
  if (mMillisInFuture <= 0) {
   onFinish();
  } else {
   // elapsedRealtime keeps counting through deep sleep and ignores wall clock changes, so the stop
   // time stays fixed.
   mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
   mHandler.sendMessage(mHandler.obtainMessage(MSG));
  }
  return this;
 }

 private Handler mHandler = new Handler() {

  @Override
  public void handleMessage(Message msg) {

   // Shares the lock with start so a restart cannot change mStopTimeInFuture while a tick reads
   // it.
   synchronized (AdvertisementCountdownTimer.this) {
    final long millisLeft = mStopTimeInFuture
      - SystemClock.elapsedRealtime();

    if (millisLeft <= 0) {
     onFinish();
    } else if (millisLeft < mCountdownInterval) {
     // no tick, just delay until done
     sendMessageDelayed(obtainMessage(MSG), millisLeft);
    } else {
     // Example: interval 1000, onTick takes 300 ms, next message is delayed 700 ms; if onTick
     // takes 2300 ms, delay goes -1300 to -300 to 700.
     long lastTickStart = SystemClock.elapsedRealtime();
     onTick(millisLeft);

     // take into account user's onTick taking time to
     // execute
     long delay = lastTickStart + mCountdownInterval
       - SystemClock.elapsedRealtime();

     // special case: user's onTick took more than
     // interval to
     // complete, skip to next interval
     while (delay < 0)
      delay += mCountdownInterval;

     sendMessageDelayed(obtainMessage(MSG), delay);
    }
   }
  }
 };
}
