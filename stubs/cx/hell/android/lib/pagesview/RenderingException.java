// Stand-in for the APV PDF renderer (cx.hell.android.lib.pagesview.RenderingException): a page
// could not be rendered.
package cx.hell.android.lib.pagesview;

public class RenderingException extends Exception {

    public RenderingException(String message) {
        super(message);
    }
}
