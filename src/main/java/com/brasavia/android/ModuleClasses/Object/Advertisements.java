/*
 * Holds one advertisement's configuration as plain string fields, each with a getter and setter,
 * plus a rule map, a timer flag and a list of type labels. Values are stored exactly as given;
 * nothing here parses numbers or flags, or checks them against each other. The JSON endpoint URL
 * is static, so setting it through any instance changes it for every instance, while the rest of
 * the state belongs to each object. Rules reach the map through adRule, which drops blank values.
 */
package com.brasavia.android.ModuleClasses.Object;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class Advertisements {
    // Advertisement config json string for testing
    public final static String testJSONURL = "http://test-server.example/test/adtest.json";
    /**
     * Static and shared by every instance; it stays null until setAdvertisment_JSON_url is called
     * on any object.
     */
    public static String advertisment_JSON_url;
    /**
     * Inline sample in the notice-config shape: a result object keyed by "noticeconfig.cfg"
     * holding a "config_6" entry whose keys mirror the fields declared below, with flags written
     * as "0" or "1" text and unset values as empty strings.
     */
    public static String testJson = "{\"result\":{\"noticeconfig.cfg\":{\"config_6\":{\"is_deleted\":\"0\",\"name\":\"Notice #6\",\"type\":\"between_pages\",\"width\":\"\",\"height\":\"\",\"align\":\"\",\"is_remove_after_x_seconds\":\"0\",\"remove_after_x_seconds\":\"\",\"is_show_button_after_x_seconds\":\"0\",\"show_button_after_x_seconds\":\"\",\"time_to_show_first\":\"0\",\"time_to_show_after_first\":\"\",\"show_after_page\":\"\",\"show_after_section\":\"\",\"show_after_x_articles\":\"\",\"order\":\"1\",\"is_device_phonePortrait_Apple\":\"1\",\"is_device_tabletPortrait_Android\":\"1\",\"is_device_phoneLandscape_Html5\":\"0\",\"is_device_tabletPortrait_Apple\":\"1\",\"is_device_phoneLandscape_Android\":\"1\",\"is_device_tabletLandscape_Html5\":\"0\",\"is_device_phonePortrait_Html5\":\"0\",\"is_device_phoneLandscape_Apple\":\"1\",\"is_device_tabletLandscape_Android\":\"1\",\"is_device_phonePortrait_Android\":\"1\",\"is_device_tabletPortrait_Html5\":\"0\",\"is_device_tabletLandscape_Apple\":\"1\",\"is_device_pc_Html5\":\"0\",\"is_device_pc_Classic\":\"0\",\"last_modified\":\"1455028450\",\"bgcolor\":\"\",\"unit_id\":\"\",\"is_ipad\":\"1\",\"is_iphone\":\"1\",\"is_android\":\"1\",\"is_html5\":\"0\",\"is_classic\":\"0\"},\"success\":1}";
    /**
     * Has no default and stays null until setAdUnitId is called; testAdUnitId holds the fixed
     * alternative.
     */
    public String adUnitId;
    public String adHTML;
    /**
     * Every config value is a String, so numbers such as remove_after_x_seconds and flags such as
     * is_deleted stay text; a caller that compares or computes must parse them and handle empty
     * strings, as the sample leaves several blank.
     */
    public String config_name, is_deleted, name, type, width, height, align, is_remove_after_x_seconds, remove_after_x_seconds,
            is_show_button_after_x_seconds, show_button_after_x_seconds, time_to_show_first, time_to_show_after_first,
            show_after_page, show_after_section, show_after_x_articles, order, is_device_tabletPortrait_Android,
            is_device_tabletLandscape_Android, is_device_phonePortrait_Android, is_device_phoneLandscape_Android,
            last_modified, bgcolor, is_android, position, is_smart_ad, custom_targeting, ad_url;
    /**
     * Filled through adRule; a repeated rule name replaces the earlier value, since a HashMap
     * keeps one value per key.
     */
    public Map<String, String> adRules = new HashMap<>();
    /**
     * Plain flag with no timer behind it here; it only records what setTimerStarted last stored,
     * and starts false.
     */
    public boolean timerStarted = false;
    /**
     * An instance field, unlike the static test URL, so each object carries its own value and it
     * can be reassigned through the public field.
     */
    public String testAdUnitId = "/6499/example/interstitial"; // Test ad id
    /**
     * Mutable list of type labels, created per instance; the getter hands out this same list and
     * the setter swaps the reference without copying, so outside edits change what this object
     * reports.
     */
    public ArrayList<String> advertisementTypes = new ArrayList<String>(Arrays.asList("Normal", "StartUp Only", "Force always", "Skyscraper",
            "In-Story Top", "In-Story Middle", "In-Story Bottom", "Live-News Graphic Top",
            "Live-News Graphic Bottom", "Live-News Article Top", "Live-News Article Bottom", "Live-News Article In-Story",
            "Between Pages", "Login Extras", "Disable"));

    public boolean isTimerStarted() {
        return timerStarted;
    }

    public void setTimerStarted(boolean started) {
        this.timerStarted = started;
    }

    /**
     * Instance accessor for a static constant; every object returns the same value.
     */
    public String getTestJSONURL() {
        return testJSONURL;
    }

    public String getAdvertisment_JSON_url() {
        return advertisment_JSON_url;
    }

    /**
     * Writes the static field, so the URL changes for all instances, not only this one.
     */
    public void setAdvertisment_JSON_url(String advertisment_JSON_url) {
        Advertisements.advertisment_JSON_url = advertisment_JSON_url;
    }

    public String getConfig_name() {
        return config_name;
    }

    public void setConfig_name(String config_name) {
        this.config_name = config_name;
    }

    public String getIs_deleted() {
        return is_deleted;
    }

    public void setIs_deleted(String is_deleted) {
        this.is_deleted = is_deleted;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getAlign() {
        return align;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public String getIs_remove_after_x_seconds() {
        return is_remove_after_x_seconds;
    }

    public void setIs_remove_after_x_seconds(String is_remove_after_x_seconds) {
        this.is_remove_after_x_seconds = is_remove_after_x_seconds;
    }

    public String getRemove_after_x_seconds() {
        return remove_after_x_seconds;
    }

    public void setRemove_after_x_seconds(String remove_after_x_seconds) {
        this.remove_after_x_seconds = remove_after_x_seconds;
    }

    public String getIs_show_button_after_x_seconds() {
        return is_show_button_after_x_seconds;
    }

    public void setIs_show_button_after_x_seconds(String is_show_button_after_x_seconds) {
        this.is_show_button_after_x_seconds = is_show_button_after_x_seconds;
    }

    public String getShow_button_after_x_seconds() {
        return show_button_after_x_seconds;
    }

    public void setShow_button_after_x_seconds(String show_button_after_x_seconds) {
        this.show_button_after_x_seconds = show_button_after_x_seconds;
    }

    public String getTime_to_show_first() {
        return time_to_show_first;
    }

    public void setTime_to_show_first(String time_to_show_first) {
        this.time_to_show_first = time_to_show_first;
    }

    public String getTime_to_show_after_first() {
        return time_to_show_after_first;
    }

    public void setTime_to_show_after_first(String time_to_show_after_first) {
        this.time_to_show_after_first = time_to_show_after_first;
    }

    public String getShow_after_page() {
        return show_after_page;
    }

    public void setShow_after_page(String show_after_page) {
        this.show_after_page = show_after_page;
    }

    public String getShow_after_section() {
        return show_after_section;
    }

    public void setShow_after_section(String show_after_section) {
        this.show_after_section = show_after_section;
    }

    public String getShow_after_x_articles() {
        return show_after_x_articles;
    }

    public void setShow_after_x_articles(String show_after_x_articles) {
        this.show_after_x_articles = show_after_x_articles;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    /**
     * Device flags are stored as given; only the four Android orientations have fields here,
     * although the sample also carries keys for other platforms.
     */
    public String getIs_device_tabletPortrait_Android() {
        return is_device_tabletPortrait_Android;
    }

    public void setIs_device_tabletPortrait_Android(String is_device_tabletPortrait_Android) {
        this.is_device_tabletPortrait_Android = is_device_tabletPortrait_Android;
    }

    public String getIs_device_tabletLandscape_Android() {
        return is_device_tabletLandscape_Android;
    }

    public void setIs_device_tabletLandscape_Android(String is_device_tabletLandscape_Android) {
        this.is_device_tabletLandscape_Android = is_device_tabletLandscape_Android;
    }

    public String getIs_device_phonePortrait_Android() {
        return is_device_phonePortrait_Android;
    }

    public void setIs_device_phonePortrait_Android(String is_device_phonePortrait_Android) {
        this.is_device_phonePortrait_Android = is_device_phonePortrait_Android;
    }

    public String getIs_device_phoneLandscape_Android() {
        return is_device_phoneLandscape_Android;
    }

    public void setIs_device_phoneLandscape_Android(String is_device_phoneLandscape_Android) {
        this.is_device_phoneLandscape_Android = is_device_phoneLandscape_Android;
    }

    /**
     * Kept as text; in the sample it is a digit string, and turning it into a number is left to
     * the caller.
     */
    public String getLast_modified() {
        return last_modified;
    }

    public void setLast_modified(String last_modified) {
        this.last_modified = last_modified;
    }

    public String getBgcolor() {
        return bgcolor;
    }

    public void setBgcolor(String bgcolor) {
        this.bgcolor = bgcolor;
    }

    public String getIs_android() {
        return is_android;
    }

    public void setIs_android(String is_android) {
        this.is_android = is_android;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * There is no setter for the test id; it changes only by assigning the public field.
     */
    public String getTestAdUnitId() {
        return testAdUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdHTML() {
        return adHTML;
    }

    public void setAdHTML(String adHTML) {
        this.adHTML = adHTML;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getIs_smart_ad() {
        return is_smart_ad;
    }

    public void setIs_smart_ad(String is_smart_ad) {
        this.is_smart_ad = is_smart_ad;
    }

    public String getCustom_targeting() {
        return custom_targeting;
    }

    public void setCustom_targeting(String custom_targeting) {
        this.custom_targeting = custom_targeting;
    }

    public ArrayList<String> getAdvertisementTypes() {
        return advertisementTypes;
    }

    public void setAdvertisementTypes(ArrayList<String> advertisementTypes) {
        this.advertisementTypes = advertisementTypes;
    }

    /**
     * Stores ruleName with ruleValue only when the value has a non-whitespace character: null, ""
     * and "   " are all skipped, while "1" is stored. isNotBlank already rejects empty values, so
     * the isNotEmpty check does not change the outcome. ruleName itself is not checked and may be
     * null, which HashMap accepts as a key.
     */
    public void adRule(String ruleName, String ruleValue) {
        if (StringUtils.isNotBlank(ruleValue) && StringUtils.isNotEmpty(ruleValue)) {
            adRules.put(ruleName, ruleValue);
        }
    }

    /**
     * Returns the live map as a raw Map, not a copy, so callers see later adRule calls and can
     * edit the rules directly; reading values needs a cast to String.
     */
    public Map getAdRules() {
        return adRules;
    }

    public String getAd_url() {
        return ad_url;
    }

    public void setAd_url(String ad_url) {
        this.ad_url = ad_url;
    }
}
