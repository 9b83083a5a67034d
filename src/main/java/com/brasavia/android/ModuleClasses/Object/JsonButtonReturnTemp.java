/*
 * Holds five JSON documents as Java string literals, each describing a header or a button bar. Two
 * describe a header with a logo, rule lines, a page-info block and right-hand buttons, one for
 * tablet and one for phone. One describes a tablet header with buttons on both sides. The last two
 * describe flat phone button bars. Every button entry has the same shape: a label, a function
 * name, three icon URL slots, width, height and a padding string. Each button group states its
 * count next to its array. The class has no methods, so code elsewhere reads the static fields
 * directly. Numbers, colors and flags are all stored as JSON strings rather than JSON numbers, so
 * any reader has to convert them itself.
 */
package com.brasavia.android.ModuleClasses.Object;

/**
 * The documents share one small grammar. Padding is four comma-separated integers, as in
 * "0,0,0,0". Width, height and size are integer text. Font is a comma-separated pair such as
 * "serif,italic". The "function" value is plain text that carries no behavior inside this class.
 * Each string is built by joining literals that contain only spaces for indentation and no line
 * breaks. The result is therefore one long line, and the extra spaces fall between JSON tokens, so
 * they do not change what a JSON parser produces.
 */
public class JsonButtonReturnTemp {
    /**
     * Tablet header with a page-info block on the left, all under the single key
     * "headerButtonTablet". The headerTop entry holds a logo image URL with function "openIndex"
     * and left alignment. The hrTop and hrBottom entries leave color, height and percentWidth
     * empty. The closeButton entry is a 30 by 30 icon aligned right. The leftSectionPageInfo entry
     * has enabled "1", a black color, size "20", font "serif,italic" and direction "leftToRight".
     * The rightSectionButton entry lists four 35 by 35 buttons in this order: TextToSpeech, Share,
     * Graphic, Close. Its numberOfButtons is "4", matching the array length. Nothing in the JSON
     * links the two, so adding a fifth button means also changing that count to "5" by hand.
     */
    public static String jsonTabletLeftPageSection ="{" +
            "    \"headerButtonTablet\": {" +
            "        \"headerTop\": {" +
            "            \"url\": \"http://media.example/images/footer-logo@2x.png\"," +
            "            \"function\": \"openIndex\"," +
            "            \"padding\": \"0,0,0,0\"," +
            "            \"alignment\": \"left\"" +
            "        }," +
            "        \"hrTop\": {" +
            "            \"color\": \"\"," +
            "            \"height\": \"\"," +
            "            \"percentWidth\": \"\"" +
            "        }," +
            "        \"hrBottom\": {" +
            "            \"color\": \"\"," +
            "            \"height\": \"\"," +
            "            \"percentWidth\": \"\"" +
            "        }," +
            "        \"closeButton\": {" +
            "            \"text\": \"Close\"," +
            "            \"iconUrl\": \"http://test.example/icons/iosShareMode.png\"," +
            "            \"function\": \"option\"," +
            "            \"padding\": \"0,0,0,0\"," +
            "            \"width\": \"30\"," +
            "            \"height\": \"30\"," +
            "            \"alignment\": \"right\"" +
            "        }," +
            "        \"leftSectionPageInfo\": {" +
            "            \"enabled\": \"1\"," +
            "            \"topLine\": \"\"," +
            "            \"bottomLine\": \"\"," +
            "            \"color\": \"#000000\"," +
            "            \"hoverText\": \"Example hover text\"," +
            "            \"deviceEnabled\": \"all\"," +
            "            \"size\": \"20\"," +
            "            \"font\": \"serif,italic\"," +
            "            \"direction\": \"leftToRight\"," +
            "            \"padding\": \"0,0,0,0\"," +
            "            \"alignment\": \"left\"" +
            "        }," +
            "        \"rightSectionButton\": {" +
            "            \"numberOfButtons\": \"4\"," +
            "            \"rightButtons\": [" +
            "                {" +
            "                    \"text\": \"TextToSpeech\"," +
            "                    \"iconUrlOn\": \"\"," +
            "                    \"iconUrlOff\": \"\"," +
            "                    \"iconUrlSpecial\": \"\"," +
            "                    \"width\": \"35\"," +
            "                    \"height\": \"35\"," +
            "                    \"padding\": \"0,0,0,0\"," +
            "                    \"function\": \"toggleTextToSpeech\"" +
            "                }," +
            "                {" +
            "                    \"text\": \"Share\"," +
            "                    \"iconUrlOn\": \"\"," +
            "                    \"iconUrlOff\": \"\"," +
            "                    \"iconUrlSpecial\": \"\"," +
            "                    \"width\": \"35\"," +
            "                    \"height\": \"35\"," +
            "                    \"padding\": \"0,0,0,0\"," +
            "                    \"function\": \"share\"" +
            "                }," +
            "                {" +
            "                    \"text\": \"Graphic\"," +
            "                    \"iconUrlOn\": \"\"," +
            "                    \"iconUrlOff\": \"\"," +
            "                    \"iconUrlSpecial\": \"\"," +
            "                    \"width\": \"35\"," +
            "                    \"height\": \"35\"," +
            "                    \"padding\": \"0,0,0,0\"," +
            "                    \"function\": \"toggleGraphic\"" +
            "                }," +
            "                {" +
            "                    \"text\": \"Close\"," +
            "                    \"iconUrlOn\": \"\"," +
            "                    \"iconUrlOff\": \"\"," +
            "                    \"iconUrlSpecial\": \"\"," +
            "                    \"width\": \"35\"," +
            "                    \"height\": \"35\"," +
            "                    \"padding\": \"0,0,0,0\"," +
            "                    \"function\": \"closeArticle\"" +
            "            }" +
            "            ]" +
            "        }" +
            "    }" +
            "}";

