/*
 * Builds a picker screen with a section list of three rows (weather overlay, products, settings)
 * and a content area that shows either a product list or a settings panel. The two panes are
 * stacked in one RelativeLayout and swapped by visibility. Current choices are read from the
 * shared MapModel singleton, which is loaded from its config before any view is filled, and every
 * user change is written straight back to it. The open section index decides which list
 * addProducts fills and which row highlightRowAt colours. The radar/forecast segmented control
 * chooses which product list and which MapModel setter the primary section uses.
 */
package com.brasavia.android.ModuleClasses.BaronWeather;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.Engine;
import com.bradanor.velocityweather.Map.AnimationLayer;
import com.google.android.gms.maps.GoogleMap;
import com.brasavia.android.ModuleClasses.BaronWeather.Utilities.SegmentedGroup;
import com.telsavio.gridview.app.R;

import java.util.ArrayList;
import java.util.List;

public class ProductPicker extends Activity {

    /**
     * Row position of the open section, matching a SectionType code; it starts at 0, so the
     * weather overlay section is open on entry.
     */
    private int selectedProductType = 0;
    /**
     * Section whose list fills the product pane; saveSelectedProduct uses it to choose which
     * MapModel setter receives a click.
     */
    private SectionType selectedSectionType = SectionType.PRIMARY;

    private RelativeLayout relativeLayout;
    private ListView productTypes;
    private ListView products;
    private SegmentedGroup segmentedGroup;
    private RadioButton radar;
    private RadioButton forecast;

    private ScrollView settings;
    private RadioGroup measurementSystem;
    private RadioButton measurementImperial;
    private RadioButton measurementMetric;
    private RadioGroup mapSettings;
    private RadioButton mapBasic;
    private RadioButton mapSatellite;
    private RadioButton mapTerrane;
    private RadioButton mapHybrid;
    private SeekBar opacityBar;
    private TextView opacityValue;
    private TextView version;
    private TextView build;

