/*
 * Holds one rule for an ad (the ad's name, the rule's name and the rule's value) as plain strings
 * with getters and setters; the constructor and setters store values without any check, so each
 * may be null or empty.
 */
package com.brasavia.android.ModuleClasses.Object;

public class AdvertisementActiveRule {
    String mAdName;
    String mRuleName;
    String mRuleValue;

    public AdvertisementActiveRule(String adName, String ruleName, String ruleValue){
        this.mAdName = adName;
        this.mRuleName = ruleName;
        this.mRuleValue = ruleValue;
    }

    public String getmAdName() {
        return mAdName;
    }

    public void setmAdName(String mAdName) {
        this.mAdName = mAdName;
    }

    public String getmRuleName() {

        return mRuleName;
    }

    public void setmRuleName(String mRuleName) {
        this.mRuleName = mRuleName;
    }

    public String getmRuleValue() {
        return mRuleValue;
    }

    public void setmRuleValue(String mRuleValue) {
        this.mRuleValue = mRuleValue;
    }
}