    /**
     * Phone counterpart of jsonTabletLeftPageSection, and it keeps the same top-level key
     * "headerButtonTablet". Code that looks up that key finds the same structure in either string.
     * It differs from the tablet version in several places. The headerTop URL is empty. There is
     * no closeButton object. The page-info block uses direction "topToBottom" and alignment
     * "center" instead of "leftToRight" and "left". Only three right-hand buttons remain:
     * TextToSpeech, Graphic and Close, with Share dropped and numberOfButtons set to "3" to match.
     * Here each indentation run is a separate literal joined with "+", but the joined text is
     * equivalent to the tablet string's style.
     */
    public static String jsonPhoneLeftPageSection ="{" +
            "    "+"\"headerButtonTablet\": {" +
            "        "+"\"headerTop\": {" +
            "            "+"\"url\": \"\"," +
            "            "+"\"function\": \"openIndex\"," +
            "            "+"\"padding\": \"0,0,0,0\"," +
            "            "+"\"alignment\": \"left\"" +
            "        "+"}," +
            "        "+"\"hrTop\": {" +
            "            "+"\"color\": \"\"," +
            "            "+"\"height\": \"\"," +
            "            "+"\"percentWidth\": \"\"" +
            "        "+"}," +
            "        "+"\"hrBottom\": {" +
            "            "+"\"color\": \"\"," +
            "            "+"\"height\": \"\"," +
            "            "+"\"percentWidth\": \"\"" +
            "        "+"}," +
            "        "+"\"leftSectionPageInfo\": {" +
            "            "+"\"enabled\": \"1\"," +
            "            "+"\"topLine\": \"\"," +
            "            "+"\"bottomLine\": \"\"," +
            "            "+"\"color\": \"#000000\"," +
            "            "+"\"hoverText\": \"Example hover text\"," +
            "            "+"\"deviceEnabled\": \"all\"," +
            "            "+"\"size\": \"20\"," +
            "            "+"\"font\": \"serif,italic\"," +
            "            "+"\"direction\": \"topToBottom\"," +
            "            "+"\"padding\": \"0,0,0,0\"," +
            "            "+"\"alignment\": \"center\"" +
            "        "+"}," +
            "        "+"\"rightSectionButton\": {" +
            "            "+"\"numberOfButtons\": \"3\"," +
            "            "+"\"rightButtons\": [" +
            "                "+"{" +
            "                    "+"\"text\": \"TextToSpeech\"," +
            "                    "+"\"iconUrlOn\": \"\"," +
            "                    "+"\"iconUrlOff\": \"\"," +
            "                    "+"\"iconUrlSpecial\": \"\"," +
            "                    "+"\"width\": \"35\"," +
            "                    "+"\"height\": \"35\"," +
            "                    "+"\"padding\": \"0,0,0,0\"," +
            "                    "+"\"function\": \"toggleTextToSpeech\"" +
            "                "+"}," +
            "                "+"{" +
            "                    "+"\"text\": \"Graphic\"," +
            "                    "+"\"iconUrlOn\": \"\"," +
            "                    "+"\"iconUrlOff\": \"\"," +
            "                    "+"\"iconUrlSpecial\": \"\"," +
            "                    "+"\"width\": \"35\"," +
            "                    "+"\"height\": \"35\"," +
            "                    "+"\"padding\": \"0,0,0,0\"," +
            "                    "+"\"function\": \"toggleGraphic\"" +
            "                "+"}," +
            "                "+"{" +
            "                    "+"\"text\": \"Close\"," +
            "                    "+"\"iconUrlOn\": \"\"," +
            "                    "+"\"iconUrlOff\": \"\"," +
            "                    "+"\"iconUrlSpecial\": \"\"," +
            "                    "+"\"width\": \"35\"," +
            "                    "+"\"height\": \"35\"," +
            "                    "+"\"padding\": \"0,0,0,0\"," +
            "                    "+"\"function\": \"closeArticle\"" +
            "                "+"}" +
            "            "+"]" +
            "        "+"}" +
            "    "+"}" +
            "}";

