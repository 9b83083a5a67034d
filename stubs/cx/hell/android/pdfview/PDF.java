// Stand-in for the APV PDF renderer (cx.hell.android.pdfview.PDF, native MuPDF): opens a PDF with
// iText, which reads each page's size (the crop box, turned by the page rotation, in points at
// zoom 1); renderPage gives plain white pixels of the requested size for a page that exists.
package cx.hell.android.pdfview;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

public class PDF {

    public static class Size {
        public int width;
        public int height;

        public Size() {
        }

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private final int[][] pageSizes;

    /**
     * Reads the whole file at once, as the caller may close the descriptor right after. box picks
     * the page box in APV; callers pass 2, the crop box, which is the one read here.
     */
    public PDF(FileDescriptor file, int box) throws IOException {
        byte[] bytes = new FileInputStream(file).readAllBytes();
        PdfReader reader = new PdfReader(bytes);
        try {
            pageSizes = new int[reader.getNumberOfPages()][];
            for (int i = 0; i < pageSizes.length; i++) {
                Rectangle crop = reader.getCropBox(i + 1);
                boolean turned = reader.getPageRotation(i + 1) % 180 != 0;
                int w = Math.round(crop.getWidth()), h = Math.round(crop.getHeight());
                pageSizes[i] = turned ? new int[]{h, w} : new int[]{w, h};
            }
        } finally {
            reader.close();
        }
    }

    public void getPageSize(int page, Size size) {
        size.width = pageSizes[page][0];
        size.height = pageSizes[page][1];
    }

    /**
     * The pixels (ARGB, rows top to bottom) of the part of page n at zoom (thousandths) starting at
     * (left, top), rect.width by rect.height; null for a page the file lacks.
     */
    public int[] renderPage(int n, int zoom, int left, int top, int rotation, boolean gray, boolean skipImages, Size rect) {
        if (n < 0 || n >= pageSizes.length) return null;
        // Zoom, offset, rotation, gray and skipImages are ignored here, so every pixel is opaque
        // white, whereas APV's MuPDF renderer draws the page itself.
        int[] pixels = new int[rect.width * rect.height];
        Arrays.fill(pixels, 0xffffffff);
        return pixels;
    }
}
