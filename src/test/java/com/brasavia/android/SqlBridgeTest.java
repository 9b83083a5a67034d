package com.brasavia.android;

import static com.brasavia.android.EEditionTestSupport.last;
import static com.brasavia.android.EEditionTestSupport.navigate;
import static com.brasavia.android.EEditionTestSupport.sql;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.JavascriptInterface;

import com.brasavia.android.ModuleClasses.OptionPageMode.OptionPageJavascriptInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EEditionTestSupport.RecordingWebView.class)
public class SqlBridgeTest {

    @Test
    public void webAppStatementsAreRunAndAnsweredByLun() throws Exception {
        BrasaVia activity = EEditionTestSupport.start();
        sql(activity, "CREATE TABLE notes (id INTEGER PRIMARY KEY, text TEXT)", "notes.db", 31);
        sql(activity, "INSERT INTO notes (text) VALUES ('it''s here')", "notes.db", 32);
        assertTrue(last("('32'").contains("xc_sqlLite_finished('32','[]','1','1');"));
        sql(activity, "SELECT text FROM notes", "notes.db", 33);
        assertTrue(last("('33'"), last("('33'").contains("xc_sqlLite_finished('33','[{\"text\":\"it\\u0027s here\"}]'"));
        sql(activity, "SELECT * FROM missing", "notes.db", 34);
        assertTrue(last("('34'"), last("('34'").contains("xc_sqlLite_failed('34','no such table: missing"));
        navigate(activity, "local://executeSqlQuery?query=" + EEditionTestSupport.enc("SELECT id FROM notes") + "&databaseName=notes.db&lun=35");
        assertTrue(EEditionTestSupport.loadedContains("xcj_loadTodoItems([{\"id\":1}]);"));
    }

    @Test
    public void javaBridgesHandedToTheWebAppAnswerJavascript() throws Exception {
        EEditionTestSupport.start();
        for (String name : new String[] {"SeekBar", "IssueProgressBar", "WebViewScrollHandler"}) {
            bridgeIsCallable(shadowOf(BrasaVia.myWebView).getJavascriptInterface(name).getClass());
        }
        bridgeIsCallable(OptionPageJavascriptInterface.class); // "parent" of the offline option page
    }

    /** From API 17 on, JavaScript reaches only the methods annotated @JavascriptInterface. */
    private static void bridgeIsCallable(Class<?> bridge) {
        for (Method method : bridge.getDeclaredMethods()) {
            if (Modifier.isPublic(method.getModifiers())) {
                assertTrue(method.toString(), method.isAnnotationPresent(JavascriptInterface.class));
            }
        }
    }
}
