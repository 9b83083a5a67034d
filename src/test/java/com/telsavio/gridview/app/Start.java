package com.telsavio.gridview.app;

import static com.telsavio.gridview.app.RssTestSupport.app;
import static com.telsavio.gridview.app.RssTestSupport.bindServices;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavia.android.ModuleClasses.BaronWeather.MainActivitySample;
import com.brasavia.android.ModuleClasses.BaronWeather.ProductPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import standin.LocalServer;

/**
 * Starts the app in its host, Robolectric, as the launcher does: `mvn -B -q test -Dtest=Start` (README, "Run"),
 * with -Dlauncher=weather for the second launcher entry, the weather list, and -Dlauncher=picker for the third, the
 * weather product picker, whose Settings row is then tapped. The stand-in servers run as
 * LocalServer.main starts them. Each screen that the app opens, one after the other, is printed with the texts
 * it shows and saved as target/start-N-Activity.png; a new user's push question is answered Yes. It checks nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Starts the local servers, as their own main does.
        LocalServer.main(new String[0]);
        bindServices();
        String entry = System.getProperty("launcher", "");
        // The launcher comes from -Dlauncher. Any other value, or none, starts the splash.
        Class<?> launcher = entry.equals("weather") ? MainActivitySample.class : entry.equals("picker") ? ProductPicker.class : SplashActivity.class;
        Deque<Intent> next = new ArrayDeque<>();
        next.add(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app(), launcher));
        // At most eight screens, so screens that keep opening each other still let the run end.
        for (int n = 1; !next.isEmpty() && n <= 8; n++) {
            Intent intent = next.poll();
            // Each screen is built from the intent that started it, with its extras.
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            boolean splash = activity instanceof SplashActivity;
            // The splash and the grid get up to 20 s for downloads, other screens 3 s. The wait
            // ends early once the screen finishes, a dialog shows, or the grid has items.
            settle(splash || activity instanceof MainActivity ? 20000 : 3000, () -> activity.isFinishing() || dialog() != null
                    || activity instanceof MainActivity && !((MainActivity) activity).items.isEmpty());
            show("start-" + n + "-" + activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
            if (activity instanceof ProductPicker) { // a user taps the Settings section
                ListView sections = activity.findViewById(R.id.productPicker_ListView_productTypes);
                int row = ProductPicker.SectionType.SETTINGS.getCode();
                // The row's position is the section's code. It is also passed as the row id.
                sections.performItemClick(sections.getChildAt(row), row, row);
                shadowOf(Looper.getMainLooper()).idle();
                show("start-" + n + "-" + activity.getClass().getSimpleName() + "-settings", activity.getWindow().getDecorView());
            }
            // At most three dialogs per screen. The positive button is tapped where there is one;
            // otherwise the dialog is dismissed.
            for (int d = 1; dialog() != null && d <= 3; d++) { // answered as a user who says yes
                show("start-" + n + "-dialog-" + d, dialog().getWindow().getDecorView());
                View yes = dialog() instanceof AlertDialog ? ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE) : null;
                if (yes != null) yes.performClick();
                else dialog().dismiss();
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Only the splash gets up to 20 s more to finish after its dialogs. For other screens,
            // 0 ms means a single idle.
            settle(splash ? 20000 : 0, activity::isFinishing);
            Deque<Intent> started = new ArrayDeque<>();
            // push reverses the order in which the intents are returned before they are queued.
            for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) started.push(i);
            next.addAll(started);
        }
    }

    /** The dialog on the screen, if any. */
    private static Dialog dialog() {
        Dialog latest = ShadowDialog.getLatestDialog();
        // A dismissed dialog stays the latest one, so only a showing dialog counts.
        return latest != null && latest.isShowing() ? latest : null;
    }

    private static void settle(long ms, BooleanSupplier done) throws InterruptedException {
        // Sleeping real time lets background threads work while delayed messages on the main
        // looper come due.
        for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the host's clock runs as on a device
        }
        // Runs what the last step posted, even when ms is 0.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void show(String name, View screen) throws Exception {
        StringBuilder texts = new StringBuilder();
        texts(screen, texts);
        System.out.println("== " + name + "\n" + texts);
        // A screen that was never laid out has width 0. It is measured at up to 320×470 so that
        // the bitmap has a size.
        if (screen.getWidth() == 0) {
            screen.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.AT_MOST));
            screen.layout(0, 0, screen.getMeasuredWidth(), screen.getMeasuredHeight());
        }
        screen.jumpDrawablesToCurrentState(); // the host runs no drawable animations, such as a radio button's check
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // Written under target, named after the screen.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The texts of the views on the screen. */
    private static void texts(View view, StringBuilder out) {
        // Hidden views and their children add no text.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append("  ").append(((TextView) view).getText()).append('\n');
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
    }
}
