/*
 * Controls the native seek bar panel for the page script: visibility, progress, bottom margin,
 * page label and section label. Every JavaScript-facing setter posts a coded Message (19–24) to
 * myHandlerView, which applies it to the views on the thread that built the controller; isVisible
 * alone reads a view directly. Section titles arrive percent-escaped and are decoded by unescape
 * before being split into an optional three-character prefix and the rest.
 */
package com.brasavia.android;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telsavio.gridview.app.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Vector;

public class SeekBarViewController {
    private TextView pageLabel;
    private TextView sectionLabel;
    private TextView sectionPrefixLabel;

    /**
     * Field initializers run before the constructor body, so BrasaVia's layout must already
     * contain R.id.seekbar when this class is created.
     */
    private SeekBar mySeekBar = (SeekBar) BrasaVia.getInstance().findViewById(R.id.seekbar);
    private RelativeLayout mySeekBarView;

    @SuppressWarnings("deprecation")
    public SeekBarViewController() {
        mySeekBar.setProgressDrawable(BrasaVia.getInstance().getResources().getDrawable(R.drawable.progress_bar));
        mySeekBarView = (RelativeLayout) BrasaVia.getInstance().findViewById(R.id.seekbarview);
        // Consuming every touch on the panel keeps touches from reaching the views beneath it.
        mySeekBarView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                return true;
            }
        });
        // Seek bar changes go to the BrasaVia activity, which must implement
        // OnSeekBarChangeListener.
        mySeekBar.setOnSeekBarChangeListener(BrasaVia.getInstance());
        pageLabel = (TextView) BrasaVia.getInstance().findViewById(R.id.page_label_text);
        sectionLabel = (TextView) BrasaVia.getInstance().findViewById(R.id.section_text);
        sectionPrefixLabel = (TextView) BrasaVia.getInstance().findViewById(R.id.section_prefix);

        setStyle();
    }

    private void setStyle() {
        mySeekBarView.setBackgroundColor(Color.argb(255, 255, 205, 0));
    }

    final Handler myHandlerView = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 19: // show seek bar
                    mySeekBarView.setVisibility(View.VISIBLE);
                    break;
                case 20: // hide seek bar
                    mySeekBarView.setVisibility(View.INVISIBLE);
                    break;
                case 21: // update seek bar
                    mySeekBar.setProgress((Integer) msg.obj);
                    break;
                case 22: // set margin
                    final RelativeLayout.LayoutParams rel_btn = (RelativeLayout.LayoutParams) mySeekBarView
                            .getLayoutParams();
                    rel_btn.bottomMargin = (Integer) msg.obj;
                    // Setting the params again makes the panel lay out with the new margin.
                    mySeekBarView.setLayoutParams(rel_btn);
                    break;
                case 23:
                    setSectionLabel(msg);
                    break;
                case 24:
                    pageLabel.setText((String) msg.obj);
                    break;
            }
        }


        // Rewrites each two-digit %XX escape as %u00XX so all escapes share the %uXXXX form, then
        // splits on %u and turns each chunk back into two byte escapes for a UTF-16 decode.
        // Example: "A%20B" becomes "A%u0020B", splits into "A" and "0020B", is rebuilt as
        // "A%00%20B", and bytes 00 20 decode to a space, giving "A B".
        public String unescape(String text) throws UnsupportedEncodingException {
            String ret = "";
            String[] arr = text
                    .replaceAll("%0", "%u000").replaceAll("%1", "%u001")
                    .replaceAll("%2", "%u002").replaceAll("%3", "%u003")
                    .replaceAll("%4", "%u004").replaceAll("%5", "%u005")
                    .replaceAll("%6", "%u006").replaceAll("%7", "%u007")
                    .replaceAll("%8", "%u008").replaceAll("%9", "%u009")
                    .replaceAll("%A", "%u00A").replaceAll("%B", "%u00B")
                    .replaceAll("%C", "%u00C").replaceAll("%D", "%u00D")
                    .replaceAll("%E", "%u00E").replaceAll("%F", "%u00F")
                    .split("%u");
            Vector<String> vec = new Vector<String>();
            // Text before the first escape is kept as is; the empty leading chunk from a title
            // that starts with an escape is dropped.
            if (!arr[0].isEmpty()) vec.add(arr[0]);
            for (int i = 1; i < arr.length; i++) {
                if (!arr[i].isEmpty()) {
                    // The first two hex digits become one byte escape; the other two, plus any
                    // literal text after them, follow as the second.
                    vec.add("%" + arr[i].substring(0, 2));
                    vec.add("%" + arr[i].substring(2));
                }
            }
            for (String string : vec)
                ret += string;
            return URLDecoder.decode(ret, "UTF-16");

        }

        private void setSectionLabel(Message msg) {
            String sectionText;
            try {
                sectionText = unescape((String) msg.obj);
            } catch (UnsupportedEncodingException e) {
                // UTF-16 is a charset every Java platform must support, so this fallback shows the
                // exception text followed by the raw title.
                sectionText = "" + e + ((String) msg.obj);
            }

            // A space at index 3 splits the title: "A12 Sports" puts "A12" in the prefix label and
            // "Sports" in the section label. Otherwise only the section label changes and the
            // prefix keeps its earlier text.
            if (sectionText.length() > 3 && sectionText.charAt(3) == ' ') {
                String sectionPrefix = sectionText.substring(0, 3);
                String section = sectionText.substring(4);
                sectionPrefixLabel.setText(sectionPrefix);
                sectionLabel.setText(section);
            } else {
                sectionLabel.setText(sectionText);
            }
        }
    };

    @JavascriptInterface
    public void showBar() {
        final Message msg = myHandlerView.obtainMessage();
        msg.what = 19;
        myHandlerView.sendMessage(msg);
    }

    @JavascriptInterface
    public void hideBar() {
        final Message msg = myHandlerView.obtainMessage();
        msg.what = 20;
        myHandlerView.sendMessage(msg);
    }

    @JavascriptInterface
    public void setProgress(final int myProgress) {
        final Message msg = myHandlerView.obtainMessage();
        msg.obj = myProgress;
        msg.what = 21;
        myHandlerView.sendMessage(msg);
    }

    @JavascriptInterface
    public void setSection(final String title) {
        final Message msg = myHandlerView.obtainMessage();
        msg.obj = title;
        msg.what = 23;
        myHandlerView.sendMessage(msg);
    }

    @JavascriptInterface
    public void setPageLabel(final String pageLabel) {
        final Message msg = myHandlerView.obtainMessage();
        msg.obj = pageLabel;
        msg.what = 24;
        myHandlerView.sendMessage(msg);
    }

    @JavascriptInterface
    public void setBottomMargin(final int value) {
        final Message msg = myHandlerView.obtainMessage();
        msg.obj = value;
        msg.what = 22;
        myHandlerView.sendMessage(msg);
    }

    @JavascriptInterface
    public boolean isVisible() {
        // Reads visibility directly rather than through the handler, so a show or hide still
        // queued is not yet reflected.
        return mySeekBarView.getVisibility() == View.VISIBLE;
    }
}
