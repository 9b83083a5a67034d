/*
 * Fragment that shows one of two option pages, chosen by the offlinePageToLoad argument passed
 * through newInstance. Any value other than "Connectivity" is treated as a file name under
 * BrasaVia's local storage and is loaded into a JavaScript-enabled WebView that exposes the parent
 * bridge. "Connectivity" inflates a native settings screen instead. That screen takes the network
 * mode from a saved setting or the singleton, lets three buttons change it, and keeps the startup
 * checkbox and edition limit in BrasaVia's shared preferences. The OK button closes the page
 * through the singleton on the UI thread.
 */
package com.brasavia.android.ModuleClasses.OptionPageMode;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.util.DebugLog;
import com.brasavia.android.util.UserSettings;
import com.telsavio.gridview.app.R;

import java.io.File;

public class OptionPageModeOffline extends Fragment {
    /**
     * Assigned only on the Connectivity branch, and read only by that branch's listeners.
     */
    SharedPreferences nmPrefs;
    private AQuery mAQuery;
    private Context mContext;

    private WebView mOfflineWebView;
    private String offlingPageToLoad;

    /**
     * Root view built by onCreateView and returned by it; getOfflineViews looks up every widget
     * field inside it.
     */
    View inflated;
    ImageButton wifiSetting;
    ImageButton edgeSetting;
    ImageButton mobileSetting;
    TextView currentModeTitle;
    TextView currentModeDescription;
    CheckBox showPageAfterStartupCheckBox;
    TextView showPageAfterStartupText;
    Spinner numberEditionsToStoreSpinner;
    TextView numberEditionsToStoreText;
    Button optionPageOkButtonText;

    TextView networkTitle;

