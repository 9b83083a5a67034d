package com.brasavia.android.ModuleClasses.Object;

import android.util.Log;

import com.brasavia.android.BrasaVia;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Every method is static, so callers use the class name and no instance state is carried between
 * calls.
 */
public class ArticleModeFunctions {

  /**
   * Returns one fragment with six parts: a preview box clipped to 150px showing the image, a short
   * caption over its bottom edge, an expand button, a hidden full caption, a .rotated CSS rule,
   * and the art_expandTopImage script that toggles between the two states. Only src is
   * HTML-escaped, since it sits inside an attribute; both captions are inserted as given, so any
   * markup in them renders.
   */
  public static String getPhoneImage(String src, String smallCaption, String fullCaption)
  {

    // Both settings are read from the shared defaultParams map; a missing key yields null, which
    // string concatenation writes into the icon URL as the text null.
    String versionDir = BrasaVia.getInstance().defaultParams.get("versionDir");
    String siteDomain = BrasaVia.getInstance().defaultParams.get("siteDomain");
    String expandIconImageSrc = "http://" + siteDomain + "/eebrowser/ipad/" + versionDir + "/code/icons/expand-pic.png";

    // The script relies on jQuery ($) being loaded in the page. It collects elements by class and
    // pairs them by index, so with several such fragments on one page, every one toggles on a
    // single click. Whether the full caption is visible picks the direction: expanding sets the
    // box height to the image height and swaps the short caption for the full one. Collapsing
    // reverses that and clamps the height to the smaller of the image height and 150px, so a 120px
    // image gives 120px.
    String toReturn = "<div id=\"top-image-prev\" class=\"top-image-prev-class\" style=\"z-index:20; position: relative; height:150px; overflow: hidden;\">" +
        "<img id=\"top-image-prev img\" class=\"top-image-prev-image-class\" style=\"width: 100%;\" src=\"" + escapeHtml(src) + "\" onclick=\"art_expandTopImage();\" />" +
        "<div id=\"top-image-short-caption\" class=\"top-image-short-caption-class\" style=\"position: absolute; bottom: 0; left: 0; right: 0; line-height:1em; font-size:1em; padding-left: 10px; min-height: 20px; background-color:rgba(255, 255, 255, 0.4);\">" + smallCaption + "</div>" +
        "<div style=\"position: absolute; padding-top: 50px; padding-left: 50px; padding-right: 10px; bottom:0; right:0;\" onclick=\"art_expandTopImage();\">" +
        "'<img id=\"expand-image-button\" style=\"height:30px; width:30px; position: absolute; bottom:5px; right:5px;\" src=\"" + expandIconImageSrc + "\" />'" +
        "</div></div>" +
        "<div id=\"top-image-caption\" class=\"top-image-caption-class\" style=\"display: none; line-height:1em; font-size:1em; padding-left: 10px; padding-right: 30px; min-height: 20px; background-color:rgba(0, 0, 0, 0.1);\">" + fullCaption + "</div>" +
        "<style>"
        + ".rotated {"
        + "  transform: rotate(180deg);"
        + "  -ms-transform: rotate(180deg); /* IE 9 */"
        + "  -moz-transform: rotate(180deg); /* Firefox */"
        + "  -webkit-transform: rotate(180deg); /* Safari and Chrome */"
        + "  -o-transform: rotate(180deg); /* Opera */"


        + "}"
        + "</style>"
        + "<script>" +
        "function art_expandTopImage()" +
        "{" +
        "var divTopImagePrev = document.getElementsByClassName(\"top-image-prev-class\");" +
        "var imgTopImagePrev = document.getElementsByClassName(\"top-image-prev-image-class\");" +
        "var imgExpandImageButtonPrev = document.getElementsByClassName(\"expand-image-button-class\");" +
        "var topImageCaption = document.getElementsByClassName(\"top-image-caption-class\");" +

        "var expandImageButton = document.getElementById(\"expand-image-button\");" +

        "$(expandImageButton).addClass('rotated');" +

        "var topImageShortCaption = document.getElementsByClassName(\"top-image-short-caption-class\");" +

        "for(var blk = 0; blk < divTopImagePrev.length; blk++)" +
        "{" +
        "var $divTopImagePrev = $(divTopImagePrev[blk]);" +
        "var $imgTopImagePrev = $(imgTopImagePrev[blk]);" +
        "var $imgExpandImageButton = $(imgExpandImageButtonPrev[blk]);" +
        "var $topImgCaption = $(topImageCaption[blk]);" +
        "var $topImgShortCaption = $(topImageShortCaption[blk]);" +

        "if (!$topImgCaption.is(\":visible\"))" +
        " {" +
        "$(expandImageButton).addClass('rotated');" +

        "$divTopImagePrev.height($imgTopImagePrev.height());" +
        "$topImgCaption.show();" +
        "$topImgShortCaption.hide();" +
        "}" +
        " else {" +
        "$(expandImageButton).removeClass('rotated');" +

        "$topImgCaption.hide();" +
        "$topImgShortCaption.show();" +
        "$divTopImagePrev.height(($imgTopImagePrev.height() < 150) ? $imgTopImagePrev.height() : 150);" +
        "}" +
        "}" +
        "}" +
        "</script>";

    return toReturn;
  }

