/*
 * Activity that shows one editorial page. It builds a PDF path and a JPEG path from the paper,
 * issue and filename extras under the app's data storage. It renders the PDF's first page to a
 * bitmap, draws that over the JPEG, and hands the result to a zoomable image view. The descriptor,
 * renderer and open page are fields so that onDestroy can release them, and openRenderer must run
 * before showPage, which reads pdfRenderer.
 */
package com.brasavia.android.ModuleClasses.MinimalEdition;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.brasavia.android.BrasaVia;
import com.telsavio.gridview.app.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PDFView extends AppCompatActivity {
	private ParcelFileDescriptor fileDescriptor;
	private PdfRenderer pdfRenderer;
	private PdfRenderer.Page currentPage;
	@Bind(R.id.pdfView)
	SubsamplingScaleImageView imageViewPDF;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdfview);
		ButterKnife.bind(this);
		Log.d("D", "pdfViewPageDebug going to open PDF page");
		try {
			// Any exception from here on, such as a missing extras bundle or file, is only logged,
			// so the activity stays open with an empty image view.
			String fileName = getIntent().getExtras().getString("filename");
			String paper = getIntent().getExtras().getString("paper");
			String issue = getIntent().getExtras().getString("issue");
			// Example: paper P, issue 12 and filename f give dataStorage plus
			// newsmemvol/P/12/f/pagetext.pdf; graph.jpg sits in the same folder.
			String pdfPath = BrasaVia.getInstance().dataStorage + "newsmemvol/" + paper + "/" + issue + "/" + fileName + "/pagetext.pdf";
			String graphPath = BrasaVia.getInstance().dataStorage + "newsmemvol/" + paper + "/" + issue + "/" + fileName + "/graph.jpg";

			Log.d("D", "pdfViewPageDebug with pdfPath = " + pdfPath);
			Log.d("D", "pdfViewPageDebug with graphPath = " + graphPath);
			openRenderer(this, pdfPath);
			showPage(graphPath);
		} catch (Exception e) {
			Log.d("D", "pdfViewPageDebug exception with e = " + e.getMessage());
		}

	}

	/**
	 * Returns a read-only descriptor for the path, or null when the file cannot be opened; the
	 * FileNotFoundException is logged, not rethrown.
	 */
	public ParcelFileDescriptor openFile(String path) {
		File f = new File(path);
		Log.d("D", "pdfViewPageDebug openFile 0.9 with path = " + path);
		Log.d("D", "pdfViewPageDebug openFile 1 with fileExists = " + f.exists());
		ParcelFileDescriptor fileDescriptor = null;
		try {
			Log.d("D", "pdfViewPageDebug openFile 2");

			fileDescriptor = ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
			Log.d("D", "pdfViewPageDebug openFile 3");
		} catch (FileNotFoundException e) {
			Log.d("D", "pdfViewPageDebug openFile 4 EXCEPTION with e = " + e.getMessage());
		}
		return fileDescriptor;
	}

	private void openRenderer(Context context, String pdfPath) throws IOException {
		Log.d("D", "pdfViewPageDebug openRenderer 1");
		fileDescriptor = openFile(pdfPath);
		Log.d("D", "pdfViewPageDebug openRenderer 2");

		// This is the PdfRenderer we use to render the PDF.
		pdfRenderer = new PdfRenderer(fileDescriptor);
		Log.d("D", "pdfViewPageDebug openRenderer 3");
	}

	/**
	 * Closes the page, then the renderer, then the descriptor, each only if set, and nulls each
	 * field so a repeat call does nothing.
	 */
	private void closeRenderer() throws IOException {
		if (null != currentPage) {
			currentPage.close();
			currentPage = null;
		}
		if (null != pdfRenderer) {
			pdfRenderer.close();
			pdfRenderer = null;
		}
		if (null != fileDescriptor) {
			fileDescriptor.close();
			fileDescriptor = null;
		}
	}

	@Override
	protected void onDestroy() {
		try {
			closeRenderer();
		} catch (IOException e) {
			Log.d("D", "pdfViewPageDebug closeRenderer exception with e = " + e.getMessage());
		}
		super.onDestroy();
	}

	private void showPage(String graphPath) {
		// A PdfRenderer allows one open page at a time, so any earlier page is closed before page
		// 0 is opened.
		if (currentPage != null) {
			currentPage.close();
		}
		// Use `openPage` to open a specific page in PDF.
		currentPage = pdfRenderer.openPage(0);

		// Important: the destination bitmap must be ARGB (not RGB).
		Bitmap bitmap = Bitmap.createBitmap(currentPage.getWidth() * 2, currentPage.getHeight() * 2, Bitmap.Config.ARGB_8888);

		// Here, we render the page onto the Bitmap.
		// To render a portion of the page, use the second and third parameter. Pass nulls to get the default result.
		// Pass either RENDER_MODE_FOR_DISPLAY or RENDER_MODE_FOR_PRINT for the last parameter.
		currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

		// Display the page
		imageViewPDF.setMaxScale(10.0f);
		// The page is rendered at twice its width and height in points. mergeBitmap scales it to
		// the JPEG's size and draws it over that image, and zoom is allowed up to 10x.
		imageViewPDF.setImage(ImageSource.bitmap(mergeBitmap(getImage(graphPath), bitmap)));
	}

	/**
	 * Returns the decoded image, or null if the file does not exist or BitmapFactory cannot decode
	 * it.
	 */
	public Bitmap getImage(String path) {

		Bitmap bitmap = null;
		File imgFile = new File(path);
		if (imgFile.exists()) {
			bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
		}
		return bitmap;
	}

	/**
	 * Makes a canvas the size of second, draws first unscaled at the top-left, then draws second
	 * scaled by first's size over second's. Example: first 800x1200 and second 1600x2400 give
	 * scale 0.5, so second covers the top-left 800x1200. An exception, such as a null first, is
	 * printed, and the bitmap made so far, or null, is returned.
	 */
	public static Bitmap mergeBitmap(Bitmap first, Bitmap second) {
		Bitmap bmOverlay = null;
		try {
			bmOverlay = Bitmap.createBitmap(second.getWidth(), second.getHeight(), second.getConfig());
			Paint paint1 = new Paint();
			Canvas canvas = new Canvas(bmOverlay);
			Matrix mtrx = new Matrix();
			float scaleX = ((float) first.getWidth()) / second.getWidth();
			float scaleY = ((float) first.getHeight()) / second.getHeight();
			canvas.drawBitmap(first, mtrx, paint1);
			mtrx.setScale(scaleX, scaleY);
			Paint paint = new Paint();
			paint.setFilterBitmap(true);
			canvas.drawBitmap(second, mtrx, paint);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bmOverlay;
	}
}
