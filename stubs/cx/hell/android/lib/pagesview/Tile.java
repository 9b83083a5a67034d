// Stand-in for the APV PDF renderer (cx.hell.android.lib.pagesview.Tile): which part of a page to
// render: page, zoom (thousandths), offset, rotation and pixel size.
package cx.hell.android.lib.pagesview;

public class Tile {

    private final int page;
    private final int zoom;
    private final int x;
    private final int y;
    private final int rotation;
    private final int prefXSize;
    private final int prefYSize;

    public Tile(int page, int zoom, int x, int y, int rotation, int prefXSize, int prefYSize) {
        this.page = page;
        this.zoom = zoom;
        this.x = x;
        this.y = y;
        this.rotation = rotation;
        this.prefXSize = prefXSize;
        this.prefYSize = prefYSize;
    }

    public int getPage() {
        return page;
    }

    public int getZoom() {
        return zoom;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getRotation() {
        return rotation;
    }

    public int getPrefXSize() {
        return prefXSize;
    }

    public int getPrefYSize() {
        return prefYSize;
    }
}
