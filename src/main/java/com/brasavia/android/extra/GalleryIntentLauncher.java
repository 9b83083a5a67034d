/*
 * Opens the ExtraGallery activity for a gallery link. When online, it URL-decodes the link,
 * downloads the body as UTF-8 text and passes that text as the json extra, together with the
 * issue's storage path. Page, edition and date from the constructor only feed the analytics path.
 * Offline, the shared instance shows its offline message instead.
 */
package com.brasavia.android.extra;

import android.content.Intent;

import com.brasavia.android.BrasaVia;
import com.brasavia.android.util.DebugLog;
import com.brasavia.android.util.HelperFileUtil;

import java.net.URLDecoder;

public class GalleryIntentLauncher extends ExtraHandler {
    private String _currentIssuePath;
    private String _pageNumber, _edition, _date;

    public GalleryIntentLauncher(String currentIssuePath, String page, String ed, String issue) {
        super();
        _currentIssuePath = currentIssuePath;
        _pageNumber = page;
        _edition = ed;
        _date = issue;
    }

    @Override
	public void handle(final String anUrl) {
        if (BrasaVia.getInstance().online) {
            String data = HelperFileUtil.downloadStreamFromURLWithCharset(URLDecoder.decode(anUrl), "UTF-8");
            DebugLog.log("D", "json:" + data);

            Intent intent = new Intent(BrasaVia.getInstance(), ExtraGallery.class);
            intent.putExtra("json", data);
            intent.putExtra("localStoragePath", _currentIssuePath);
            try {
                if (BrasaVia.getInstance().UA != null) {
                    // Slashes in the link become '|' so it stays one path segment, e.g. "a/b"
                    // becomes "a|b". Tracking errors are caught so the gallery still opens.
                    String path = "/" + BrasaVia.getInstance().gaBreakout + "/photoGallery/" + (anUrl.replaceAll("/", "|")) + "/" + _date + "/" + _edition + "/" + _pageNumber + "/fullpage/browse";
                    BrasaVia.getInstance().tracker.trackPageView(path);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            BrasaVia.getInstance().startActivity(intent);
        } else {
            BrasaVia.getInstance().showOfflineMessage();
        }
    }
}