    /**
     * The page name is kept in the argument bundle rather than a field, so onCreateView can read
     * it again whenever the fragment's view is built.
     */
    public static final OptionPageModeOffline newInstance(String offlinePageToLoad) {
        OptionPageModeOffline f = new OptionPageModeOffline();
        Bundle bdl = new Bundle();
        bdl.putString("offlinePageToLoad", offlinePageToLoad);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = this.getActivity();
        // equals is called on this value, so the argument must be present; a null page name would
        // throw here.
        offlingPageToLoad = getArguments().getString("offlinePageToLoad");
        if (!offlingPageToLoad.equals("Connectivity")) {
            inflated = inflater.inflate(R.layout.activity_optionpage_offline_webview, container, false);
            WebView mOfflineWebView = (WebView) inflated.findViewById(R.id.offlineWebView);
            offlingPageToLoad = getArguments().getString("offlinePageToLoad");
            Log.d("D", "Sam Debug OfflinePageToLoad = " + offlingPageToLoad);
            Log.d("D", "Sam Debug OfflinePageToLoad = " + offlingPageToLoad);
            // Remote debugging is switched on only for builds marked debuggable. The call is
            // static, so it affects every WebView in the process, not just this one.
            WebView.setWebContentsDebuggingEnabled((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            WebSettings offlineSettings = mOfflineWebView.getSettings();
            offlineSettings.setJavaScriptEnabled(true);
            offlineSettings.setJavaScriptCanOpenWindowsAutomatically(true);

            // Enable Local Storage
            offlineSettings.setDatabaseEnabled(true);
            offlineSettings.setDomStorageEnabled(true);

            // Enable Application Cache
            offlineSettings.setAppCacheEnabled(true);

            offlineSettings.setSupportZoom(false);

            offlineSettings.setLoadWithOverviewMode(true);
            offlineSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

            mOfflineWebView.setVerticalScrollBarEnabled(true);
            mOfflineWebView.setHorizontalScrollBarEnabled(false);

            // Script in the loaded page reaches OptionPageJavascriptInterface under the name
            // parent, for example to close this page.
            mOfflineWebView.addJavascriptInterface(new OptionPageJavascriptInterface(mContext), "parent");

            // Set web view client if we click on the url
            mOfflineWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

                    Log.d("D", "Sam Response test shouldOverrideUrlLoading url = " + url);
                    try {
                        if (url.startsWith("local")) {
                            if (isLocalPage(view.getUrl())) {
                                BrasaVia.getInstance().handleLocal(url);
                            }
                            return true;
                        } else if (url.startsWith("http")) {
                            view.removeJavascriptInterface("parent");
                            view.loadUrl(url);
                            return true;
                        }
                    } catch (Exception e) {
                        DebugLog.log("Error", "shouldOverrideUrlLoading loadurl error: " + e.getMessage());
                    }

                    return false;
                }
            });

            String localFileLocation = BrasaVia.getInstance().localStorage + File.separator + offlingPageToLoad;
            mOfflineWebView.loadUrl("file://" + localFileLocation);
        } else {
            inflated = inflater.inflate(R.layout.activity_optionpage_offline, container, false);
            nmPrefs = BrasaVia.getInstance().brasaViaSharedPreferences;

            getOfflineViews();

            // Network settings
            networkTitle.setText(mContext.getResources().getString(R.string.network));
            // The live mode from the singleton is read first so it can serve as the fallback when
            // no network value has been saved.
            int currentNetwork = BrasaVia.getInstance().network;
            Log.d("D", "Sam Network Debug currentNetwork = " + currentNetwork);

            // The saved network choice is read from a separate settings file, not from the shared
            // preferences used below.
            UserSettings settings = new UserSettings(mContext, "optionpagesettings.txt");
            String refreshnetworkSetting = settings.readSetting("networkSaved");
            Log.d("D", "Sam Network Debug refreshnetworkSetting = " + refreshnetworkSetting);

            // No saved value (readSetting gives "") or the text "null" falls back to the live
            // network mode.
            if (refreshnetworkSetting.equals("") || refreshnetworkSetting.equals("null")) {
                Log.d("D", "Sam Network Debug no refreshnetworkSetting");
                labelConnectivity(currentNetwork);
            } else {
                Log.d("D", "Sam Network Debug refreshnetworkSetting = " + refreshnetworkSetting);
                // The saved text must be a decimal integer, because parseInt throws
                // NumberFormatException for anything else.
                labelConnectivity(Integer.parseInt(refreshnetworkSetting));
            }

            // Each of the three buttons runs the same three steps with its own mode number: it
            // updates the icons and labels, writes the singleton's network field, and calls
            // changeNetwork. The mobile button uses 0, edge uses 1 and wifi uses 2.
            mobileSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    labelConnectivity(0);
                    BrasaVia.getInstance().network = 0;
                    BrasaVia.getInstance().changeNetwork(0);
                }
            });

            edgeSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    labelConnectivity(1);
                    BrasaVia.getInstance().network = 1;
                    BrasaVia.getInstance().changeNetwork(1);
                }
            });

            wifiSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    labelConnectivity(2);
                    BrasaVia.getInstance().network = 2;
                    BrasaVia.getInstance().changeNetwork(2);
                }
            });

            // Show page after startup
            boolean isShowPageAfterStartupChecked = nmPrefs.getBoolean("askConnectivity", false);
            // The stored state is applied before the listener is attached, so restoring it does
            // not write the same value back.
            showPageAfterStartupCheckBox.setChecked(isShowPageAfterStartupChecked);

            // commit writes to the preferences synchronously on the UI thread; its boolean result
            // is not checked.
            showPageAfterStartupCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Log.d("D", "Sam Network Debug update isChecked = " + isChecked);
                    SharedPreferences.Editor editor = nmPrefs.edit();
                    editor.putBoolean("askConnectivity", isChecked);
                    editor.commit();
                }
            });

            showPageAfterStartupText.setText(mContext.getResources().getString(R.string.everytime));

            // Amount of editions saved
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mContext,
                    R.array.limit_array, android.R.layout.simple_spinner_item);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            numberEditionsToStoreSpinner.setAdapter(adapter);

            numberEditionsToStoreText.setText(mContext.getResources().getString(R.string.limitLabel));

            // The preference holds a spinner position, not the text of the entry. When nothing is
            // stored, the default of 2 selects the third entry of limit_array.
            int numberToStore = nmPrefs.getInt("limitToStore", 2);
            numberEditionsToStoreSpinner.setSelection(numberToStore);

            // The listener is attached after the stored position is selected, and it saves
            // whichever position the user then picks, replacing the earlier value.
            numberEditionsToStoreSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Log.d("D", "Sam Network Debug update limitToStore = " + position);
                    SharedPreferences.Editor editor = nmPrefs.edit();
                    editor.putInt("limitToStore", position);
                    editor.commit();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // The OK button has no data of its own to save, because each control already wrote its
            // value when it changed.
            optionPageOkButtonText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeOptionPageModeOffline();
                }
            });
        }
        return inflated;
    }

    /**
     * Decides whether a "local" link may be handled. A null URL, for example before any page has
     * loaded, counts as not local.
     */
    private static boolean isLocalPage(String currentUrl) {
        return currentUrl != null && currentUrl.startsWith("file://");
    }

    /**
     * Fills the widget fields from the Connectivity layout. It must run after inflated holds that
     * layout and before labelConnectivity or any listener setup, since both use these fields.
     */
    private void getOfflineViews() {
        networkTitle = (TextView) inflated.findViewById(R.id.networkTitle);
        wifiSetting = (ImageButton) inflated.findViewById(R.id.wifiSetting);
        edgeSetting = (ImageButton) inflated.findViewById(R.id.edgeSetting);
        mobileSetting = (ImageButton) inflated.findViewById(R.id.mobileSetting);
        currentModeTitle = (TextView) inflated.findViewById(R.id.currentModeTitle);
        currentModeDescription = (TextView) inflated.findViewById(R.id.currentModeDescription);
        showPageAfterStartupCheckBox = (CheckBox) inflated.findViewById(R.id.showPageAfterStartupCheckBox);
        showPageAfterStartupText = (TextView) inflated.findViewById(R.id.showPageAfterStartupText);
        numberEditionsToStoreSpinner = (Spinner) inflated.findViewById(R.id.numberEditionsToStoreSpinner);
        numberEditionsToStoreText = (TextView) inflated.findViewById(R.id.numberEditionsToStoreText);
        optionPageOkButtonText = (Button) inflated.findViewById(R.id.optionPageOkButtonText);
    }

    /**
     * Lights exactly one of the three buttons and dims the other two, then shows the matching
     * title and description. For example, 1 turns on the edge icon, turns off wifi and mobile, and
     * shows connection_1 with its description. Any value other than 0, 1 or 2 leaves every view as
     * it was.
     */
    private void labelConnectivity(int newConnectivity) {
        switch (newConnectivity) {
            case 0:
                mobileSetting.setBackgroundDrawable(mContext.getResources()
                        .getDrawable(R.drawable.mobile_on));
                wifiSetting.setBackgroundDrawable(mContext.getResources()
                        .getDrawable(R.drawable.wifi_off));
                edgeSetting.setBackgroundDrawable(mContext.getResources()
                        .getDrawable(R.drawable.edge_off));
                currentModeTitle.setText(mContext.getResources().getString(R.string.connection_0));
                currentModeDescription.setText(mContext.getResources().getString(R.string.connection_0_description));
                break;
            case 1:
                edgeSetting.setBackgroundDrawable(mContext.getResources()
                        .getDrawable(R.drawable.edge_on));
                wifiSetting.setBackgroundDrawable(mContext.getResources()
                        .getDrawable(R.drawable.wifi_off));
                mobileSetting.setBackgroundDrawable(mContext.getResources()
                        .getDrawable(R.drawable.mobile_off));
                currentModeTitle.setText(mContext.getResources().getString(R.string.connection_1));
                currentModeDescription.setText(mContext.getResources().getString(R.string.connection_1_description));
                break;
            case 2:
                wifiSetting.setBackgroundDrawable(mContext.getResources()
                        .getDrawable(R.drawable.wifi_on));
                edgeSetting.setBackgroundDrawable(mContext.getResources()
                        .getDrawable(R.drawable.edge_off));
                mobileSetting.setBackgroundDrawable(mContext.getResources()
                        .getDrawable(R.drawable.mobile_off));
                currentModeTitle.setText(mContext.getResources().getString(R.string.connection_2));
                currentModeDescription.setText(mContext.getResources().getString(R.string.connection_2_description));
                break;
        }
    }

    /**
     * Public, so it can be called from outside the fragment. It posts the close to the UI thread
     * and raises resizeFragments before asking BrasaVia to resize with "close".
     */
    public void closeOptionPageModeOffline() {
        BrasaVia.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                BrasaVia.getInstance().resizeFragments = true;
                BrasaVia.getInstance().resizeFragments("close", false);
            }
        });
    }
}