  /**
   * Finds the paragraph directly after an img whose src ends with the given src, using the CSS
   * adjacent-sibling combinator, and returns the text of the first such match.
   */
  public static String getPhoneCaption(Document doc, String src, Element e)
  {
    // Stays empty when no caption is found, and that empty string is what the caller then gets.
    String toReturn = "";
    try{
      String selector = "img[src$=" + src + "] + p";
      // A src that jsoup cannot parse as part of a selector makes select throw here, and the catch
      // turns that into an empty result.
      Elements captionElements = doc.select("img[src$=" + src + "] + p");
      Log.d("D", "PHONE CAPTION DEBUG WITH E SELECTOR = " + selector);
      // This get(0) is the first access, so with no match IndexOutOfBoundsException is thrown
      // here, before toReturn is set, and the method returns an empty string.
      Log.d("D", "PHONE CAPTION DEBUG WITH E SIBLING INDEX = " + captionElements.get(0).text());

      toReturn = captionElements.get(0).text();
    }
    catch(Exception ex)
    {
      ///maybe there is no caption
    }
    return toReturn;
  }

  /**
   * Returns a run of <a> tags, each followed by </br>: first one per anchor in document order,
   * then one per span whose text looks like a URL. Anchor hrefs become openurl: links or stay
   * mailto: links; span text goes through extractLink. Anchors are not de-duplicated among
   * themselves, while a span is skipped only when its whole text equals an href seen earlier.
   */
  public static String getLinks(String html)
  {
    ArrayList<String> container = new ArrayList<String>();
    ArrayList<String> duplicateCheckingContainer = new ArrayList<String>();
    StringBuilder toReturn = new StringBuilder();
    Log.d("D", "getLinksDebug");

    // Jsoup.parse adds html and body around a fragment, so article snippets without those tags
    // parse too.
    Document parsedDocument = Jsoup.parse(html);

    Elements links = parsedDocument.select("a");
    for(Element i : links)
    {
      String display = i.attr("href");
      String actualLink = display;

      Log.d("D", "getLinksDebug adding actualLink for duplication checking " + actualLink);
      duplicateCheckingContainer.add(actualLink.replace("mailto:", ""));

      if (!(actualLink.contains("mailto:")) && !actualLink.startsWith("http"))
        actualLink = "http://" + actualLink;

      display = display.replace("mailto:", "");
      String toAppend;

      // Taking the substring from mailto: drops anything before it, so the emitted href begins
      // with mailto:.
      if(actualLink.contains("mailto:"))
        toAppend = "<a href='" + escapeHtml(actualLink.substring(actualLink.indexOf("mailto:"))) + "'>" + escapeHtml(display) + "</a></br>";
      else
        toAppend = "<a href='openurl:" + escapeHtml(actualLink) + "'>" + escapeHtml(display) + "</a></br>";

      container.add(toAppend);

      Log.d("D", "getLinksDebug with toAppend = " + toAppend);

    }

    // Second pass: every span, nested ones included, is tested on its full text, which jsoup's
    // text() gathers from all descendants.
    links = parsedDocument.select("span");
    for(Element i : links)
    {
      String display = i.text();
      if(display.toLowerCase().contains("http://") || display.toLowerCase().contains("www.") ||
          display.toLowerCase().startsWith("https://") || display.toLowerCase().startsWith("www") ||
          display.toLowerCase().endsWith(".com"))
      {
        Log.d("D", "getLinksDebug with toAppend in second for loop = " + i.text());

        String actualLink = i.text();
        String toAppend;

        if(!actualLink.contains("mailto:"))
        {
          String results = extractLink(actualLink);
          if (!results.startsWith("http"))
            results = "http://" + results;
          toAppend = "<a href='openurl:"+  escapeHtml(results) +"'>" + escapeHtml(results) + "</a></br>";
        }
        else
          toAppend = "<a href='" + escapeHtml(actualLink.substring(actualLink.indexOf("mailto:"))) +"'>" + escapeHtml(i.text()) + "</a></br>";

        Log.d("D", "getLinksDebug checking " + i.text() + " for duplication confirmation");

        // Compared against the whole span text, so text with words around the URL never counts as
        // a duplicate.
        if(!duplicateCheckingContainer.contains(i.text()) )
          container.add(toAppend);
      }
    }

    for(String i : container)
      toReturn.append(i);

    return toReturn.toString();
  }