    /**
     * Tablet header with button groups on both sides. The headerTop, hrTop, hrBottom and
     * closeButton entries are identical to those in jsonTabletLeftPageSection. In place of
     * leftSectionPageInfo, this document has leftSectionButton, whose array key is "leftButtons".
     * That array holds four sharing buttons in order: Email, Facebook, Reddit and Twitter, with
     * functions shareEmail, shareFacebook, shareReddit and shareTwitter. The rightSectionButton
     * array, keyed "rightButtons", holds six buttons: TextToSpeech, FontDecrease, FontIncrease,
     * Share, Graphic and Close. Its count is "6", and the left count is "4". Both counts match
     * their arrays, and both must be edited together with them. Code that walks both sides has to
     * use the two different array key names.
     */
    public static String jsonTabletLeftButton ="{" +
            "    \"headerButtonTablet\": {" +
            "        \"headerTop\": {" +
            "            \"url\": \"http://media.example/images/footer-logo@2x.png\"," +
            "            \"function\": \"openIndex\"," +
            "            \"padding\": \"0,0,0,0\"," +
            "            \"alignment\": \"left\"" +
            "        }," +
            "        \"hrTop\": {" +
            "            \"color\": \"\"," +
            "            \"height\": \"\"," +
            "            \"percentWidth\": \"\"" +
            "        }," +
            "        \"hrBottom\": {" +
            "            \"color\": \"\"," +
            "            \"height\": \"\"," +
            "            \"percentWidth\": \"\"" +
            "        }," +
            "        \"closeButton\": {" +
            "            \"text\": \"Close\"," +
            "            \"iconUrl\": \"http://test.example/icons/iosShareMode.png\"," +
            "            \"function\": \"option\"," +
            "            \"padding\": \"0,0,0,0\"," +
            "            \"width\": \"30\"," +
            "            \"height\": \"30\"," +
            "            \"alignment\": \"right\"" +
            "        }," +
            "        \"leftSectionButton\": {" +
            "            \"numberOfButtons\": \"4\"," +
            "            \"leftButtons\": [" +
            "                {" +
            "                    \"text\": \"Email\"," +
            "                    \"iconUrlOn\": \"\"," +
            "                    \"iconUrlOff\": \"\"," +
            "                    \"iconUrlSpecial\": \"\"," +
            "                    \"width\": \"35\"," +
            "                    \"height\": \"35\"," +
            "                    \"padding\": \"0,0,0,0\"," +
            "                    \"function\": \"shareEmail\"" +
            "                }," +
            "                {" +
            "                    \"text\": \"Facebook\"," +
            "                    \"iconUrlOn\": \"\"," +
            "                    \"iconUrlOff\": \"\"," +
            "                    \"iconUrlSpecial\": \"\"," +
            "                    \"width\": \"35\"," +
            "                    \"height\": \"35\"," +
            "                    \"padding\": \"0,0,0,0\"," +
            "                    \"function\": \"shareFacebook\"" +
            "                }," +
            "                {" +
            "                    \"text\": \"Reddit\"," +
            "                    \"iconUrlOn\": \"\"," +
            "                    \"iconUrlOff\": \"\"," +
            "                    \"iconUrlSpecial\": \"\"," +
            "                    \"width\": \"35\"," +
            "                    \"height\": \"35\"," +
            "                    \"padding\": \"0,0,0,0\"," +
            "                    \"function\": \"shareReddit\"" +
            "                }," +
            "                {" +
            "                    \"text\": \"Twitter\"," +
            "                    \"iconUrlOn\": \"\"," +
            "                    \"iconUrlOff\": \"\"," +
            "                    \"iconUrlSpecial\": \"\"," +
            "                    \"width\": \"35\"," +
            "                    \"height\": \"35\"," +
            "                    \"padding\": \"0,0,0,0\"," +
            "                    \"function\": \"shareTwitter\"" +
            "            }" +
            "            ]" +
            "        }," +
            "        \"rightSectionButton\": {" +
            "            \"numberOfButtons\": \"6\"," +
            "            \"rightButtons\": [" +
            "                {" +
            "                    \"text\": \"TextToSpeech\"," +
            "                    \"iconUrlOn\": \"\"," +
            "                    \"iconUrlOff\": \"\"," +
            "                    \"iconUrlSpecial\": \"\"," +
            "                    \"width\": \"35\"," +
            "                    \"height\": \"35\"," +
            "                    \"padding\": \"0,0,0,0\"," +
            "                    \"function\": \"toggleTextToSpeech\"" +
            "                }," +
            "                {" +
            "                    \"text\": \"FontDecrease\"," +
            "                    \"iconUrlOn\": \"\"," +
            "                    \"iconUrlOff\": \"\"," +
            "                    \"iconUrlSpecial\": \"\"," +
            "                    \"width\": \"35\"," +
            "                    \"height\": \"35\"," +
            "                    \"padding\": \"0,0,0,0\"," +
            "                    \"function\": \"fontDecrease\"" +
            "                }," +
            "                {" +
            "                    \"text\": \"FontIncrease\"," +
            "                    \"iconUrlOn\": \"\"," +
            "                    \"iconUrlOff\": \"\"," +
            "                    \"iconUrlSpecial\": \"\"," +
            "                    \"width\": \"35\"," +
            "                    \"height\": \"35\"," +
            "                    \"padding\": \"0,0,0,0\"," +
            "                    \"function\": \"fontIncrease\"" +
            "                }," +
            "                {" +
            "                    \"text\": \"Share\"," +
            "                    \"iconUrlOn\": \"\"," +
            "                    \"iconUrlOff\": \"\"," +
            "                    \"iconUrlSpecial\": \"\"," +
            "                    \"width\": \"35\"," +
            "                    \"height\": \"35\"," +
            "                    \"padding\": \"0,0,0,0\"," +
            "                    \"function\": \"share\"" +
            "                }," +
            "                {" +
            "                    \"text\": \"Graphic\"," +
            "                    \"iconUrlOn\": \"\"," +
            "                    \"iconUrlOff\": \"\"," +
            "                    \"iconUrlSpecial\": \"\"," +
            "                    \"width\": \"35\"," +
            "                    \"height\": \"35\"," +
            "                    \"padding\": \"0,0,0,0\"," +
            "                    \"function\": \"toggleGraphic\"" +
            "                }," +
            "                {" +
            "                    \"text\": \"Close\"," +
            "                    \"iconUrlOn\": \"\"," +
            "                    \"iconUrlOff\": \"\"," +
            "                    \"iconUrlSpecial\": \"\"," +
            "                    \"width\": \"35\"," +
            "                    \"height\": \"35\"," +
            "                    \"padding\": \"0,0,0,0\"," +
            "                    \"function\": \"closeArticle\"" +
            "            }" +
            "            ]" +
            "        }" +
            "    }" +
            "}";
    /**
     * Phone button bar for the article view. The top-level key "buttonBarPhoneArticle" holds
     * numberOfButtons and an array keyed "buttons" directly, with no header, rule or page-info
     * parts. The array has five 45 by 45 buttons in display order: Browse (openBrowse), Previous
     * Article (previousArticle), Index (openIndexAlt), Next Article (nextArticle) and Share
     * (shareAlt). No entry has a position field, so array order is the only ordering the data
     * carries; moving an entry is how its place changes. The function strings for Index and Share
     * differ from the "openIndex" and "share" used in the header documents. A lookup keyed on
     * function name therefore sees them as separate values.
     */
    public static String jsonPhoneButtonBarArticle ="{"+
            "    "+"\"buttonBarPhoneArticle\": {"+
            "    "+"\"numberOfButtons\": \"5\","+
            "    "+"\"buttons\": ["+
            "      "+"{"+
            "        "+"\"text\": \"Browse\","+
            "        "+"\"iconUrlOn\": \"\","+
            "        "+"\"iconUrlOff\": \"\","+
            "        "+"\"iconUrlSpecial\": \"\","+
            "        "+"\"width\": \"45\","+
            "        "+"\"height\": \"45\","+
            "        "+"\"padding\": \"0,0,0,0\","+
            "        "+"\"function\": \"openBrowse\""+
            "      "+"},"+
            "      "+"{"+
            "        "+"\"text\": \"Previous Article\","+
            "        "+"\"iconUrlOn\": \"\","+
            "        "+"\"iconUrlOff\": \"\","+
            "        "+"\"iconUrlSpecial\": \"\","+
            "        "+"\"width\": \"45\","+
            "        "+"\"height\": \"45\","+
            "        "+"\"padding\": \"0,0,0,0\","+
            "        "+"\"function\": \"previousArticle\""+
            "      "+"},"+
            "      "+"{"+
            "        "+"\"text\": \"Index\","+
            "        "+"\"iconUrlOn\": \"\","+
            "        "+"\"iconUrlOff\": \"\","+
            "        "+"\"iconUrlSpecial\": \"\","+
            "        "+"\"width\": \"45\","+
            "        "+"\"height\": \"45\","+
            "        "+"\"padding\": \"0,0,0,0\","+
            "        "+"\"function\": \"openIndexAlt\""+
            "      "+"},"+
            "      "+"{"+
            "        "+"\"text\": \"Next Article\","+
            "        "+"\"iconUrlOn\": \"\","+
            "        "+"\"iconUrlOff\": \"\","+
            "        "+"\"iconUrlSpecial\": \"\","+
            "        "+"\"width\": \"45\","+
            "        "+"\"height\": \"45\","+
            "        "+"\"padding\": \"0,0,0,0\","+
            "        "+"\"function\": \"nextArticle\""+
            "      "+"},"+
            "      "+"{"+
            "        "+"\"text\": \"Share\","+
            "        "+"\"iconUrlOn\": \"\","+
            "        "+"\"iconUrlOff\": \"\","+
            "        "+"\"iconUrlSpecial\": \"\","+
            "        "+"\"width\": \"45\","+
            "        "+"\"height\": \"45\","+
            "        "+"\"padding\": \"0,0,0,0\","+
            "        "+"\"function\": \"shareAlt\""+
            "      "+"}"+
            "    "+"]"+
            "  "+"}"+
            "}";

