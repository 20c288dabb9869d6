/*
 * Fetches the advertising id and the limit-ad-tracking flag from Google Play services in the
 * background and caches them. Getters read the cache under a shared lock. The constructor starts
 * the first request. A failed request clears the in-progress flag and starts another, up to three
 * attempts in all. Until a request succeeds, the getters report false, false and null.
 */
package com.zf3.tracking;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import com.zf3.core.ZLog;

public class AndroidAdIdLoader {
  private static final String TAG = "AndroidAdIdLoader";
  private final int m_maxAdIdRequestAttempts = 3;
  private boolean m_requestInProgress = false;
  private int m_currentAdIdRequestAttempts = 0;
  private final Activity m_activity;
  private boolean m_isAdTrackingLimited = false;
  private String m_cachedIdentifierForAdvertising;

  AndroidAdIdLoader(Activity activity) {
    m_activity = activity;
    requestIdentifierForAdvertising();
  }

  private void requestIdentifierForAdvertising() {
    // Every state flag is read and written under m_lock because the background task updates them
    // from another thread.
    synchronized (m_lock) {
      // Stops overlapping requests and any request after a success.
      if (m_requestInProgress || m_infoReady) return;
      if (m_currentAdIdRequestAttempts >= m_maxAdIdRequestAttempts) return;
      if (m_activity == null) {
        ZLog.taggedError(TAG, "Valid Activity instance is " +
          "required for the \"requestIdentifierForAdvertising\" method to work.");
        return;
      }
      m_requestInProgress = true;
      // The count goes up before launch, so the first call plus two retries use all three
      // attempts.
      ++m_currentAdIdRequestAttempts;
      // An AsyncTask must be created and executed on the UI thread, and retries call this method
      // from the background thread.
      m_activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          new AdvertisingIdTask().execute();
        }
      });
    }
  }

  public boolean isInfoReady() {
    synchronized (m_lock) {
      return m_infoReady;
    }
  }

  public boolean isAdTrackingLimited() {
    synchronized (m_lock) {
      return m_isAdTrackingLimited;
    }
  }

  public String getAdId() {
    synchronized (m_lock) {
      return m_cachedIdentifierForAdvertising;
    }
  }

  private final Object m_lock = new Object();
  private boolean m_infoReady = false;

  /**
   * Asks Google Play services in the background. A failure ends the request and asks again, until
   * the attempts run out.
   */
  private class AdvertisingIdTask extends AsyncTask<Void, Void, Void> {
    @Override
    protected Void doInBackground(Void... params) {
      try {
        // This call blocks, so it runs in doInBackground. It throws if Play services cannot supply
        // the id.
        AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(m_activity);
        synchronized (m_lock) {
          m_cachedIdentifierForAdvertising = info.getId();
          m_isAdTrackingLimited = info.isLimitAdTrackingEnabled();
          m_infoReady = true;
          m_adIdRequestDone = true;
          m_requestInProgress = false;
        }
      } catch (Exception e) {
        ZLog.taggedError(TAG, "Advertising id request has failed.", e);
        synchronized (m_lock) {
          // The flag is cleared before the retry, or the in-progress check would reject it.
          m_requestInProgress = false;
        }
        requestIdentifierForAdvertising();
      }
      return null;
    }
  }

  private boolean m_adIdRequestDone = false;
}