  /**
   * Escapes the five characters that are special in HTML text and attributes; both quote
   * characters are escaped because callers place values inside single-quoted as well as
   * double-quoted attributes. Null gives an empty string. Example: a<b & 'c' becomes a&lt;b &amp;
   * &#39;c&#39;.
   */
  private static String escapeHtml(String value)
  {
    if (value == null)
      return "";
    StringBuilder sb = new StringBuilder(value.length());
    for (int k = 0; k < value.length(); k++) {
      char c = value.charAt(k);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  public static String getCustomSetNewsPaperFunction(){
    return
        "<script>" +
        "function xc_initPage_setNewspaperAndRead(par_pSetup, par_pageToLoad, par_issue, par_edition, par_paperName)" +
        "{" +
        "document.getElementById('xCodeIndex1').src = 'local://setNewspaperFromSpecialSection" +
        "?pSetup='+par_pSetup+'&pageToLoad='+par_pageToLoad+'&issue='+par_issue+'&edition='+par_edition+'&paper='+par_paperName;" +
        "}" +
        "</script>";
  }

  public static String getCustomIndexFunctionDefinition()
  {
    return "<script>" +
        "function gotoPageAllMode(pageNumber, xmlId)" +
        "{document.getElementById('xCodeIndex1').src = 'local://xc_scrollToPage?pageId='+pageNumber}" +
        "</script>";
  }

  /**
   * Hidden 10x1 px iframe that both script helpers above address by the id xCodeIndex1; its src is
   * relative, so it resolves against the page's base URL.
   */
  public static String getCustomIndexIframeDefinition(){
    return "<iframe style='float: left; width: 10px;height: 1px;border:0;margin:0;visibility:hidden;' target='_blank' src='./exec/code/pages/none.html' id='xCodeIndex1'></iframe>";
  }



  public static String extractLink(String text) {
    StringBuilder toReturn = new StringBuilder();
    String urlRegex = "(http://(www.)?|www.|https://(www.)?)([^\\s]+)";

    Pattern pattern = Pattern.compile(urlRegex, Pattern.CASE_INSENSITIVE);
    Matcher urlMatcher = pattern.matcher(text);
    boolean found = urlMatcher.find();
    Log.d("D", "getLinksDebug in extractLink with text = " + text);
    if (found)
    {
      try {
        Log.d("D", "getLinksDebug in extractLink with group = " + urlMatcher.group());
        Log.d("D", "getLinksDebug in extractLink with group 0 = " + urlMatcher.group(0));
        Log.d("D", "getLinksDebug in extractLink with group 1 = " + urlMatcher.group(1));

      } catch (Exception ex) {

      }

      // Only the first match is kept; any later URLs in the same text are ignored.
      toReturn.append(urlMatcher.group());
    }
    return toReturn.toString();



  }

  /**
   * Reads the stream line by line with the default charset and joins the lines with no separator,
   * since readLine drops line terminators; two lines a and b give ab. Closing the reader also
   * closes the stream passed in.
   */
  public static String convertStreamToString(java.io.InputStream is) throws Exception{
    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
    StringBuilder sb = new StringBuilder();
    String line = null;
    while ((line = reader.readLine()) != null) {
      sb.append(line);
    }
    reader.close();
    return sb.toString();
  }

  /**
   * Reads the whole file at filePath through convertStreamToString; a missing or unreadable file
   * throws FileNotFoundException to the caller.
   */
  public static String getStringFromFile (String filePath) throws Exception {
    File fl = new File(filePath );
    FileInputStream fin = new FileInputStream(fl);
    String ret = convertStreamToString(fin);
    //Make sure you close all streams.
    fin.close();
    return ret;
  }

  /**
   * Concatenates the contents of each style sheet listed in the cssFilesToAdd setting, in list
   * order, and returns an empty string if the setting is absent or nothing can be read. The value
   * is URL-decoded as UTF-8 and split on commas; each name n maps to
   * localStorage/exec/hybrid/css/n.css. For example a%2Cb decodes to a,b and loads a.css then
   * b.css; names are not trimmed, so a, b looks for a file named with a leading space.
   */
  public static String getCustomArticleCSS()
  {
    String toReturn = "";

    // The if has no braces, so its body is the whole try statement below; a null map or a missing
    // key skips straight to the logging.
    if(BrasaVia.getInstance().defaultParams != null && BrasaVia.getInstance().defaultParams.containsKey("cssFilesToAdd"))///check if custom css files are listed in the params
    try {
      // A malformed percent escape makes decode throw IllegalArgumentException, which the outer
      // catch swallows, leaving the result empty.
      String[] files = URLDecoder.decode(BrasaVia.getInstance().defaultParams.get("cssFilesToAdd"), "UTF-8").split(",");

      for (String s : files) {
        // Files that do not exist are skipped with a log line; a read failure on one file only
        // loses that file, because of the inner catch.
        if (new File(BrasaVia.getInstance().localStorage + "/exec/hybrid/css/" + s + ".css").exists()) {
          Log.d("D", "CUSTOM CSS FILE DEBUG EXISTS IN " + BrasaVia.getInstance().localStorage + "/exec/hybrid/css/" + s + ".css");
          try {
            // Contents are appended with no separator, and getStringFromFile has already removed
            // line breaks, so each file's text runs straight into the next.
            toReturn += getStringFromFile(BrasaVia.getInstance().localStorage + "/exec/hybrid/css/" + s + ".css");
          } catch (Exception e){
            ///empty css file or something
            Log.d("D", "CUSTOM CSS FILE DEBUG IO EXCEPTION");
          }
        } else {
          Log.d("D", "CUSTOM CSS FILE DEBUG DOES NOT" + "EXISTS IN " + BrasaVia.getInstance().localStorage + "/exec/hybrid/css/" + s + ".css");
        }
      }
    }
    catch(Exception e){}

    Log.d("D" , "CUSTOM CSS FILE DEBUG TORETURN = "+toReturn);
    Log.d("D" , "CUSTOM CSS FILE DEBUG TORETURN.size = "+toReturn.length());
    return toReturn;
  }

  /**
   * Returns a fixed style sheet in which many selectors appear three times; under the CSS cascade
   * the last declaration wins for equal selectors, so .maintitle ends with font-size 1.5em and
   * color #2A719C, and .titles with color #0069B1.
   */
  public static String getDefaultArticleCSS()
  {
    String toReturn = "#categoryType{" +
        "  font-size:20px;" +
        "  margin-top:15px;" +
        "  margin-top:15px;" +
        "}" +
        "a {" +
        "    word-wrap: break-word;" +
        "}" +
        "img {" +
        "    max-width: 100%;" +
        "}" +
        "#slideArt{" +
        "   /*background-color:#FFFFFF;*/" +
        "   background:#EEEEEE none repeat scroll 0 0;" +
        "   color:#333333;" +
        "   " +
        "   line-height:normal;" +
        "}" +
        "#textContent {" +
        "   background-color:#FFFFFF;" +
        "   /*background:#EEEEEE none repeat scroll 0 0;*/" +
        "   font-family:Arial,Helvetica,sans-serif,Georgia;" +
        "   font-size:14px;" +
        "   font-weight:normal;" +
        "   padding:5px;" +
        "}" +
        ".maintitle {" +
        "    font-size:24px;" +
        "    padding:5px 0px 5px 0px;" +
        "    color:#A00000;" +
        "    //color:#2A719C;" +
        "    //color:#333333;" +
        "    font-weight:normal;" +
        "    line-height : 24px;" +
        "    font-family:Georgia,\"Times New Roman\",Times,serif;" +
        "}" +
        ".uptitle, .subtitle {" +
        "    font-size:large;" +
        "    font-weight:normal;" +
        "    /*text-decoration:underline;*/" +
        "    font-family:Georgia,\"Times New Roman\",Times,serif;" +
        "    line-height : 20px;" +
        "}" +
        ".abody {" +
        "    font-size: 1.166em; /* 1.9em */" +
        "    margin-top:10px;" +
        "    color : #333333;" +
        "    padding:0px 5px 0px 5px;" +
        "    font-weight:normal;" +
        "    line-height:normal;/*24px; 28px */" +
        "    /*padding-right:5px;*/" +
        "}" +
        ".titles { font-size:20px; padding:5px 5px 5px 5px; color:#A00000; font-weight: bold; z-index:10; /* width: 480px; */}" +
        ".firstindexsection { font-size: 1.3em; line-height: normal; /*25px;*/ /*color:#333333;*/ color:#CC0000; z-index:10; font-weight: normal; font-family:Georgia,\"Times New Roman\",Times,serif;}" +
        ".firstindexarticle { font-size: 1.3em; line-height: normal; /*color:#2A719C;*/ color : #000000; z-index:10; font-weight: normal; font-family:Georgia,\"Times New Roman\",Times,serif;}" +
        ".pageref { font-size: 1.166em; line-height: normal; color:#333333;" +
        "    text-decoration:none; z-index:10; font-weight: bold; font-family:Georgia,\"Times New Roman\",Times,serif;}" +
        ".pagetitles .titles { font-size: 1.166em; line-height: normal; /*color:#2A719C;*/ color : #A00000; z-index:10; font-weight: normal; font-style: normal;}" +
        ".pagerefart { font-size: 16px; line-height: 25px; color:#333333;" +
        "    text-decoration:none; z-index:10; font-weight: bold; font-family:Georgia,\"Times New Roman\",Times,serif;}" +
        ".pagerefart:hover {" +
        "    text-decoration:underline;" +
        "}" +
        "#poweredby a, #copyright a{" +
        "   /*color:#2A719C*/;" +
        "   color : #000000;" +
        "   line-height: 25px;" +
        "   text-decoration:none;" +
        "}" +
        "#poweredby{" +
        "   margin-top:5px;" +
        "   float: left;" +
        "}" +
        "#copyright { float: right; margin-right:10px; margin-top:5px;}" +
        "div#titlesCont i {  font-weight: normal;}" +
        "#categoryType{" +
        "  font-size:20px;" +
        "  margin-top:15px;" +
        "  margin-top:15px;" +
        "}" +
        "#slideArt{" +
        "   /*background-color:#FFFFFF;*/" +
        "   background:#EEEEEE none repeat scroll 0 0;" +
        "   color:#333333;" +
        "   " +
        "   line-height:normal;" +
        "}" +
        "#textContent {" +
        "   background-color:#FFFFFF;" +
        "   /*background:#EEEEEE none repeat scroll 0 0;*/" +
        "   font-family:Arial,Helvetica,sans-serif,Georgia;" +
        "   font-size:14px;" +
        "   font-weight:normal;" +
        "   padding:5px;" +
        "}" +
        ".maintitle {" +
        "    font-size:24px;" +
        "    padding:5px 0px 5px 0px;" +
        "    color:#2A719C;" +
        "    //color:#333333;" +
        "    font-weight:normal;" +
        "    line-height : 24px;" +
        "    font-family:Georgia,\"Times New Roman\",Times,serif;" +
        "}" +
        ".uptitle, .subtitle {" +
        "    font-size:large;" +
        "    font-weight:normal;" +
        "    /*text-decoration:underline;*/" +
        "    font-family:Georgia,\"Times New Roman\",Times,serif;" +
        "    line-height : 20px;" +
        "}" +
        ".abody {" +
        "    font-size: 1.166em; /* 1.9em */" +
        "    margin-top:10px;" +
        "    color : #333333;" +
        "    padding:0px 5px 0px 5px;" +
        "    font-weight:normal;" +
        "    line-height:normal;/*24px; 28px */" +
        "    /*padding-right:5px;*/" +
        "}" +
        ".titles { font-size:20px; padding:5px 5px 5px 5px; color:#0069B1; font-weight: bold; z-index:10; /* width: 480px; */}" +
        ".firstindexsection { font-size: 1.0em; line-height: normal; /*25px;*/ /*color:#333333;*/ color:#CC0000; z-index:10; font-weight: normal; font-family:Georgia,\"Times New Roman\",Times,serif;}" +
        ".firstindexarticle { font-size: 1.0em; line-height: normal; /*color:#2A719C;*/ color : #0069B1; z-index:10; font-weight: normal; font-family:Georgia,\"Times New Roman\",Times,serif;}" +
        ".pageref { font-size: 1.166em; line-height: normal; color:#333333;" +
        "    text-decoration:none; z-index:10; font-weight: bold; font-family:Georgia,\"Times New Roman\",Times,serif;}" +
        ".pagetitles .titles { font-size: 1.166em; line-height: normal; /*color:#2A719C;*/ color : #0069B1; z-index:10; font-weight: normal; font-style: normal;}" +
        ".pagerefart { font-size: 16px; line-height: 25px; color:#333333;" +
        "    text-decoration:none; z-index:10; font-weight: bold; font-family:Georgia,\"Times New Roman\",Times,serif;}" +
        ".pagerefart:hover {" +
        "    text-decoration:underline;" +
        "}" +
        "#poweredby a, #copyright a{" +
        "   /*color:#2A719C*/;" +
        "   /*color : #000000;*/" +
        "   line-height: 25px;" +
        "   /*text-decoration:none;*/" +
        "}" +
        "#poweredby{" +
        "   margin-top:5px;" +
        "   float: left;" +
        "}" +
        "#copyright { float: right; margin-right:10px; margin-top:5px;}" +
        "div#titlesCont i {  font-weight: normal;}" +
        "* {-webkit-tap-highlight-color: rgba(0, 0, 0, 0);}" +
        "#categoryType{" +
        "  font-size:20px;" +
        "  margin-top:15px;" +
        "  margin-top:15px;" +
        "}" +
        "#slideArt{" +
        "   /*background-color:#FFFFFF;*/" +
        "  /* background:#EEEEEE none repeat scroll 0 0;" +
        "   color:#333333;*/" +
        "   " +
        "   line-height:normal;" +
        "}" +
        "#textContent {" +
        "   background-color:#FFFFFF;" +
        "   /*background:#EEEEEE none repeat scroll 0 0;*/" +
        "   font-family:Arial,Helvetica,sans-serif,Georgia;" +
        "   font-size:14px;" +
        "   font-weight:normal;" +
        "   padding:5px;" +
        "   overflow:hidden;" +
        "   /*width:3000px;*/" +
        "}" +
        ".maintitle {" +
        "    font-size:1.5em;" +
        "    padding:5px 0px 5px 0px;" +
        "    color:#2A719C;" +
        "    //color:#333333;" +
        "    font-weight:normal;" +
        "    line-height : 1.2;" +
        "    font-family:Georgia,\"Times New Roman\",Times,serif;" +
        "}" +
        ".uptitle, .subtitle {" +
        "    font-size:1.5em;" +
        "    font-weight:normal;" +
        "    /*text-decoration:underline;*/" +
        "    font-family:Georgia,\"Times New Roman\",Times,serif;" +
        "    line-height : 1.2;" +
        "}" +
        ".abody {" +
        "    font-size: 1.166em; /* 1.9em */" +
        "    margin-top:10px;" +
        "    color : #333333;" +
        "    padding:0px 5px 0px 5px;" +
        "    font-weight:normal;" +
        "    line-height:normal;/*24px; 28px */" +
        "    /*padding-right:5px;*/" +
        "}" +
        ".titles { font-size:20px; padding:5px 5px 5px 5px; color:#0069B1; font-weight: bold; z-index:10; /* width: 480px; */}" +
        ".firstindexsection { font-size: 1.0em; line-height: normal; /*25px;*/ /*color:#333333;*/ color:#CC0000; z-index:10; font-weight: normal; font-family:Georgia,\"Times New Roman\",Times,serif;}" +
        ".firstindexarticle { font-size: 1.0em; line-height: normal; /*color:#2A719C;*/ color : #0069B1; z-index:10; font-weight: normal; font-family:Georgia,\"Times New Roman\",Times,serif;}" +
        ".pageref { font-size: 1.166em; line-height: normal; color:#333333;" +
        "    text-decoration:none; z-index:10; font-weight: bold; font-family:Georgia,\"Times New Roman\",Times,serif;}" +
        ".pagetitles .titles { font-size: 1.166em; line-height: normal; /*color:#2A719C;*/ color : #0069B1; z-index:10; font-weight: normal; font-style: normal;}" +
        ".pagerefart { font-size: 16px; line-height: 25px; color:#333333;" +
        "    text-decoration:none; z-index:10; font-weight: bold; font-family:Georgia,\"Times New Roman\",Times,serif;}" +
        ".pagerefart:hover {" +
        "    text-decoration:underline;" +
        "}" +

        ".swipe {z-index:1;" +
        "  overflow: hidden;" +
        "  width:200%;" +
        "  visibility: hidden;" +
        "  position: relative;" +
        "  z-index:100;" +
        "  /*background-image:url('RULER.png');*/" +
        "/*background-repeat:repeat-y;*/" +
        "/*background-color:#cccccc;*/" +
        "}" +
        ".swipe-wrap {z-index:1;" +
        "  overflow: hidden;" +
        "  width:50%;" +
        "  position: relative;" +
        "  }" +
        ".swipe-wrap > div {z-index:1;" +
        "  float:left;" +
        "  width:50%;" +
        "  position: relative;" +
        "}" +

        "#poweredby a, #copyright a{" +
        "   /*color:#2A719C*/;" +
        "   color : #000000;" +
        "   line-height: 25px;" +
        "   text-decoration:none;" +
        "}" +
        "#poweredby{" +
        "   margin-top:5px;" +
        "   float: left;" +
        "}" +
        "#copyright { float: right; margin-right:10px; margin-top:5px;}" +
        "div#titlesCont i {  font-weight: normal;}";
    return toReturn;
  }

}