    /**
     * Phone button bar for the browse view. It has the same shape as jsonPhoneButtonBarArticle but
     * sits under the key "buttonBarPhoneBrowse". It also lists five 45 by 45 buttons with count
     * "5": Index (openIndex), Thumbnail (openThumbnail), Browse (openBrowse), Fit (fitPageToggle)
     * and Option (openOptionPage). The "openBrowse" function appears in both phone bars, and
     * "openIndex" also appears in the header documents. Renaming either value therefore touches
     * several strings at once. The top key is indented by two spaces here and by four in the
     * article bar. That is whitespace only and does not change the parsed result.
     */
    public static String jsonPhoneButtonBarBrowse ="{"+
            "  "+"\"buttonBarPhoneBrowse\": {"+
            "    "+"\"numberOfButtons\": \"5\","+
            "    "+"\"buttons\": ["+
            "      "+"{"+
            "        "+"\"text\": \"Index\","+
            "        "+"\"iconUrlOn\": \"\","+
            "        "+"\"iconUrlOff\": \"\","+
            "        "+"\"iconUrlSpecial\": \"\","+
            "        "+"\"width\": \"45\","+
            "        "+"\"height\": \"45\","+
            "        "+"\"padding\": \"0,0,0,0\","+
            "        "+"\"function\": \"openIndex\""+
            "      "+"},"+
            "      "+"{"+
            "        "+"\"text\": \"Thumbnail\","+
            "        "+"\"iconUrlOn\": \"\","+
            "        "+"\"iconUrlOff\": \"\","+
            "        "+"\"iconUrlSpecial\": \"\","+
            "        "+"\"width\": \"45\","+
            "        "+"\"height\": \"45\","+
            "        "+"\"padding\": \"0,0,0,0\","+
            "        "+"\"function\": \"openThumbnail\""+
            "      "+"},"+
            "      "+"{"+
            "        "+"\"text\": \"Browse\","+
            "        "+"\"iconUrlOn\": \"\","+
            "        "+"\"iconUrlOff\": \"\","+
            "        "+"\"iconUrlSpecial\": \"\","+
            "        "+"\"width\": \"45\","+
            "        "+"\"height\": \"45\","+
            "        "+"\"padding\": \"0,0,0,0\","+
            "        "+"\"function\": \"openBrowse\""+
            "      "+"},"+
            "      "+"{"+
            "        "+"\"text\": \"Fit\","+
            "        "+"\"iconUrlOn\": \"\","+
            "        "+"\"iconUrlOff\": \"\","+
            "        "+"\"iconUrlSpecial\": \"\","+
            "        "+"\"width\": \"45\","+
            "        "+"\"height\": \"45\","+
            "        "+"\"padding\": \"0,0,0,0\","+
            "        "+"\"function\": \"fitPageToggle\""+
            "      "+"},"+
            "      "+"{"+
            "        "+"\"text\": \"Option\","+
            "        "+"\"iconUrlOn\": \"\","+
            "        "+"\"iconUrlOff\": \"\","+
            "        "+"\"iconUrlSpecial\": \"\","+
            "        "+"\"width\": \"45\","+
            "        "+"\"height\": \"45\","+
            "        "+"\"padding\": \"0,0,0,0\","+
            "        "+"\"function\": \"openOptionPage\""+
            "      "+"}"+
            "    "+"]"+
            "  "+"}"+
            "}";
}