    /**
     * Shared model fetched in onCreate; each product and setting choice is written through it with
     * this activity as context.
     */
    private MapModel mapModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.baron_activity_product_picker);

        mapModel = MapModel.getInstance();
        // The config is loaded before the lists below are built, since the product lists and
        // current selections are read from the model.
        mapModel.loadConfigFile(this);

        relativeLayout = (RelativeLayout) findViewById(R.id.productPicker_RelativeLayout);
        productTypes = (ListView) findViewById(R.id.productPicker_ListView_productTypes);
        // The product list is created in code rather than found in the layout; single-choice mode
        // lets the click handler read the clicked row back through getCheckedItemPosition.
        products = new ListView(this);
        products.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        segmentedGroup = (SegmentedGroup) findViewById(R.id.productPicker_segmented_group);
        radar = (RadioButton) findViewById(R.id.productPicker_segmented_Button_Radar);
        forecast = (RadioButton) findViewById(R.id.productPicker_segmented_Button_Forecast);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The settings layout is inflated without a parent, and only its ScrollView is kept and
        // attached to the same RelativeLayout.
        settings = (ScrollView) layoutInflater.inflate(R.layout.baron_productpicker_settings, null).findViewById(R.id.productPicker_settings_ScrollView);
        settings.setVisibility(View.INVISIBLE);
        // Both panes fill the whole layout and overlap; products is added last so it draws on top,
        // and the section click handler switches between them by visibility.
        relativeLayout.addView(settings, layoutParams);
        relativeLayout.addView(products, layoutParams);

        measurementSystem = settings.findViewById(R.id.productPicker_settings_RadioGroup_Measurement);
        measurementImperial = (RadioButton) settings.findViewById(R.id.productPicker_settings_RadionButton_Imperial);
        measurementMetric = (RadioButton) settings.findViewById(R.id.productPicker_settings_RadionButton_Metric);
        mapSettings = settings.findViewById(R.id.productPicker_settings_RadioGroup_MapSettings);
        mapBasic = (RadioButton) settings.findViewById(R.id.productPicker_settings_RadionButton_Basic);
        mapSatellite = (RadioButton) settings.findViewById(R.id.productPicker_settings_RadionButton_Satellite);
        mapTerrane = (RadioButton) settings.findViewById(R.id.productPicker_settings_RadionButton_Terrane);
        mapHybrid = (RadioButton) settings.findViewById(R.id.productPicker_settings_RadionButton_Hybrid);
        opacityBar = settings.findViewById(R.id.productPicker_settings_SeekBar_transparency);
        opacityValue = settings.findViewById(R.id.productPicker_settings_TextView_transparent_value);
        version = settings.findViewById(R.id.productPicker_settings_TextView_version_value);
        build = settings.findViewById(R.id.productPicker_settings_TextView_build_value);

        List<String> list = new ArrayList<>();


        // Section titles are built in index order, so each row position equals the matching
        // SectionType code.
        for (int i = 0; i < getProductTypesCount(); i++) {
            list.add(getProductTypeTitle(i));
        }

        addProductTypes(list);

        // Preselects the segment and list that match the model's layer type; for any other layer
        // type neither is set and the product pane stays empty.
        if(mapModel.weatherLayerType == AnimationLayer.AnimationLayerType.RADAR){

            segmentedGroup.check(radar.getId());
            addProducts(mapModel.primaryProducts);

        }else if(mapModel.weatherLayerType == AnimationLayer.AnimationLayerType.FORECAST){

            segmentedGroup.check(forecast.getId());
            addProducts(mapModel.forecastProducts);

        }

        products.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In single-choice mode a click checks that row, so the checked position is the
                // clicked one; -1 means nothing is checked and nothing is saved.
                if (products.getCheckedItemPosition() != -1) {
                    saveSelectedProduct(products.getCheckedItemPosition());
                }
            }
        });

        // Switching the segment only swaps the visible list; nothing is saved until a product row
        // is clicked.
        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                RadioButton radioButton = (RadioButton) group.findViewById(checkedId);

                if (radioButton.equals(radar)) {

                    addProducts(mapModel.primaryProducts);

                } else if (radioButton.equals(forecast)) {

                    addProducts(mapModel.forecastProducts);

                }
            }
        });


        // Row views exist only after the first layout pass, so the initial highlight of row 0
        // waits for a global layout, and the listener removes itself so it runs once.
        ViewTreeObserver vto = productTypes.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                highlightRowAt(0);
                ViewTreeObserver obs = productTypes.getViewTreeObserver();
                obs.removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Fills the section list and attaches its scroll and click handlers; the product adapter is
     * cleared first so no old product rows remain.
     */
    private void addProductTypes(List<String> list) {
        products.setAdapter(null);
        ArrayAdapter<String> productList = new ArrayAdapter<>(this, R.layout.baron_productpicker_type_layout, list);
        productTypes.setAdapter(productList);
        productTypes.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // The open row is on screen when its position lies from firstVisibleItem to
                // firstVisibleItem + visibleItemCount - 1; e.g. first 1 and count 2 give rows 1
                // and 2, so open row 2 maps to child index 1. Otherwise -1 clears every highlight.
                if (selectedProductType >= firstVisibleItem && selectedProductType <= (firstVisibleItem + visibleItemCount - 1)) {
                    highlightRowAt(selectedProductType - firstVisibleItem);
                } else {
                    highlightRowAt(-1);
                }

            }
        });

        productTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicking the section that is already open does nothing, so lists are not rebuilt
                // and settings are not reloaded.
                if (position != selectedProductType) {
                    // The primary section shows the segmented control and re-syncs segment and
                    // list with the model's layer type, the same way onCreate does.
                    if (position == SectionType.PRIMARY.getCode()) {
                        segmentedGroup.setVisibility(View.VISIBLE);
                        settings.setVisibility(View.INVISIBLE);
                        products.setVisibility(View.VISIBLE);

                        if(mapModel.weatherLayerType == AnimationLayer.AnimationLayerType.RADAR){

                            segmentedGroup.check(radar.getId());
                            addProducts(mapModel.primaryProducts);

                        }else if(mapModel.weatherLayerType == AnimationLayer.AnimationLayerType.FORECAST){

                            segmentedGroup.check(forecast.getId());
                            addProducts(mapModel.forecastProducts);

                        }
                        selectedSectionType = SectionType.PRIMARY;
                    } else if (position == SectionType.SECONDARY.getCode()) {
                        // The secondary and settings sections remove the segmented control from
                        // the layout with GONE rather than just hiding it.
                        segmentedGroup.setVisibility(View.GONE);
                        settings.setVisibility(View.INVISIBLE);
                        products.setVisibility(View.VISIBLE);
                        addProducts(mapModel.secondaryProducts);
                        selectedSectionType = SectionType.SECONDARY;
                    } else if (position == SectionType.SETTINGS.getCode()) {
                        segmentedGroup.setVisibility(View.GONE);
                        settings.setVisibility(View.VISIBLE);
                        products.setVisibility(View.INVISIBLE);
                        // Settings are refreshed from the model each time this section is opened.
                        addSettings();
                        selectedSectionType = SectionType.SETTINGS;
                    }
                    // Stored after the branches so the scroll handler and later clicks compare
                    // against the newly opened section.
                    selectedProductType = position;

                    // highlightRowAt takes an index among visible children, so the adapter
                    // position is shifted by the first visible position.
                    highlightRowAt(position - productTypes.getFirstVisiblePosition());
                }
            }
        });
    }

    /**
     * Paints every visible child white, then paints the child at index, counted from the first
     * visible row, light grey; -1, or an index with no child, leaves all rows white. Row views are
     * reused while scrolling, which is why the scroll handler calls this again as rows move.
     */
    private void highlightRowAt(int index) {

        int first = productTypes.getFirstVisiblePosition();
        int last = productTypes.getLastVisiblePosition();

        for (int i = 0; i <= last - first; i++) {
            View child = productTypes.getChildAt(i);
            if (child != null) {
                child.setBackgroundColor(Color.WHITE);
            }


        }

        if (index >= 0 && productTypes.getChildAt(index) != null) {

            productTypes.getChildAt(index).setBackgroundColor(Color.LTGRAY);
        }
    }

    /**
     * Replaces the product rows with the display names of the given configs, then checks each row
     * whose code equals the model's selected primary or selected secondary product code. In
     * single-choice mode each setItemChecked clears the previous check, so the last match in list
     * order stays checked.
     */
    private void addProducts(List<MapModel.MapModelProductConfig> list) {
        products.setAdapter(null);

        List<String> productsStringList = new ArrayList<>(list.size());
        for (MapModel.MapModelProductConfig mapProductConfig : list) {
            productsStringList.add(mapProductConfig.displayName);
        }

        ArrayAdapter<String> productList = new ArrayAdapter<>(this, R.layout.baron_productpicker_product_layout, productsStringList);
        products.setAdapter(productList);

        for (int i = 0; i < list.size(); i++) {

            if(TextUtils.equals(list.get(i).code, mapModel.selectedPrimaryProduct.code) || TextUtils.equals(list.get(i).code, mapModel.selectedSecondaryProduct.code)){
                products.setItemChecked(i, true);
            }
        }
    }

    /**
     * Fills the settings panel from the package info and the model, then attaches listeners that
     * write changes back. It runs each time the settings section opens, so views show current
     * model values and the listeners are set again.
     */
    private void addSettings() {
        try {
            version.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            build.setText(Integer.toString(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode));
        }catch (PackageManager.NameNotFoundException e){
            Log.e("addSettings", e.getMessage());
        }

        opacityValue.setText(Integer.toString(mapModel.selectedOpacity));
        opacityBar.setProgress(mapModel.selectedOpacity);
        // The label follows every progress change, but the model is written only once, when the
        // user lifts the finger.
        opacityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                opacityValue.setText(Integer.toString(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mapModel.setSelectedTransparency(ProductPicker.this, seekBar.getProgress());
            }
        });

        // Code 0 shows metric, 1 shows imperial, and any other code also shows imperial. The
        // button is checked before the listener below is attached, so on the first call this sync
        // does not write the value back.
        switch (mapModel.getSelectedMeasurementSystem()) {
            case 0:
                measurementSystem.check(measurementMetric.getId());
                break;
            case 1:
                measurementSystem.check(measurementImperial.getId());
                break;
            default:
                measurementSystem.check(measurementImperial.getId());
                break;

        }

        // Writes the Engine measurement system code matching the checked button.
        measurementSystem.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = (RadioButton) group.findViewById(checkedId);

                if (radioButton.equals(measurementImperial)) {
                    mapModel.setSelectedMeasurementSystem(ProductPicker.this, Engine.MeasurementSystem.IMPERIAL.getCode());

                } else if (radioButton.equals(measurementMetric)) {

                    mapModel.setSelectedMeasurementSystem(ProductPicker.this, Engine.MeasurementSystem.METRIC.getCode());
                           }
            }
        });

        // Any map type outside the four known constants falls back to the basic button.
        switch (mapModel.selectedMapType) {
            case GoogleMap.MAP_TYPE_NORMAL:
                mapSettings.check(mapBasic.getId());
                break;
            case GoogleMap.MAP_TYPE_SATELLITE:
                mapSettings.check(mapSatellite.getId());
                break;
            case GoogleMap.MAP_TYPE_TERRAIN:
                mapSettings.check(mapTerrane.getId());
                break;
            case GoogleMap.MAP_TYPE_HYBRID:
                mapSettings.check(mapHybrid.getId());
                break;
            default:
                mapSettings.check(mapBasic.getId());
                break;
        }

        // Each button stores its matching GoogleMap map type constant in the model.
        mapSettings.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                if (radioButton.equals(mapBasic)) {

                    mapModel.setSelectedMapType(ProductPicker.this, GoogleMap.MAP_TYPE_NORMAL);

                } else if (radioButton.equals(mapSatellite)) {

                    mapModel.setSelectedMapType(ProductPicker.this, GoogleMap.MAP_TYPE_SATELLITE);

                } else if (radioButton.equals(mapTerrane)) {

                    mapModel.setSelectedMapType(ProductPicker.this, GoogleMap.MAP_TYPE_TERRAIN);

                } else if (radioButton.equals(mapHybrid)) {

                    mapModel.setSelectedMapType(ProductPicker.this, GoogleMap.MAP_TYPE_HYBRID);
                }
            }
        });
    }

    /**
     * Routes a clicked product index to the model. In the primary section the checked segment
     * selects the primary or forecast setter, and in the secondary section the secondary setter is
     * used. In settings nothing is saved. The index refers to the list addProducts last filled for
     * that section and segment.
     */
    private void saveSelectedProduct(int selectedProductIndex) {

        if (selectedSectionType == SectionType.PRIMARY) {
            RadioButton radioButton = (RadioButton) segmentedGroup.findViewById(segmentedGroup.getCheckedRadioButtonId());

            if(radar.equals(radioButton)){

                mapModel.setSelectedPrimaryProduct(this, selectedProductIndex);

            }else if(forecast.equals(radioButton)){

               mapModel.setSelectedForecastProduct(this, selectedProductIndex);

            }
         } else if (selectedSectionType == SectionType.SECONDARY) {
          mapModel.setSelectedSecondaryProduct(this, selectedProductIndex);
         }
    }

    /**
     * Section identifiers whose codes are compared directly with row positions in the section
     * list.
     */
    public enum SectionType {
        UNDEFINED(-1),
        PRIMARY(0),
        SECONDARY(1),
        SETTINGS(2);

        private int code;

        SectionType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Returns the row title for a section position, or null for any position outside 0 to 2;
     * onCreate only asks for positions below getProductTypesCount.
     */
    private String getProductTypeTitle(int position) {

        if (position == SectionType.PRIMARY.getCode()) {
            return "Weather overlay";
        } else if (position == SectionType.SECONDARY.getCode()) {
            return "Products";
        } else if (position == SectionType.SETTINGS.getCode()) {
            return "Settings";
        } else {
            return null;
        }
    }

    /**
     * Bounds the loop that builds the section rows, so it must match the titles in
     * getProductTypeTitle and the SectionType codes.
     */
    private int getProductTypesCount() {
        return 3;
    }
}
