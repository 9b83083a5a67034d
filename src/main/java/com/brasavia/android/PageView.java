/*
 * Shows one page of a paged reader as a stack of layered views and upgrades it from low to mid to
 * high resolution. setPageId places the view in its horizontal slot, resets per-page state and
 * asks the web view, through JavaScript, for the page images. The drawImage methods then load
 * those files from local storage, merge each graphic layer with its text layer and scale them
 * through pageResize. Once midResimage is set, full-page mode can run: handleFullPage queues
 * handleFullPageThread on a background queue, which parses the box list, reads, downloads or
 * renders each visible tile and posts it through mHandlerFullPage to the HT layer on the UI
 * thread. pageId is shared between threads and rechecked so work for a page the view has left is
 * dropped, and setScale re-places every layer from the box stored in each child's tag.
 */
package com.brasavia.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.brasavia.android.util.BitmapUtil;
import com.brasavia.android.util.DebugLog;
import com.brasavia.android.util.WebUtil;

import cx.hell.android.pdfview.PDF;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;

/**
 * Scroll callbacks through onScrollChanged only log; tile loading instead polls the shared app
 * instance's isScrolling flag in waitUntilNotScrolling.
 */
public class PageView extends RelativeLayout implements ViewTreeObserver.OnScrollChangedListener {

	/**
	 * Set on each full-page pass from whether the page's pagetext PDF exists on disk; when true,
	 * text tiles are rendered from that PDF and never downloaded, otherwise they are read or
	 * fetched as .gif files.
	 */
	private boolean usePdf;

	public String fileNamePdfGlobal;

	public String lastPDF;

	/**
	 * Low and mid resolution layers: LL holds the low-res page drawn with FIT_START, while LG and
	 * LT hold the merged mid-res bitmaps drawn through a scale matrix of actualScale times
	 * pageResize.
	 */
	ImageView LG, LT, LL;
	/**
	 * HT receives full-page tiles, one ImageView per box with its id from getIdFromBox and its raw
	 * int[] box as tag; HG is only cleared and rescaled here, and highlightView holds the
	 * highlight rectangles.
	 */
	RelativeLayout HT, HG, highlightView;
	RelativeLayout extra;

	/**
	 * Slot index of the page this view shows; it indexes the shared pages and doubleTrucks arrays,
	 * sets the left margin, and is compared by background work against a captured copy to discard
	 * results for a page the view no longer shows.
	 */
	int pageId;
	public int pageWidth, pageHeight;
	boolean isFullPage = false;
	/**
	 * fullPageParams caches the last full-page reply so later setFullPage(true) calls skip the
	 * JavaScript request; highlights holds a highlight request that arrived before the mid-res
	 * image, to be passed to handleHighlight once that image is drawn.
	 */
	Hashtable<String, String> fullPageParams = null;
	Hashtable<String, String> highlights = null;

	/**
	 * Parsed full-page boxes, six ints per row; null until the first handleFullPageThread pass for
	 * the page, which also builds the file paths, and reset by setPageId so the next page parses
	 * afresh.
	 */
	ArrayList<int[]> rep = null;
	Rect clickedArea = null;

	Rect visibleArea = new Rect();
	/**
	 * Page-to-box scale factors from the reply's matrix; adaptBoxToPageSize multiplies x and width
	 * by zoomX and y and height by zoomY.
	 */
	float zoomX = 1.0f;
	float zoomY = 1.0f;
	/**
	 * Ratio from bitmap pixels to unscaled page units, set by getSizesForLayout from the last
	 * loaded image; the LG and LT matrices use actualScale times this value.
	 */
	float pageResize;
	/**
	 * Width multiplier, 2 when the shared doubleTrucks flag marks this slot as a two-page spread
	 * and 1 otherwise; it widens the layout and the target width passed to getSizesForLayout.
	 */
	int doubleTruck = 1;

	/**
	 * Mid-res bitmap last drawn; non-null means the page is ready for full-page tiles and
	 * highlights, and setPageId clears it so both wait for the new page.
	 */
	Bitmap midResimage = null;

	/**
	 * Created in the field initializer, so the no-argument Handler binds to the looper of the
	 * thread that constructs the view, normally the UI thread; background tile work reaches the
	 * view hierarchy only through it.
	 */
	final Handler mHandlerFullPage = getFullPageHandler();
	PDF pdf = null;
	private RelativeLayout addon;

	/**
	 * Set when full-page mode is asked for before the mid-res image exists; the draw methods
	 * honour it once midResimage is set and clear it otherwise.
	 */
	private boolean requestFullPage = false;
	public RelativeLayout clicktest;
	private String fileNamePdf;
	private String filePath;
	private String fileUrl;

	public String localUrl;

	public PageView(Context context) {
		super(context);
		setPageViewLayout(context);
	}

	public Rect getVisibleArea() {

		RelativeLayout.LayoutParams lp = (LayoutParams) getLayoutParams();
		float actualScale = BrasaVia.getInstance().actualScale;

		int scrollX = (int) (BrasaVia.getInstance().myScrollView.getScrollX() / actualScale);
		int scrollY = (int) (BrasaVia.getInstance().myScrollView.getScrollY() / actualScale);
		int width = (int) (BrasaVia.getInstance().myScrollView.getWidth() / actualScale);
		int height = (int) (BrasaVia.getInstance().myScrollView.getHeight() / actualScale);
		int originX = (int) (scrollX - (int) (lp.leftMargin / actualScale));
		int originY = (int) (scrollY - (int) (lp.topMargin / actualScale));

		originX = Math.max(originX, 0);
		originY = Math.max(originY, 0);

		return new Rect(originX, originY, originX + width, originY + height);
	}

	private String _renderAndExtractionTimes;

	private Handler getFullPageHandler() {
		return new Handler() {
			public void handleMessage(Message msg) {
				// 12 adds a tile ImageView to HT, but only while full-page mode is still on, so
				// tiles finished after the user leaves it are dropped; 13 removes the tile with
				// the given id and 14 clears both high-res layers.
				if (msg.what == 12) {
					if (isFullPage) {
						addFullPageImage((ImageView) msg.obj);
					}
				} else if (msg.what == 13) {
					deleteFullImage((Integer) msg.obj);
				} else if (msg.what == 14) {
					removeFullPage();
				}
			}
		};
	}

	/**
	 * Orders box rows by column 2 and then by column 3, ascending. For rows ending {5, 9} and {5,
	 * 3} in those columns the first difference is 0 and the second is 6, so the second row sorts
	 * first.
	 */
	static private Comparator<int[]> getComparatorForBoxesOrder() {
		return new Comparator<int[]>() {
			@Override
			public int compare(int[] object1, int[] object2) {
				Log.d("D", "comparatorDebug with object1[2] and object2[2] = " + object1[2] + " " + object2[2]);

				int ret = object1[2] - object2[2];
				Log.d("D", "comparatorDebug with ret = " + ret);
				if (ret == 0) {
					Log.d("D", "comparatorDebug with object1[3] and object2[3] = " + object1[3] + " " + object2[3]);

					ret = object1[3] - object2[3];
					Log.d("D", "comparatorDebug with ret = " + ret);
				}
				return ret;
			}
		};
	}

	public void refreshFullPage() {
		visibleArea = getVisibleArea();
	}

	/**
	 * Loads a mid-res layer image named in params off the UI thread and pushes view updates
	 * through runOnUiThread. For LG it merges the graph image with its text.gif sibling, for LT it
	 * puts the graph.jpg sibling under the text image, then it scales the target view, repositions
	 * extras and releases pending full-page or highlight work. correctPageId, not the field, goes
	 * to the bitmap reader and the out-of-memory messages.
	 */
	public void drawImage2(Hashtable<String, String> params, int correctPageId) {

		String localUrl = params.get("localUrl");

		final String imgType = params.get("imgType");
		DebugLog.log("pageid found", "" + correctPageId);
		// Joining the storage root and a relative URL can leave a "/./" segment; for example
		// "/store/" plus "./p1/graph.jpg" gives "/store/./p1/graph.jpg", which becomes
		// "/store/p1/graph.jpg".
		String fileName = BrasaVia.getInstance().dataStorage + localUrl;
		fileName = fileName.replace("/./", "/");

		DebugLog.log("setting image", fileName);
		Bitmap image = BitmapUtil.readImage(fileName, correctPageId);
		DebugLog.log("D", "drawImage filename " + fileName);
		ImageView lgView = LG;
		if (imgType.contentEquals("LL")) {
			lgView = LG;
			DebugLog.log("D", "drawImage mergeBitmap LL");

		}

		if (image != null) {
			if (imgType.contentEquals("LG")) {
				final ImageView clearView = lgView;
				// Clears the LG layer on the UI thread before the merge work, so the previous
				// graphic is not shown while the new one is built.
				BrasaVia.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (LG != null)
							LG.setImageBitmap(null);
						clearView.setImageBitmap(null);
					}
				});
				Log.d("D", "123654789987123 IN DRAW IMAGE2 GETTING LG FOR PAGE = " + correctPageId);
				String fileNameText = fileName.replace("graph.jpg", "text.gif");

				Bitmap imageText = BitmapUtil.readImage(fileNameText, correctPageId);
				if (imageText != null) {
					try {
						// mergeBitmap catches Exception but not OutOfMemoryError, which is an
						// Error, so it is caught here: the first failure sends message 8 with the
						// page id to the main thread and requests garbage collection, then the
						// merge is retried once; if that fails too, the unmerged graphic is kept.
						image = mergeBitmap(image, imageText);
					} catch (OutOfMemoryError e) {
						DebugLog.log("D", "OutOfMemoryError 4 when trying mergeBitmap, GCing and retrying");
						e.printStackTrace();
						BrasaVia.getInstance().sendMainThreadMessage(8, correctPageId);
						System.gc();
						try {
							image = mergeBitmap(image, imageText);
						} catch (OutOfMemoryError e2) {
							DebugLog.log("D", "OutOfMemoryError 4 again when trying mergeBitmap, giving up on operation");
							e2.printStackTrace();
						}
					}
					DebugLog.log("D", "drawImage mergeBitmap LG");
				}

			} else if (imgType.contentEquals("LT")) {
				lgView = LT;

				Log.d("D", "123654789987123 IN DRAW IMAGE2 GETTING LG FOR PAGE = " + correctPageId);
				// For LT the roles flip: the sibling graph.jpg is read into imageText and becomes
				// the base layer with the loaded text image drawn over it, so both branches end
				// with graphic below and text above.
				String fileNameText = fileName.replace("text.gif", "graph.jpg");
				DebugLog.log("D", "fileNameText " + fileNameText);
				Bitmap imageText = BitmapUtil.readImage(fileNameText, correctPageId);
				if (imageText != null) {
					try {
						image = mergeBitmap(imageText, image);
					} catch (OutOfMemoryError e) {
						DebugLog.log("D", "OutOfMemoryError 5 when trying mergeBitmap, GCing and trying again ");
						e.printStackTrace();
						System.gc();
						BrasaVia.getInstance().sendMainThreadMessage(8, correctPageId);
						try {
							image = mergeBitmap(imageText, image);
						} catch (OutOfMemoryError e2) {
							DebugLog.log("D", "OutOfMemoryError 5 again when trying mergeBitmap, giving up on operation");
						}
					}
					DebugLog.log("D", "drawImage mergeBitmap LT");
				}
			}

			final Bitmap resultCopy = image;
			final ImageView targetView = lgView;
			// The target view gets the bitmap only after getSizesForLayout updates pageResize,
			// pageWidth and pageHeight, because the scale matrix set in the next runnable depends
			// on pageResize.
			BrasaVia.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getSizesForLayout(resultCopy, BrasaVia.getInstance().pageWidth * doubleTruck, BrasaVia
							.getInstance().pageHeight);
					targetView.setImageBitmap(resultCopy);
				}
			});

		}

		final Bitmap finalImage = image;
		final ImageView finalImageView = lgView;

		final String finalType = imgType;
		// This runnable runs even when the image failed to load; for LG and LT midResimage then
		// becomes null and a parked full-page request stays parked.
		BrasaVia.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				if (finalType.contentEquals("LL")) {
					finalImageView.setScaleType(ImageView.ScaleType.FIT_START);
				} else {
					float scaleImage = BrasaVia.getInstance().actualScale * pageResize;
					if (finalImageView != null) {
						final Matrix mtrx = new Matrix();
						mtrx.setScale(scaleImage, scaleImage);
						finalImageView.setImageMatrix(mtrx);
						finalImageView.setScaleType(ImageView.ScaleType.MATRIX);
						finalImageView.invalidate();
					}
					// Runs after the mid-res scale is applied so extras take the new pageWidth and
					// pageHeight; setting midResimage next is what lets setFullPage and
					// handleHighlight proceed.
					repositioningExtra(pageWidth, pageHeight);
					midResimage = finalImage;
					if (isFullPage && requestFullPage) {
						setFullPage(true);
					} else {
						requestFullPage = false;
					}
					if (highlights != null) {
						handleHighlight(highlights);
						highlights = null;
					}
				}
			}
		});
	}

	boolean[] highResZip = { false, false };
	String archiveGraph = null;
	String archiveText = null;

	/**
	 * Builds the nine layers once, all MATCH_PARENT; children are drawn in the order added, so LL
	 * is at the bottom and clicktest on top. The tags are what findViewWithTag uses elsewhere to
	 * find the extra, highlight and LG layers.
	 */
	private void setPageViewLayout(Context context) {
		ImageView lowRes = new ImageView(context);
		lowRes.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(lowRes);
		lowRes.setTag("LL");
		LL = lowRes;

		ImageView midGraph = new ImageView(context);
		midGraph.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(midGraph);
		midGraph.setTag("LG");
		LG = midGraph;

		ImageView midText = new ImageView(context);
		midText.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(midText);
		midText.setTag("LT");
		LT = midText;

		RelativeLayout highGraph = new RelativeLayout(context);
		highGraph.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(highGraph);
		highGraph.setTag("HG");
		HG = highGraph;

		RelativeLayout highText = new RelativeLayout(context);
		highText.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(highText);
		highText.setTag("HT");
		HT = highText;

		RelativeLayout highlight = new RelativeLayout(context);
		highlight.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(highlight);
		highlight.setTag("highlight");
		highlightView = highlight;

		RelativeLayout extraLayer = new RelativeLayout(context);
		extraLayer.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(extraLayer);
		extraLayer.setTag("extra");
		extra = extraLayer;

		RelativeLayout addonLayer = new RelativeLayout(context);
		addonLayer.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(addonLayer);
		addonLayer.setTag("addon");
		addon = addonLayer;

		RelativeLayout clickTestLayer = new RelativeLayout(context);
		clickTestLayer.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		addView(clickTestLayer);
		clickTestLayer.setTag("clicktest");
		clicktest = clickTestLayer;
	}

	/**
	 * Rebinds the view to another page slot. Per-page state is reset first, including the archive
	 * flags, parsed boxes and open PDF, so late replies and tile work for the old page find
	 * nothing to reuse; then layers are emptied, the layout is placed, and the low-res and mid-res
	 * images are requested.
	 */
	public void setPageId(int parPageId) {
		pageId = parPageId;
		rep = null;
		pdf = null;
		fullPageParams = null;
		isFullPage = false;
		requestFullPage = false;
		midResimage = null;
		Arrays.fill(highResZip, false);

		removeFullPage();
		LG.setImageBitmap(null);
		LT.setImageBitmap(null);

		addon.removeAllViews();
		clicktest.removeAllViews();
		RelativeLayout extraView = (RelativeLayout) this.findViewWithTag("extra");
		if (extraView != null) {
			extraView.removeAllViews();
		}

		float actualScale = BrasaVia.getInstance().actualScale;

		// The first call has no layout params yet, so they are created here; later calls mutate
		// the existing object.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.getLayoutParams();
		if (lp == null) {
			lp = new RelativeLayout.LayoutParams((int) (BrasaVia.getInstance().pageWidth * actualScale),
					(int) (BrasaVia.getInstance().pageHeight * actualScale));
			this.setLayoutParams(lp);
		}
		// Pages sit side by side one slot apart: with slotWidth 500, actualScale 1.5 and pageId 3
		// the left margin is 2250. The width is truncated before doubling, so a spread is exactly
		// two single widths.
		lp.leftMargin = (int) (BrasaVia.getInstance().slotWidth * actualScale * pageId);
		lp.topMargin = 0;
		doubleTruck = 1;
		if (BrasaVia.getInstance().doubleTrucks[pageId]) {
			doubleTruck = 2;
		}

		lp.width = (int) (BrasaVia.getInstance().pageWidth * actualScale) * doubleTruck;
		lp.height = (int) (BrasaVia.getInstance().pageHeight * actualScale);

		// Both requests go to JavaScript in the web view with the page's entry from the shared
		// pages array; 'LL' asks for the low-res image and 'L*' for the mid-res layers, and the
		// replies do not come back through this method.
		String script = String.format("javascript: xc_getImage(%s,%s,'LL'); ", 1,
				BrasaVia.getInstance().pages[pageId]);
		BrasaVia.getInstance().myWebView.loadUrl(script);

		script = String.format("javascript: xc_getImage(%s,%s,'L*'); ", 1, BrasaVia.getInstance().pages[pageId]);
		BrasaVia.getInstance().myWebView.loadUrl(script);
	}

	/**
	 * Turning full-page mode on needs the mid-res image; without it the request is parked in
	 * requestFullPage. With it, cached params go straight to handleFullPage, otherwise the page's
	 * full-page info is requested from JavaScript with the current pageWidth and pageHeight.
	 * Turning it off drops the clicked area and clears the high-res layers.
	 */
	public void setFullPage(boolean fullPage) {
		isFullPage = fullPage;
		if (isFullPage) {
			if (midResimage != null) {
				if (fullPageParams == null) {
					String request = "javascript: xc_getFullpageInfo(" + BrasaVia.getInstance().pages[pageId] + ","
							+ pageWidth + "," + pageHeight + ");";
					DebugLog.log("D", request);
					DebugLog.log("D", "salumi");
					BrasaVia.getInstance().myWebView.loadUrl(request);

				} else {
					DebugLog.log("D", "tempRep before: " + rep);
					DebugLog.log("D", "tempRep after: " + rep);

					Log.d("D", "FULLPAGEDEBUG 4");

					handleFullPage(null);
				}
			} else {
				requestFullPage = true;
			}
		} else {
			clickedArea = null;
			removeFullPage();
		}
	}

	public void removeFullPage() {
		DebugLog.log("D", "removeFullPage pageId " + pageId);

		if (HG != null)
			HG.removeAllViews();

		if (HT != null)
			HT.removeAllViews();
	}

	public void removeLowAndMid(int current) {
		DebugLog.log("D", "123456789987654321 removeLow pageId " + pageId);
		Log.d("D", "123456789987654321123 removeLow pageId  " + pageId);

		if (LL != null)
			LL.setImageDrawable(null);

		if (LT != null)
			LT.setImageDrawable(null);

		if (LG != null)
			LG.setImageDrawable(null);
	}

	public void addFullPageImage(ImageView iv) {
		if (HT != null) {
			ImageView iv1 = (ImageView) HT.findViewById(iv.getId());
			if (iv1 != null) {
				HT.removeView(iv1);
			}
			HT.addView(iv);
		}
	}

	/**
	 * With null params it reuses fullPageParams and does nothing if none are cached; non-null
	 * params replace the cache. Tiles are built only while the view is on screen and only if
	 * PdfReader can open the page's pagetext.pdf; that reader is only a check and is discarded,
	 * and if it throws nothing is queued.
	 */
	public void handleFullPage(Hashtable<String, String> params) {
		DebugLog.log("D", "removeFullPage handleFullPage");
		Log.d("D", "FULLPAGEDEBUG 1.1");

		Hashtable<String, String> par;
		if (params == null) {
			Log.d("D", "FULLPAGEDEBUG 1.2 parmas null");

			if (fullPageParams == null) {
				return;
			} else {
				Log.d("D", "FULLPAGEDEBUG 1.21 parmas null");

				par = fullPageParams;
			}
		} else {
			Log.d("D", "FULLPAGEDEBUG 1.3 parmas not null");
			DebugLog.log("D", "handleFullPage with params");
			par = params;
			fullPageParams = params;

		}

		boolean isvisible;
		// getLocalVisibleRect fills visibleArea and returns false when no part of the view is on
		// screen, in which case the high-res layers are cleared instead.
		isvisible = this.getLocalVisibleRect(visibleArea);
		Log.d("D", "FULLPAGEDEBUG 1.4 isvisible = " + isvisible);

		if (isvisible) {
			DebugLog.log("D", "removeFullPage show full page for pageId " + pageId);

			String baseUrl = par.get("baseUrl");

			Log.d("D", "FULLPAGEDEBUG 1.5 baseUrl = " + baseUrl);

			// The local folder is the path segments from the fourth-from-last part up to, but not
			// including, the last: "/x/p1/p2/p3/p4/p5/" splits into 7 parts (leading empty kept,
			// trailing empty dropped), so subList(3, 6) yields "p2/p3/p4". With 5 parts or fewer
			// the folder stays empty.
			String[] baseUrlParts = baseUrl.split("/");
			String localUrl = "";
			int amountToSplitBy = baseUrlParts.length - 4;
			try {
				if (baseUrlParts.length > 5) {
					localUrl = TextUtils.join("/",
							Arrays.asList(baseUrlParts).subList(amountToSplitBy, baseUrlParts.length - 1));
				}
			} catch (Exception e1) {
				if (baseUrlParts.length > 5)
					localUrl = TextUtils.join("/", Arrays.asList(baseUrlParts).subList(3, baseUrlParts.length - 1));
			}
			Log.d("D", "FULLPAGEDEBUG CORRECT WITH BASEURLPARTS.LENGTH = " + baseUrlParts.length);
			Log.d("D", "FULLPAGEDEBUG CORRECT WITH baseUrl = " + baseUrl);
			String temp = BrasaVia.getInstance().dataStorage + "newsmemvol/" + localUrl + "/pagetext.pdf";
			Log.d("D", "FULLPAGEDEBUG 1.59 baseurl   = " + baseUrl);
			Log.d("D", "FULLPAGEDEBUG 1.6 full path to pagetext  = " + temp);

			boolean abort = false;
			try {
				new PdfReader(temp);
			} catch (Exception e) {

				DebugLog.log("D", "6432 init of PDF reader object faileddd on filenamepdf = " + temp);

				abort = true;
			}

			if (!abort) {
				final Hashtable<String, String> hashtable = par;
				final Thread t = new Thread() {
					public void run() {
						try {
							Log.d("D", "FULLPAGEDEBUG 3 THREAD");
							handleFullPageThread(hashtable);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				// The tile pass runs as a task on the shared high-res queue rather than on this
				// thread, because it blocks while scrolling and reads and downloads files.
				BrasaVia.getInstance().hrQueue.addTaskFirst(t);
			} else {
				DebugLog.log("D", "6432 NOT adding handlefullpage to HR queue because there is a corrupt PDF on filename = "
						+ temp);

			}
		} else {
			removeFullPage();
		}
	}

	/**
	 * Writes a copy of src, with its last four characters replaced by "_rotated.pdf", in which
	 * every page has rotation 0, and returns that path; "dir/pagetext.pdf" gives
	 * "dir/pagetext_rotated.pdf". IOException and DocumentException from iText reach the caller.
	 */
	public static String manipulatePdf(String src) throws IOException, DocumentException {
		String pathToUse = src.substring(0, src.length() - 4);
		pathToUse += "_rotated.pdf";

		// Read the file and reset the rotation of every page
		PdfReader reader = new PdfReader(src);
		int n = reader.getNumberOfPages();
		for (int i = 1; i <= n; i++) {
			PdfDictionary pageDict = reader.getPageN(i);
			pageDict.put(PdfName.ROTATE, new PdfNumber(0));
		}

		// Create a stamper that writes the result
		PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(pathToUse));

		// Close the stamper
		stamper.close();
		reader.close();

		return pathToUse;
	}

	/**
	 * Builds the high-res tiles for the visible part of the page; synchronized, so two passes on
	 * the same view run one after the other. The first pass for a page parses the reply into rep,
	 * zoom factors and file paths; every pass walks the boxes, skips those off screen or already
	 * shown at the current whole-number scale, and for the rest reads local tiles, queues
	 * downloads or renders from the PDF and posts an ImageView through message 12.
	 */
	public synchronized void handleFullPageThread(final Hashtable<String, String> params) {

		DebugLog.log("D", "handleFullPageThread");

		// A reply carries the page's external id; translateId maps it back to a slot, and a
		// mismatch means the view has moved to another page, so the reply is dropped.
		if (pageId != BrasaVia.getInstance().translateId.get(params.get("pageId")))
			return;
		// Captured so the loop and the download threads can tell whether setPageId changed pageId
		// meanwhile.
		final int localPageId = pageId;
		ArrayList<int[]> repWork;
		if (rep == null) {
			String stringMatrix = params.get("matrix");
			if (stringMatrix == null) {
				return;
			}

			// The matrix holds two fractions, x then y: "3,2,3,2" gives zoomX = zoomY = 1.5. A
			// zero denominator makes the numerator the factor, so "2,0,1,1" gives zoomX 2 and
			// zoomY 1. The four raw ints are kept in highResMatrix for PDF rendering.
			String[] matrix = stringMatrix.split(",");
			int xNum = Integer.parseInt(matrix[0]);
			int xDen = Integer.parseInt(matrix[1]);
			int yNum = Integer.parseInt(matrix[2]);
			int yDen = Integer.parseInt(matrix[3]);

			highResMatrix = new int[] { xNum, xDen, yNum, yDen };
			zoomX = (xDen != 0 ? ((float) xNum) / xDen : xNum);
			zoomY = (yDen != 0 ? ((float) yNum) / yDen : yNum);

			String machineServer = params.get("machine");

			String baseUrl = params.get("baseUrl");

			String boxes = params.get("boxes");

			ArrayList<int[]> tempRep = new ArrayList<int[]>();

			// Boxes are rows separated by ";" with comma-separated fields; each row takes its
			// first six fields, and a field that is not an integer becomes 0, so "1,2,a,4,5,6"
			// becomes {1,2,0,4,5,6}.
			String[] rows = boxes.split(";");
			for (int x = 0; x < rows.length; x++) {
				String[] row = rows[x].split(",");
				int[] intRow = new int[6];
				for (int y = 0; y < 6; y++) {
					try {
						intRow[y] = Integer.parseInt(row[y]);
					} catch (NumberFormatException e) {
						intRow[y] = 0;
					}
				}
				tempRep.add(intRow);
			}

			rep = tempRep;
			String[] baseUrlParts = baseUrl.split("/");

			String localUrl = "";
			int amountToSplitBy = baseUrlParts.length - 4;
			try {
				if (baseUrlParts.length > 5) {
					localUrl = TextUtils.join("/",
							Arrays.asList(baseUrlParts).subList(amountToSplitBy, baseUrlParts.length - 1));
				}
			} catch (Exception e1) {
				if (baseUrlParts.length > 5)
					localUrl = TextUtils.join("/", Arrays.asList(baseUrlParts).subList(3, baseUrlParts.length - 1));
			}

			DebugLog.log("D", "localurl: " + localUrl);
			// Tiles and archive markers live in the same local folder as pagetext.pdf; the marker
			// paths are archive.zip with "graph" or "text" appended, as checked by
			// highResImageExists.
			filePath = BrasaVia.getInstance().dataStorage + "newsmemvol/" + localUrl + "/";
			String archive = filePath + "archive.zip";
			archiveGraph = archive + "graph";
			archiveText = archive + "text";

			// make sure the machine server carries a scheme
			if (!machineServer.startsWith("http://")) {
				machineServer = "http://" + machineServer;
			}
			// fileUrl is the remote folder of the tiles, so tile URLs are fileUrl plus the same
			// "pag_" names used locally.
			fileUrl = machineServer + baseUrl;

			Log.d("D", "machine server is = " + machineServer);

			fileNamePdf = BrasaVia.getInstance().dataStorage + "newsmemvol/" + localUrl + "/pagetext.pdf";

			PdfReader reader = null;

			try {
				reader = new PdfReader(fileNamePdf);
			} catch (Exception e) {
				DebugLog.log("D", "6432 init 1 of PDF reader faileddd on filenamepdf = " + fileNamePdf);
			}
			// The rotation of page 1 decides for the whole file; a rotated file is rewritten by
			// manipulatePdf and fileNamePdf then points at the copy, while a failed rewrite leaves
			// the original path.
			if (reader.getPageRotation(1) != 0) {
				try {
					DebugLog.log("D", "6432 An upsidedown PDF (pagetext.pdf) has been detected. Trying to flip it.");
					fileNamePdf = manipulatePdf(fileNamePdf);
				} catch (Exception e) {
					DebugLog.log("D", "6432 A PDF was detected to be 180 degrees and flipping it failed, sorry!");
				}
			}
		}
		repWork = rep;

		visibleArea = getVisibleArea();

		// usePdf is rechecked on every pass; the shared hasPageTextPDF and useMBitmapCorrection
		// flags set here feed the brightness correction in the merge methods.
		File file = new File(fileNamePdf);
		usePdf = file.exists();
		if (usePdf) {
			BrasaVia.hasPageTextPDF = true;
		} else {
			BrasaVia.useMBitmapCorrection = true;
		}
		DebugLog.log("D", "cicli " + usePdf);
		int x;
		Bitmap imageMediumGraph = null;

		// The whole mid-res graph.jpg is read once per pass and serves as the fallback graphic
		// when a box has text but no high-res graph tile.
		if (repWork.size() > 0) {
			DebugLog.log("D", "highResImageExists imageMediumGraph " + filePath + "graph.jpg" + " SI");
			imageMediumGraph = BitmapUtil.readImage(filePath + "graph.jpg", localPageId);
		}
		// The loop stops as soon as the view changes page or full-page mode is turned off, so a
		// long pass is not finished for a page no longer shown.
		for (x = 0; x < repWork.size() && localPageId == pageId && isFullPage; x++) {
			if (repWork.get(x) == null)
				continue;
			if (!isFullPage)
				break;

			int[] articleBox = repWork.get(x);

			// Blocks while the list is scrolling, then reads actualScale afresh so each box uses
			// the scale in force after the scroll.
			waitUntilNotScrolling();
			final float actualScale = BrasaVia.getInstance().actualScale;
			// Rows store y before x and height before width: a row {c0, c1, y, x, h, w} becomes
			// {x, y, w, h, scale}. Index 4 keeps actualScale truncated to an int, which
			// scaleIsChanged compares later; columns 0 and 1 only name the tile file.
			final int[] boxFromJS = { articleBox[3], articleBox[2], articleBox[5], articleBox[4], (int) actualScale };
			float[] newBox = adaptBoxToPageSize(boxFromJS);

			int id = getIdFromBox(boxFromJS);

			if (!boxIsVisible(newBox)) {
				if (viewExists(id)) {
				}
				continue;
			}

			int origX, origY, width, height;
			// A box already in HT is rebuilt only when the whole-number scale in its tag differs
			// from the current one; otherwise it is skipped.
			if (!viewExists(id) || scaleIsChanged(id)) {
				origX = (int) (newBox[0] * actualScale);
				origY = (int) (newBox[1] * actualScale);
				width = (int) (newBox[2] * actualScale);
				height = (int) (newBox[3] * actualScale);
			} else {
				continue;
			}

			DebugLog.log("D", "handleFullPageThread after box id " + id);
			// Tile names come from the first two row columns: a row starting 4,7 uses pag_4_7.jpg
			// for the graphic and pag_4_7.gif for the text, locally under filePath and remotely
			// under fileUrl.
			String fileName = "pag_" + articleBox[0] + "_" + articleBox[1];
			final String fileGraph = filePath + fileName + ".jpg";
			final String fileText = filePath + fileName + ".gif";
			final String fileGraphUrl = fileUrl + fileName + ".jpg";
			final String fileTextUrl = fileUrl + fileName + ".gif";

			boolean mustDownloadText = false;
			if (!usePdf) {
				// Text tiles are fetched only when there is no PDF to render from, the app is
				// online and highResImageExists does not already report the file.
				mustDownloadText = (BrasaVia.getInstance().online && !highResImageExists(fileText));

				DebugLog.log("D", "handleFullPageThread mustDownloadText " + (mustDownloadText ? " yes " : " no "));
				if (mustDownloadText) {
					Thread t = new Thread() {
						public void run() {
							DebugLog.log("D", "downloadBox Text");
							downloadBox(fileText, fileTextUrl, TYPE_TEXT, boxFromJS, localPageId);
						}
					};
					// Downloads run as separate tasks on the same queue, text through addTaskFirst
					// and graph through addTask; each download thread may draw its own box when it
					// finishes.
					BrasaVia.getInstance().hrQueue.addTaskFirst(t);
				}
			}

			boolean mustDownloadGraph = (BrasaVia.getInstance().online && !highResImageExists(fileGraph));

			if (mustDownloadGraph) {
				Thread t = new Thread() {
					public void run() {
						DebugLog.log("D", "downloadBox Graph");
						downloadBox(fileGraph, fileGraphUrl, TYPE_GRAPH, boxFromJS, localPageId);
					}
				};
				BrasaVia.getInstance().hrQueue.addTask(t);
			}

			// both parts are being downloaded, the download threads will show the box
			if (mustDownloadText && mustDownloadGraph) {
				continue;
			}

			Bitmap imageGraph = null;
			if (!mustDownloadGraph) {
				imageGraph = BitmapUtil.readHRImage(fileGraph);
			}

			Bitmap imageText = getTextBoxImage(boxFromJS, fileText);

			Bitmap image = null;

			// Composition order: high-res graph plus text when both exist; otherwise text over a
			// box cut from the mid-res graph.jpg; otherwise the text image alone, which may be
			// null and then leaves an empty view that a later view with the same id replaces in
			// addFullPageImage.
			if (imageText != null && imageGraph != null) {
				try {
					image = mergeBitmap(imageGraph, imageText);
				} catch (OutOfMemoryError excep) {
					DebugLog.log("D", "OutOfMemoryError 1 caught when trying mergeBitmap, GCing and trying again");
					excep.printStackTrace();
					BrasaVia.getInstance().sendMainThreadMessage(8, pageId);
					System.gc();
					try {
						image = mergeBitmap(imageGraph, imageText);
					} catch (OutOfMemoryError excep2) {
						DebugLog.log("D", "OutOfMemoryError 1 caught again when trying mergeBitmap, giving up on operation");
						excep2.printStackTrace();
					}
				}
			} else if (imageText != null && imageMediumGraph != null) {
				DebugLog.log("D", "highResImageExists imageText != null && imageMediumGraph != null");
				Bitmap imageGraphFinal = getBoxImageMediumGraph(boxFromJS, imageMediumGraph);

				DebugLog.log("D", "highResImageExists imageMediumGraph " + imageGraphFinal + " exists");

				try {
					// The cut-out is in mid-res pixels at page-times-zoom size, so dividing by
					// zoom brings it back: a 300 by 120 cut with zoomX 1.5 and zoomY 1.2 becomes
					// 200 by 100 before the text tile is drawn over it.
					imageGraphFinal = Bitmap.createScaledBitmap(imageGraphFinal,
							(int) (imageGraphFinal.getWidth() / zoomX),
							(int) (imageGraphFinal.getHeight() / zoomY), false);
				} catch (OutOfMemoryError excep) {
					DebugLog.log("D", "OutOfMemoryError 1.9 caught when trying createScaledBitmap, GCing and trying again");
					excep.printStackTrace();
					BrasaVia.getInstance().sendMainThreadMessage(8, pageId);
					System.gc();
					try {
						imageGraphFinal = Bitmap.createScaledBitmap(imageGraphFinal,
								(int) (imageGraphFinal.getWidth() / zoomX),
								(int) (imageGraphFinal.getHeight() / zoomY),
								false);
					} catch (OutOfMemoryError excep2) {
						DebugLog.log("D", "OutOfMemoryError 1.9 caught again when trying createScaledBitmap, giving up on operation");
						excep2.printStackTrace();
					}
				}
				try {
					image = mergeBitmap(imageGraphFinal, imageText);
				} catch (OutOfMemoryError excep) {
					DebugLog.log("D", "OutOfMemoryError 2 caught when trying mergeBitmap, GCing and trying again");
					excep.printStackTrace();
					BrasaVia.getInstance().sendMainThreadMessage(8, pageId);
					System.gc();
					try {
						image = mergeBitmap(imageGraphFinal, imageText);
					} catch (OutOfMemoryError excep2) {
						DebugLog.log("D", "OutOfMemoryError 2 caught again when trying mergeBitmap, giving up on operation");
						excep2.printStackTrace();
					}
				}
			} else {
				DebugLog.log("D", "handleFullPageThread imageGraph is not null");
				image = imageText;
			}

			// Tag and id let setScale, viewExists and scaleIsChanged find and re-place this tile;
			// position and size use the truncated scaled box.
			ImageView iv = new ImageView(BrasaVia.getInstance());
			iv.setTag(boxFromJS);

			iv.setId(id);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
			lp.setMargins(origX, origY, 0, 0);
			iv.setLayoutParams(lp);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);

			if (image != null) {
				iv.setImageBitmap(image);
			} else {
				DebugLog.log("D", "immagine null");
			}
			waitUntilNotScrolling();
			// The view is built on this worker but added on the handler's thread through message
			// 12, after waiting out any scroll.
			sendMessage(12, iv);
		}
	}

	/**
	 * Cuts a box out of the mid-res page bitmap: the box is scaled by zoom to page units, then
	 * divided by pageResize to bitmap pixels. With zoomX 1.5 and pageResize 0.5 a box x of 100
	 * becomes 150 page units and pixel 300. Bitmap.createBitmap throws IllegalArgumentException if
	 * the rectangle leaves the source bitmap.
	 */
	private Bitmap getBoxImageMediumGraph(int[] box, Bitmap image) {
		DebugLog.log("D", "getBoxImageMediumGraph width: " + image.getWidth() + "height" + image.getHeight());

		DebugLog.log("D", "getBoxImageMediumGraph box[0]: " + box[0] + " box[1]: " + box[1] + " box[2]: " + box[2]
				+ " box[3]: " + box[3]);

		float[] newBox = adaptBoxToPageSize(box);

		DebugLog.log("D", "getBoxImageMediumGraph newBox[0]: " + newBox[0] + " newBox[1]: " + newBox[1] + " newBox[2]: "
				+ newBox[2] + " newBox[3]: " + newBox[3] + " and actual scale is " + pageResize);

		int x = (int) (newBox[0] / pageResize);
		int y = (int) (newBox[1] / pageResize);
		int w = (int) (newBox[2] / pageResize);
		int h = (int) (newBox[3] / pageResize);
		DebugLog.log("D", "getBoxImageMediumGraph x: " + x + " y: " + y + " w: " + w + " h: " + h);

		return Bitmap.createBitmap(image, x, y, w, h);
	}

	/**
	 * Converts a box {x, y, w, h} to page units by the zoom factors; a fifth entry, if present, is
	 * ignored. With zoomX 2 and zoomY 1.5, {10, 20, 30, 40} becomes {20, 30, 60, 60}.
	 */
	private float[] adaptBoxToPageSize(int[] box) {
		float origXtemp, origYtemp, widthtemp, heighttemp;
		origXtemp = box[0] * zoomX;
		origYtemp = box[1] * zoomY;
		widthtemp = box[2] * zoomX;
		heighttemp = box[3] * zoomY;

		float[] newBox = { origXtemp, origYtemp, widthtemp, heighttemp };
		return newBox;
	}

	/**
	 * The four raw matrix integers from the full-page reply, passed unchanged to
	 * BitmapUtil.getBoxFromPdf.
	 */
	int[] highResMatrix;

	/**
	 * Chooses the text source for one box: with a page PDF it opens the renderer on first use and
	 * renders the box from it, otherwise it reads the high-res .gif tile; either way the result
	 * can be null.
	 */
	private Bitmap getTextBoxImage(int[] TextBox, String fileText) {

		Bitmap boxFromPdf;

		if (usePdf) {
			try {
				openPdf();
			} catch (Exception e) {
			}
			BrasaVia.hasPageTextPDF = true;
			boxFromPdf = BitmapUtil.getBoxFromPdf(TextBox, pdf, highResMatrix);
		} else {
			boxFromPdf = BitmapUtil.readHRImage(fileText);
		}
		return boxFromPdf;
	}

	/**
	 * Opens the PDF renderer at most once per page, since setPageId clears pdf, and does nothing
	 * when usePdf is false. Failures are only logged, leaving pdf null.
	 */
	private void openPdf() {
		FileInputStream fis = null;
		try {
			if (pdf == null && usePdf) {
				fis = new FileInputStream(fileNamePdf);
				FileDescriptor fd = fis.getFD();
				pdf = new PDF(fd, 2);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Message.obtain takes a pooled message; the handler runs on the thread it was bound to, so
	 * views handed over here are added to the hierarchy there and not on the worker.
	 */
	private void sendMessage(int operation, Object object) {
		Message msg = Message.obtain();
		msg.obj = object;
		msg.what = operation;
		mHandlerFullPage.sendMessage(msg);
	}

	final int TYPE_TEXT = 0;
	final int TYPE_GRAPH = 1;

	/**
	 * Index 0 is text and index 1 is graph, chosen by the ".jpg" suffix. Once the page's archive
	 * file is seen, that type is reported as present for every tile without checking the tile
	 * file, and the flag stays true until setPageId moves the view to another page.
	 */
	private boolean highResImageExists(String fileName) {
		int type = 0;
		String archiveName = archiveText;
		if (fileName.endsWith(".jpg")) {
			type = TYPE_GRAPH;
			archiveName = archiveGraph;
		}
		if (!highResZip[type]) {
			DebugLog.log("D", "hightResImageExists highResZip[type] false");
			if (new File(archiveName).exists()) {
				DebugLog.log("D", "hightResImageExists new File(archiveName).exists()");
				highResZip[type] = true;
			} else {
				DebugLog.log("D", "hightResImageExists not  new File(archiveName).exists()");
				// Without an archive the answer is the tile file's own existence and nothing is
				// cached, so each call checks the file again.
				return new File(fileName).exists();
			}
		}

		return true;
	}

	/**
	 * Polls the shared isScrolling flag every 20 ms and returns only when it is false; the calling
	 * thread is blocked meanwhile, and an interrupt is logged without ending the wait.
	 */
	private static void waitUntilNotScrolling() {
		while (BrasaVia.getInstance().isScrolling) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	public String getRenderAndExtractionTimes() {
		return _renderAndExtractionTimes;
	}

	/**
	 * Derives a view id from the box in page units as a weighted sum: an adapted box {10, 20, 30,
	 * 40} gives 11*10 + 22*20 + 43*30 + 34*40 = 3200. Fractions are summed before the final cast
	 * to int.
	 */
	private int getIdFromBox(int[] boxFromJSPar) {
		float[] boxFromJS = adaptBoxToPageSize(boxFromJSPar);
		int id;
		id = (int) ((boxFromJS[0] + 1) * 10 + (boxFromJS[1] + 2) * 20 + (boxFromJS[3] + 3) * 30 + (boxFromJS[2] + 4)
				* 40);
		return id;
	}

	/**
	 * Runs on the high-res queue for one tile file. It downloads only when the box is visible and
	 * the file is not already reported, and draws only if the box is still visible and the view
	 * still shows localPageId afterwards. It then pairs the file with its counterpart, the .jpg
	 * for a text download and the text image for a graph download, and posts one ImageView for the
	 * box.
	 */
	void downloadBox(String fileName, String localFileUrl, int type, int[] box, int localPageId) {
		boolean fileNameExists = highResImageExists(fileName);

		float[] textBox = adaptBoxToPageSize(box);

		// && stops at the first false, so saveImage is skipped for boxes already off screen or
		// present; visibility is tested again after the download because scrolling may have moved
		// the box away meanwhile.
		if (boxIsVisible(textBox) && !fileNameExists
				&& WebUtil.saveImage(localFileUrl, fileName, BrasaVia.getInstance().localTempFolder)
				&& boxIsVisible(textBox) && localPageId == pageId) {
			float actualScale = BrasaVia.getInstance().actualScale;
			int origX = Math.round(textBox[0] * actualScale);
			int origY = Math.round(textBox[1] * actualScale);
			int width = Math.round(textBox[2] * actualScale);
			int height = Math.round(textBox[3] * actualScale);

			Bitmap imageText = null;
			Bitmap imageGraph = null;
			if (type == TYPE_TEXT) {

				if (highResImageExists(fileName)) {
					DebugLog.log("D", "highResImageExists " + fileName);
					imageText = BitmapUtil.readHRImage(fileName);

					if (imageText == null) {
						DebugLog.log("D", "highResImageExists " + fileName + " is null");

					} else {
						DebugLog.log("D", "highResImageExists " + fileName + " is not null");

					}
				} else {
					DebugLog.log("D", "highResImageExists not exists" + fileName);
				}

				String fileGraph = fileName.replace(".gif", ".jpg");
				if (highResImageExists(fileGraph)) {
					DebugLog.log("D", "highResImageExists fileGraph " + fileGraph + " exists");
					imageGraph = BitmapUtil.readHRImage(fileGraph);
				}

			} else {
				if (highResImageExists(fileName)) {
					imageGraph = BitmapUtil.readHRImage(fileName);
				}
				String fileText = fileName.replace(".jpg", ".gif");

				// For a graph download the text side goes through getTextBoxImage, so it comes
				// from the PDF when one exists.
				imageText = getTextBoxImage(box, fileText);
			}

			Bitmap image = null;
			if (imageText != null && imageGraph != null) {
				DebugLog.log("D", "highResImageExists imageText != null && imageGraph != null");
				try {
					image = mergeBitmap(imageGraph, imageText);
				} catch (OutOfMemoryError excep) {
					DebugLog.log("D", "OutOfMemoryError 3 when trying mergeBitmap, GCing and retrying");
					excep.printStackTrace();
					BrasaVia.getInstance().sendMainThreadMessage(8, pageId);
					System.gc();
					try {
						image = mergeBitmap(imageGraph, imageText);
					} catch (OutOfMemoryError excep2) {
						DebugLog.log("D", "OutOfMemoryError 3 again when trying mergeBitmap, giving up on operation");
						excep2.printStackTrace();
					}
				}
			} else if (imageText != null) {
				image = imageText;
			} else {
				image = imageGraph;
			}

			ImageView iv = new ImageView(BrasaVia.getInstance());

			iv.setTag(box);
			int id = getIdFromBox(box);
			iv.setId(id);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
			lp.setMargins(origX, origY, 0, 0);
			iv.setLayoutParams(lp);

			iv.setScaleType(ImageView.ScaleType.FIT_XY);

			if (image != null) {
				iv.setImageBitmap(image);
			} else {
				DebugLog.log("D", "highResImageExists immagine null");
			}
			waitUntilNotScrolling();
			sendMessage(12, iv);

		}
	}

	/**
	 * Scales the page-unit box by actualScale to view pixels and tests it against the part of this
	 * view now on screen; a view wholly off screen makes every box invisible. Rect.intersect only
	 * changes the local rectangle.
	 */
	private boolean boxIsVisible(float[] box) {
		float scale = BrasaVia.getInstance().actualScale;
		int origX = (int) (box[0] * scale);
		int origY = (int) (box[1] * scale);
		int width = (int) (box[2] * scale);
		int height = (int) (box[3] * scale);

		Rect thisImage = new Rect(origX, origY, origX + width, origY + height);
		Rect localVisibleArea = new Rect();
		boolean isVisible = this.getLocalVisibleRect(localVisibleArea);

		return isVisible && thisImage.intersect(localVisibleArea);
	}

	/**
	 * Same merge as mergeBitmap, plus one rule for an overlay whose name contains "text.gif": if
	 * its top-left pixel is pure white, the overlay is drawn with alpha 110 out of 255 rather than
	 * opaque. name and page are used only for that check and logging.
	 */
	public static Bitmap mergeBitmapNew(Bitmap first, Bitmap second, String name, int page) {
		Bitmap bmOverlay = null;
		try {

			bmOverlay = Bitmap.createBitmap(first.getWidth(), first.getHeight(), first.getConfig());
			Paint paint1 = new Paint();

			Canvas canvas = new Canvas(bmOverlay);
			canvas.drawBitmap(first, new Matrix(), paint1);

			Matrix mtrx = new Matrix();
			float scaleX = (float) first.getWidth() / second.getWidth();
			float scaleY = (float) first.getHeight() / second.getHeight();
			mtrx.setScale(scaleX, scaleY);

			Paint paint2 = new Paint();
			paint2.setFilterBitmap(true);

			if (name.contains("text.gif")) {
				Log.d("D", "mergeBitmap debug name = " + name);
				Log.d("D", "mergeBitmap debug page = " + page);
				Log.d("D", "mergeBitmap debug second.hasAlpha = " + second.hasAlpha());

				// Only the RGB of that one corner pixel is tested and its alpha is ignored, so a
				// fully transparent white corner also triggers the reduced alpha.
				int pixel = second.getPixel(0, 0);
				int redValue = Color.red(pixel);
				int blueValue = Color.blue(pixel);
				int greenValue = Color.green(pixel);

				if (redValue == 255 && blueValue == 255 && greenValue == 255) {
					Log.d("D", "mergeBitmap debug WHITE TEXT.GIF DETECTED/ APPLYING 50% ALPHA = " + redValue);
					paint2.setAlpha(110);
				}
				Log.d("D", "mergeBitmap debug redValue = " + redValue);
				Log.d("D", "mergeBitmap debug greenValue = " + greenValue);
				Log.d("D", "mergeBitmap debug blueValue = " + blueValue);

			}

			// When the build version string is "19", no page PDF has been seen and the correction
			// flag is set, the overlay is drawn at alpha 110 and the merged result then goes
			// through changeBitmapContrastBrightness with contrast 1.9 and brightness -200.
			if (BrasaVia.BUILD_VERSION.equals("19") && !BrasaVia.hasPageTextPDF && BrasaVia.useMBitmapCorrection) {
				DebugLog.log("D", "My Version is: " + BrasaVia.BUILD_VERSION);
				paint2.setAlpha(110);
			}
			canvas.drawBitmap(second, mtrx, paint2);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Boost Contrast and Brightness.
		if (BrasaVia.BUILD_VERSION.equals("19") && !BrasaVia.hasPageTextPDF && BrasaVia.useMBitmapCorrection) {
			DebugLog.log("D", "My Version is: " + BrasaVia.BUILD_VERSION);
			bmOverlay = changeBitmapContrastBrightness(bmOverlay, 1.9f, -200f);
		}
		return bmOverlay;
	}

	/**
	 * Draws first at its own size on a new bitmap of the same size and config, then stretches
	 * second over it with filtering: first 1000 by 800 and second 500 by 400 give a scale of 2 on
	 * both axes. Exceptions are logged and can leave a null or partly drawn result, while
	 * OutOfMemoryError is not caught and reaches the caller.
	 */
	public static Bitmap mergeBitmap(Bitmap first, Bitmap second) {
		Bitmap bmOverlay = null;
		try {

			bmOverlay = Bitmap.createBitmap(first.getWidth(), first.getHeight(), first.getConfig());
			Paint paint1 = new Paint();

			Canvas canvas = new Canvas(bmOverlay);
			canvas.drawBitmap(first, new Matrix(), paint1);

			Matrix mtrx = new Matrix();
			float scaleX = (float) first.getWidth() / second.getWidth();
			float scaleY = (float) first.getHeight() / second.getHeight();
			mtrx.setScale(scaleX, scaleY);

			Paint paint2 = new Paint();
			paint2.setFilterBitmap(true);

			if (BrasaVia.BUILD_VERSION.equals("19") && !BrasaVia.hasPageTextPDF && BrasaVia.useMBitmapCorrection) {
				DebugLog.log("D", "My Version is: " + BrasaVia.BUILD_VERSION);
				paint2.setAlpha(110);
			}
			canvas.drawBitmap(second, mtrx, paint2);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Boost Contrast and Brightness.
		if (BrasaVia.BUILD_VERSION.equals("19") && !BrasaVia.hasPageTextPDF && BrasaVia.useMBitmapCorrection) {
			DebugLog.log("D", "My Version is: " + BrasaVia.BUILD_VERSION);
			bmOverlay = changeBitmapContrastBrightness(bmOverlay, 1.9f, -200f);
		}
		return bmOverlay;
	}

	/**
	 * Applies a colour matrix that multiplies R, G and B by contrast and adds brightness, leaving
	 * alpha unchanged, with results clamped to 0 to 255. With 1.9 and -200 a channel of 200
	 * becomes 180 and a channel of 100 becomes 0. The source bitmap is not modified.
	 */
	public static Bitmap changeBitmapContrastBrightness(Bitmap bmp, float contrast, float brightness) {
		ColorMatrix cm = new ColorMatrix(new float[] { contrast, 0, 0, 0, brightness, 0, contrast, 0, 0, brightness, 0,
				0, contrast, 0, brightness, 0, 0, 0, 1, 0 });

		Bitmap fixedBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
		Canvas canvas = new Canvas(fixedBitmap);
		Paint painter = new Paint();
		painter.setColorFilter(new ColorMatrixColorFilter(cm));
		canvas.drawBitmap(bmp, 0, 0, painter);

		return fixedBitmap;
	}

	// Loads the low-resolution page image into the LL view
	public void handleLL(Hashtable<String, String> params, int correctPageId) {
		// Besides setting LL, the UI-thread step runs getSizesForLayout on the low-res bitmap,
		// which overwrites pageResize, pageWidth and pageHeight until a mid-res image sets them
		// again.
		String localUrl = params.get("localUrl");

		DebugLog.log("pageid found", "" + correctPageId);
		String fileName = BrasaVia.getInstance().dataStorage + localUrl;
		fileName = fileName.replace("/./", "/");

		DebugLog.log("setting image", fileName);
		DebugLog.log("D", "drawImage filename " + fileName);
		Bitmap image = BitmapUtil.readImage(fileName, correctPageId);
		final Bitmap loaded = image;

		BrasaVia.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getSizesForLayout(loaded, BrasaVia.getInstance().pageWidth * doubleTruck, BrasaVia.getInstance().pageHeight);
				LL.setImageBitmap(loaded);
				LL.setScaleType(ImageView.ScaleType.FIT_START);
			}
		});
	}

	/**
	 * Variant of drawImage2 that always targets the LT view whatever imgType says, and whose LG
	 * branch clears no layer; the merge rules and the final UI-thread step are the same.
	 */
	public void drawImageOffMainThread(Hashtable<String, String> params, int correctPage) {
		String localUrl = params.get("localUrl");

		final String imgType = params.get("imgType");

		DebugLog.log("pageid found", "" + correctPage);
		String fileName = BrasaVia.getInstance().dataStorage + localUrl;
		fileName = fileName.replace("/./", "/");

		DebugLog.log("setting image", fileName);
		Log.d("D", "Tobin Mid Res Check 1 drawImageOffMainThread = " + fileName);

		Bitmap image = BitmapUtil.readImage(fileName, correctPage);
		DebugLog.log("D", "drawImage filename " + fileName);
		final ImageView iv = LT;
		Log.d("D", "DRAWIMAGE DEBUG WITH IMGTYPE = " + imgType);

		if (imgType.contentEquals("LL")) {
			DebugLog.log("D", "drawImage mergeBitmap LL");
		}

		if (image != null) {
			if (imgType.contentEquals("LG")) {

				BrasaVia.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (LG != null) {
						}
					}
				});

				String fileNameText = fileName.replace("graph.jpg", "text.gif");

				Bitmap imageText = BitmapUtil.readImage(fileNameText, correctPage);
				if (imageText != null) {
					try {
						image = mergeBitmap(image, imageText);
					} catch (OutOfMemoryError e) {
						DebugLog.log("D", "OutOfMemoryError 4 when trying mergeBitmap, GCing and retrying");
						e.printStackTrace();
						BrasaVia.getInstance().sendMainThreadMessage(8, correctPage);
						System.gc();
						try {
							image = mergeBitmap(image, imageText);
						} catch (OutOfMemoryError e2) {
							DebugLog.log("D", "OutOfMemoryError 4 again when trying mergeBitmap, giving up on operation");
							e2.printStackTrace();
						}
					}
					DebugLog.log("D", "drawImage mergeBitmap LG");
				}

			} else if (imgType.contentEquals("LT")) {
				String fileNameText = fileName.replace("text.gif", "graph.jpg");
				DebugLog.log("D", "fileNameText " + fileNameText);
				Bitmap imageText = BitmapUtil.readImage(fileNameText, correctPage);
				if (imageText != null) {
					try {
						image = mergeBitmap(imageText, image);
					} catch (OutOfMemoryError e) {
						DebugLog.log("D", "OutOfMemoryError 5 when trying mergeBitmap, GCing and trying again ");
						e.printStackTrace();
						System.gc();
						BrasaVia.getInstance().sendMainThreadMessage(8, correctPage);
						try {
							image = mergeBitmap(imageText, image);
						} catch (OutOfMemoryError e2) {
							DebugLog.log("D", "OutOfMemoryError 5 again when trying mergeBitmap, giving up on operation");
						}
					}
					DebugLog.log("D", "drawImage mergeBitmap LT");
				}
			}
			final Bitmap resultCopy = image;
			final ImageView waitic = iv;
			BrasaVia.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getSizesForLayout(resultCopy, BrasaVia.getInstance().pageWidth * doubleTruck, BrasaVia
							.getInstance().pageHeight);
					waitic.setImageBitmap(resultCopy);
				}
			});
		}

		final Bitmap finalImage = image;
		final ImageView finalIV = iv;
		final String finalType = imgType;
		BrasaVia.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				if (finalType.contentEquals("LL")) {
					finalIV.setScaleType(ImageView.ScaleType.FIT_START);
				} else {
					final ImageView setScaleIV = finalIV;
					float scaleImage = BrasaVia.getInstance().actualScale * pageResize;
					if (setScaleIV != null) {
						final Matrix mtrx = new Matrix();
						mtrx.setScale(scaleImage, scaleImage);
						setScaleIV.setImageMatrix(mtrx);
						setScaleIV.setScaleType(ImageView.ScaleType.MATRIX);
						setScaleIV.invalidate();
					}
					repositioningExtra(pageWidth, pageHeight);
					midResimage = finalImage;
					if (isFullPage && requestFullPage) {
						setFullPage(true);
					} else {
						requestFullPage = false;
					}
					if (highlights != null) {
						handleHighlight(highlights);
						highlights = null;
					}

				}
			}
		});
	}

	/**
	 * Touches views directly, so it must be called on the UI thread. When the renderMidRes default
	 * is "1" and a prebuilt midresmerge.png exists beside the requested file, that image is shown
	 * as is for LG and LT requests; otherwise the requested file is merged with its sibling
	 * through mergeBitmapNew. In both paths mid-res results go to LT, while LL requests are drawn
	 * into LG with FIT_START.
	 */
	public void drawImage(Hashtable<String, String> params) {
		String localUrl = params.get("localUrl");

		String imgType = params.get("imgType");

		String fileName = BrasaVia.getInstance().dataStorage + localUrl;
		fileName = fileName.replace("/./", "/");

		String fileNameMidResFinal = "";
		File midRes = null;
		if (BrasaVia.getInstance().defaultParams.get("renderMidRes") != null
				&& BrasaVia.getInstance().defaultParams.get("renderMidRes").equals("1")) {

			// The regex replaces the last path segment: ".../p1/graph.jpg" becomes
			// ".../p1/midresmerge.png", so one merged file serves both layers of the page.
			fileNameMidResFinal = fileName.replaceAll("([^/]+$)", "midresmerge.png");
			midRes = new File(fileNameMidResFinal);

			Log.d("D", "Tobin Mid Res Check drawImage fileNameBase = " + fileName + " fileNameMidResFinal = "
					+ fileNameMidResFinal);
		}

		// LL requests never use the merged file, even when it exists.
		if (midRes != null && midRes.exists() && !imgType.contentEquals("LL")) {
			Log.d("D", "Tobin Mid Res Check midRes Exists 2 Do The Merge");

			Bitmap image = BitmapUtil.readImage(fileNameMidResFinal, pageId);

			DebugLog.log("D", "drawImage filename " + fileName);

			ImageView iv = LT;
			Log.d("D", "Tobin Mid Res Check 2 drawImage = " + fileName);

			Log.d("D", "DRAWIMAGE DEBUG WITH IMGTYPE = " + imgType);
			if (imgType.contentEquals("LL")) {
				iv = LG;

				DebugLog.log("D", "drawImage mergeBitmap LL");

			}

			if (image != null) {
				if (imgType.contentEquals("LG")) {
					if (LG != null) {
						LG.setImageBitmap(null);
					}
					iv.setImageBitmap(null);
					fileName.replace("graph.jpg", "text.gif");

					Bitmap imageText = image;
					if (imageText != null) {
						DebugLog.log("D", "drawImage mergeBitmap LG");
					}
				} else if (imgType.contentEquals("LT")) {

					String fileNameText = fileName.replace("text.gif", "graph.jpg");
					DebugLog.log("D", "fileNameText " + fileNameText);

					Bitmap imageText = image;
					if (imageText != null) {
						DebugLog.log("D", "drawImage mergeBitmap LT");
					}
				}

				getSizesForLayout(image, BrasaVia.getInstance().pageWidth * doubleTruck, BrasaVia.getInstance().pageHeight);

				iv.setImageBitmap(image);
			}

			if (imgType.contentEquals("LL")) {
				iv.setScaleType(ImageView.ScaleType.FIT_START);
			} else {
				float scaleImage = BrasaVia.getInstance().actualScale * pageResize;
				if (iv != null) {
					final Matrix mtrx = new Matrix();
					mtrx.setScale(scaleImage, scaleImage);
					iv.setImageMatrix(mtrx);
					iv.setScaleType(ImageView.ScaleType.MATRIX);
					iv.invalidate();
				}
				repositioningExtra(pageWidth, pageHeight);
				midResimage = image;

				if (isFullPage && requestFullPage) {
					setFullPage(true);
				} else {
					requestFullPage = false;
				}
				if (highlights != null) {
					handleHighlight(highlights);
					highlights = null;
				}

			}

		} else {

			Log.d("D", "Tobin Mid Res Check midRes Exists 2 does NOT Exists 1");
			DebugLog.log("pageid found", "" + pageId);
			DebugLog.log("setting image", fileName);

			Bitmap image = null;
			image = BitmapUtil.readImage(fileName, pageId);

			DebugLog.log("D", "drawImage filename " + fileName);

			ImageView iv = LT;
			Log.d("D", "Tobin Mid Res Check 2 drawImage = " + fileName);

			Log.d("D", "DRAWIMAGE DEBUG WITH IMGTYPE = " + imgType);

			if (imgType.contentEquals("LL")) {
				iv = LG;
				DebugLog.log("D", "drawImage mergeBitmap LL");

			}

			if (image != null) {
				if (imgType.contentEquals("LG")) {
					if (LG != null) {
						LG.setImageBitmap(null);
					}
					iv.setImageBitmap(null);

					String fileNameText = fileName.replace("graph.jpg", "text.gif");

					Bitmap imageText = BitmapUtil.readImage(fileNameText, pageId);
					if (imageText != null) {
						try {
							// The retry after an out-of-memory error uses mergeBitmap, which lacks
							// mergeBitmapNew's white-corner alpha rule.
							image = mergeBitmapNew(image, imageText, fileNameText, pageId);
						} catch (OutOfMemoryError e) {
							DebugLog.log("D", "OutOfMemoryError 4 when trying mergeBitmap, GCing and retrying");
							e.printStackTrace();
							BrasaVia.getInstance().sendMainThreadMessage(8, pageId);
							System.gc();
							try {
								image = mergeBitmap(image, imageText);
							} catch (OutOfMemoryError e2) {
								DebugLog.log("D", "OutOfMemoryError 4 again when trying mergeBitmap, giving up on operation");
								e2.printStackTrace();
							}
						}
						DebugLog.log("D", "drawImage mergeBitmap LG");
					}

				} else if (imgType.contentEquals("LT")) {
					String fileNameGraphic = fileName.replace("text.gif", "graph.jpg");
					DebugLog.log("D", "fileNameText " + fileNameGraphic);

					Bitmap imageGraphic = BitmapUtil.readImage(fileNameGraphic, pageId);
					if (imageGraphic != null) {
						try {
							image = mergeBitmapNew(imageGraphic, image, fileNameGraphic, pageId);
						} catch (OutOfMemoryError e) {
							DebugLog.log("D", "OutOfMemoryError 5 when trying mergeBitmap, GCing and trying again ");
							e.printStackTrace();
							System.gc();
							BrasaVia.getInstance().sendMainThreadMessage(8, pageId);
							try {
								image = mergeBitmap(imageGraphic, image);
							} catch (OutOfMemoryError e2) {
								DebugLog.log("D", "OutOfMemoryError 5 again when trying mergeBitmap, giving up on operation");
							}
						}
						DebugLog.log("D", "drawImage mergeBitmap LT");
					}
				}

				getSizesForLayout(image, BrasaVia.getInstance().pageWidth * doubleTruck, BrasaVia.getInstance().pageHeight);
				iv.setImageBitmap(image);

			}

			// The scale step runs even when the image failed to load, so a missing file still
			// clears midResimage and keeps a full-page request parked.
			if (imgType.contentEquals("LL")) {
				iv.setScaleType(ImageView.ScaleType.FIT_START);
			} else {
				float scaleImage = BrasaVia.getInstance().actualScale * pageResize;
				if (iv != null) {
					final Matrix mtrx = new Matrix();
					mtrx.setScale(scaleImage, scaleImage);
					iv.setImageMatrix(mtrx);
					iv.setScaleType(ImageView.ScaleType.MATRIX);
					iv.invalidate();
				}
				repositioningExtra(pageWidth, pageHeight);
				midResimage = image;

				if (isFullPage && requestFullPage) {
					setFullPage(true);
				} else {
					requestFullPage = false;
				}
				if (highlights != null) {
					handleHighlight(highlights);
					highlights = null;
				}
			}
		}
	}

	/**
	 * Fits the bitmap inside the target box keeping its aspect ratio. Target 800 by 1200 and image
	 * 1000 by 1000 give pageResize min(0.8, 1.2) = 0.8 and a page of 800 by 800. A null bitmap
	 * leaves all three fields unchanged.
	 */
	private void getSizesForLayout(Bitmap image, int width, int height) {
		if(image != null) {
		float imageWidth = image.getWidth();
		float imageHeight = image.getHeight();
		pageResize = Math.min(width / imageWidth, height / imageHeight);
		DebugLog.log("D", "pageResize mama: " + pageResize);
		pageWidth = (int) (pageResize * imageWidth);
		pageHeight = (int) (pageResize * imageHeight);
		}
	}

	/**
	 * Applies a new zoom level. Highlights are dropped first, the LG and LT matrices are rebuilt
	 * from actualScale times pageResize, each child of the overlay layers is re-placed from the
	 * box in its tag times the new scale, and this view's own slot position and size are
	 * recomputed as in setPageId. A child with no tag or params raises NullPointerException, which
	 * is caught so that child keeps its old place.
	 */
	public void setScale(float actualScale) {
		DebugLog.log("setScale", "setScale: " + actualScale);
		deleteHighlight();

		float scaleImage = actualScale * pageResize;
		if (LG != null) {
			Matrix mtrx = new Matrix();
			mtrx.setScale(scaleImage, scaleImage);
			LG.setImageMatrix(mtrx);
			LG.setScaleType(ImageView.ScaleType.MATRIX);
			LG.invalidate();
		}
		if (LT != null) {
			Matrix mtrx = new Matrix();
			mtrx.setScale(scaleImage, scaleImage);
			LT.setImageMatrix(mtrx);
			LT.setScaleType(ImageView.ScaleType.MATRIX);
			LT.invalidate();

		}
		if (HG != null) {
			for (int x = HG.getChildCount(); x >= 0; x--) {
				ImageView image = (ImageView) HG.getChildAt(x);
				if (image == null) {
					continue;
				}
				try {
					LayoutParams lp = (LayoutParams) image.getLayoutParams();
					float[] box = (float[]) image.getTag();
					lp.leftMargin = Math.round(box[0] * actualScale);
					lp.topMargin = Math.round(box[1] * actualScale);
					lp.width = Math.round(box[2] * actualScale);
					lp.height = Math.round(box[3] * actualScale);
				} catch (NullPointerException e) {
				}
			}
		}

		// HT tiles store the raw int box from the reply, so it is converted to page units through
		// adaptBoxToPageSize before scaling, unlike the float boxes the other layers store.
		if (HT != null) {
			for (int x = HT.getChildCount(); x >= 0; x--) {
				ImageView image = (ImageView) HT.getChildAt(x);
				if (image == null) {
					continue;
				}

				try {
					LayoutParams lp = (LayoutParams) image.getLayoutParams();

					int[] boxTag = (int[]) image.getTag();
					float[] box = adaptBoxToPageSize(boxTag);

					lp.leftMargin = Math.round(box[0] * actualScale);
					lp.topMargin = Math.round(box[1] * actualScale);
					lp.width = Math.round(box[2] * actualScale);
					lp.height = Math.round(box[3] * actualScale);
				} catch (NullPointerException e) {

				}

			}
		}
		if (highlightView != null) {
			for (int x = highlightView.getChildCount(); x >= 0; x--) {
				View view = highlightView.getChildAt(x);
				if (view == null) {
					continue;
				}
				try {
					LayoutParams lp = (LayoutParams) view.getLayoutParams();
					float[] box = (float[]) view.getTag();
					lp.leftMargin = Math.round(box[0] * actualScale);
					lp.topMargin = Math.round(box[1] * actualScale);
					lp.width = Math.round(box[2] * actualScale);
					lp.height = Math.round(box[3] * actualScale);
				} catch (NullPointerException e) {

				}
			}
		}
		if (extra != null) {
			for (int x = extra.getChildCount(); x >= 0; x--) {
				View view = extra.getChildAt(x);
				if (view == null) {
					continue;
				}
				try {
					LayoutParams lp = (LayoutParams) view.getLayoutParams();
					float[] box = (float[]) view.getTag();
					lp.leftMargin = Math.round(box[0] * actualScale);
					lp.topMargin = Math.round(box[1] * actualScale);
					lp.width = Math.round(box[2] * actualScale);
					lp.height = Math.round(box[3] * actualScale);
				} catch (NullPointerException e) {

				}
			}
		}
		if (addon != null) {
			for (int x = addon.getChildCount(); x >= 0; x--) {
				View view = addon.getChildAt(x);
				if (view == null) {
					continue;
				}
				try {
					LayoutParams lp = (LayoutParams) view.getLayoutParams();
					float[] box = (float[]) view.getTag();
					lp.leftMargin = Math.round(box[0] * actualScale);
					lp.topMargin = Math.round(box[1] * actualScale);
					lp.width = Math.round(box[2] * actualScale);
					lp.height = Math.round(box[3] * actualScale);
				} catch (NullPointerException e) {

				}
			}
		}
		if (clicktest != null) {
			for (int x = clicktest.getChildCount(); x >= 0; x--) {
				View view = clicktest.getChildAt(x);
				if (view == null) {
					continue;
				}
				try {
					LayoutParams lp = (LayoutParams) view.getLayoutParams();
					float[] box = (float[]) view.getTag();

					lp.leftMargin = Math.round(box[0] * actualScale);
					lp.topMargin = Math.round(box[1] * actualScale);
					lp.width = Math.round(box[2] * actualScale);
					lp.height = Math.round(box[3] * actualScale);
				} catch (NullPointerException e) {

				}
			}
		}

		RelativeLayout.LayoutParams lp = (LayoutParams) this.getLayoutParams();
		lp.leftMargin = (int) (BrasaVia.getInstance().slotWidth * actualScale * pageId);
		lp.topMargin = 0;
		lp.width = (int) (BrasaVia.getInstance().pageWidth * actualScale) * doubleTruck;
		DebugLog.log("D", "Pageid " + pageId + " lp.width " + lp.width);
		lp.height = (int) (BrasaVia.getInstance().pageHeight * actualScale);

	}

	/**
	 * Draws or removes highlight rectangles from a reply giving the source image size in imaW and
	 * imaH. Until the mid-res image exists the request is only stored. Coordinates are scaled from
	 * the source image to pageWidth and pageHeight and then by actualScale. Last it sets the
	 * shared atOtherSide flag from how far right the boxes reach on a double-page spread.
	 */
	public void handleHighlight(Hashtable<String, String> params) {
		float minBoxLeft = pageWidth;
		float maxBoxRight = 0;
		if (midResimage == null) {
			highlights = params;
		} else {

			DebugLog.log("D", "handlehightlight isOn=" + params.get("onOff"));

			// Each row in boxes is "x,y,w,h" in source image pixels.
			int imaW = Integer.parseInt(params.get("imaW"));
			int imaH = Integer.parseInt(params.get("imaH"));
			String isOn = params.get("isOn");
			String boxes = params.get("boxes");
			ArrayList<float[]> highlights = new ArrayList<float[]>();

			String[] rows = boxes.split(";");
			for (int x = 0; x < rows.length; x++) {
				String[] row = rows[x].split(",");
				float[] intRow = new float[4];
				for (int y = 0; y < row.length; y++) {
					intRow[y] = Float.parseFloat(row[y]);
				}
				highlights.add(intRow);
			}

			if (highlightView != null) {
				// With pageWidth 800 and imaW 1600, reduceX is 0.5, so a box at x 400 in the
				// source image lands at 200 page units and then 300 pixels at actualScale 1.5.
				float reduceX = pageWidth / (float) imaW;
				DebugLog.log("D", "imaW " + imaW + " reduceX ");
				float reduceY = pageHeight / (float) imaH;
				// isOn "add" keeps existing rectangles; any other value clears them first, and
				// "off" also clears for each row and draws nothing.
				if (!"add".equals(isOn)) {
					highlightView.removeAllViews();
				}

				for (int x = 0; x < highlights.size(); x++) {
					float[] row = highlights.get(x);
					if (row.length >= 4) {
						DebugLog.log("D", " row[0] " + row[0] + " row[1] " + row[1] + " row[2] " + row[2] + " row[3] "
								+ row[3] + " reduceX " + reduceX);
						float actualScale = BrasaVia.getInstance().actualScale;
						float left = row[0] * reduceX * actualScale;
						float top = row[1] * reduceY * actualScale;
						float wid = row[2] * reduceX * actualScale;
						float hei = row[3] * reduceY * actualScale;
						if (left < minBoxLeft) {
							minBoxLeft = left;
						}
						if (left + wid > maxBoxRight) {
							maxBoxRight = left + wid;
						}
						if (!"off".equals(isOn)) {

							float[] box = { wid, hei, top, left };
							CustomRectangleView boxArea = new CustomRectangleView(BrasaVia.getInstance(),
									BrasaVia.getInstance().highlightColor.red,
									BrasaVia.getInstance().highlightColor.green,
									BrasaVia.getInstance().highlightColor.blue,
									BrasaVia.getInstance().highlightColor.alpha, left, top, wid, hei);
							boxArea.setTag(box);
							highlightView.addView(boxArea);
						} else {
							highlightView.removeAllViews();
						}
					}
				}

			}
		}
		// On a spread the boxes count as on the second page when their left edge is beyond 40
		// percent of one page width and their right edge minus a quarter of their span reaches one
		// page width. With page width 1000, left 600 and right 1400: 600 > 400 and 1400 - 200 =
		// 1200 >= 1000, so atOtherSide is true. Without boxes minBoxLeft starts at this view's
		// pageWidth and maxBoxRight at 0.
		if (BrasaVia.getInstance().doubleTrucks.length > pageId && BrasaVia.getInstance().doubleTrucks[pageId]) {
			if (minBoxLeft > BrasaVia.getInstance().pageWidth * .4
					&& (maxBoxRight - (maxBoxRight - minBoxLeft) / 4) >= BrasaVia.getInstance().pageWidth) {

				BrasaVia.getInstance().atOtherSide = true;
			} else {
				BrasaVia.getInstance().atOtherSide = false;
			}
		} else {
			BrasaVia.getInstance().atOtherSide = false;
		}

	}

	public void deleteHighlight() {
		RelativeLayout highlightView = (RelativeLayout) this.findViewWithTag("highlight");
		if (highlightView != null) {
			DebugLog.log("Touch", "touch deleteHighlight");
			highlightView.removeAllViews();
		}
	}

	/**
	 * Looks the id up only in HT, the layer that holds full-page tiles.
	 */
	private boolean viewExists(int id) {
		if (HT != null) {
			if (HT.findViewById(id) != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Compares the whole-number scale at index 4 of the tile's tag with the current one, so 1.2 to
	 * 1.8 counts as unchanged while 1.8 to 2.1 does not. A missing view returns false.
	 */
	private boolean scaleIsChanged(int id) {

		if (HT != null) {
			View boxView = HT.findViewById(id);
			if (boxView != null) {
				int[] box = (int[]) boxView.getTag();
				if (box[4] != (int) BrasaVia.getInstance().actualScale) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Handler target for message 13; a missing layer or id is only logged.
	 */
	public void deleteFullImage(int id) {
		DebugLog.log("D", "deleteFullImage " + id);

		if (HT != null) {
			ImageView textImage = (ImageView) HT.findViewById(id);
			if (textImage != null) {
				HT.removeView(textImage);
				DebugLog.log("D", "deleteFullImage id " + id);
			} else {

				DebugLog.log("D", "deleteFullImage id " + id + " not found");
			}
		} else {

			DebugLog.log("D", "HT not found");
		}
	}

	/**
	 * Parses extraLinks as ";"-separated entries of ","-separated fields and hands each to
	 * showExtra with the page, date and edition; showExtra ignores entries with seven fields or
	 * fewer. type stays 0 and only selects the first field for logging.
	 */
	public void handleExtra(String extraLinks, String currentIssuePath, String page, String date, String edition) {
		DebugLog.log("D", "handleExtra: " + extraLinks);
		String[] extras = extraLinks.split(";");
		int type;
		for (int x = 0; x < extras.length; x++) {
			String[] extraParams = extras[x].split(",");
			type = 0;
			DebugLog.log("D", "handleExtra: " + extraParams[type]);
			Log.d("D", "extraDebug in handleExtra 5 in java in pageView going to call showExtra with extraParams[type] = " + extraParams[type] + " & page = " + page);
			showExtra(extraParams, currentIssuePath, page, date, edition);
		}
	}

	/**
	 * Same as the five-argument form but builds Extra views without page, date or edition.
	 */
	public void handleExtra(String extraLinks, String currentIssuePath) {
		DebugLog.log("D", "handleExtra: " + extraLinks);
		String[] extras = extraLinks.split(";");
		int type;
		for (int x = 0; x < extras.length; x++) {
			String[] extraParams = extras[x].split(",");
			type = 0;
			DebugLog.log("D", "handleExtra: " + extraParams[type]);
			showExtra(extraParams, currentIssuePath);
		}
	}

	/**
	 * Same parsing as handleExtra, routed to showExtra2, which also invalidates the extra layer
	 * after each add.
	 */
	public void handleExtra2(String extraLinks, String currentIssuePath) {
		DebugLog.log("D", "handleExtra2: pageview " + extraLinks);
		Log.d("D", "handleExtra2 pageview " + extraLinks);
		String[] extras = extraLinks.split(";");
		int type;
		for (int x = 0; x < extras.length; x++) {
			String[] extraParams = extras[x].split(",");
			type = 0;
			Log.d("D", "handleExtra2: pageview 2 " + extraParams[type]);
			DebugLog.log("D", "handleExtra2: " + extraParams[type]);
			showExtra2(extraParams, currentIssuePath);
		}
	}

	/**
	 * Five-argument form of handleExtra2; its showExtra2 builds Extra2 views and requests a
	 * layout.
	 */
	public void handleExtra2(String extraLinks, String currentIssuePath, String page, String date, String edition) {
		DebugLog.log("D", "handleExtra2: pageview " + extraLinks);
		Log.d("D", "handleExtra2 pageview extra params " + extraLinks);
		String[] extras = extraLinks.split(";");
		int type;
		for (int x = 0; x < extras.length; x++) {
			String[] extraParams = extras[x].split(",");
			type = 0;
			Log.d("D", "handleExtra2: pageview 2 extra params " + extraParams[type]);
			DebugLog.log("D", "handleExtra2: " + extraParams[type]);
			showExtra2(extraParams, currentIssuePath, page, date, edition);
		}
	}

	/**
	 * Restyles each child of the extra layer to the new page size. A child is cast to Extra first
	 * and, if that fails, to Extra2; a child of any other type makes the fallback cast throw.
	 */
	private void repositioningExtra(int w, int h) {
		RelativeLayout rl = (RelativeLayout) this.findViewWithTag("extra");
		if (rl != null) {
			for (int x = rl.getChildCount(); x >= 0; x--) {
				try {
					Extra view = (Extra) rl.getChildAt(x);
					if (view != null) {
						view.setStyle(w, h);
					}
				} catch (ClassCastException e) {
					Log.d("D", "handleExtra2 error e = " + e);
					Extra2 view = (Extra2) rl.getChildAt(x);
					if (view != null) {
						view.setStyle(w, h);
					}
				}
			}
		}
	}

	/**
	 * Adds one clickable Extra area, sized from the LG layer's layout params, when the entry has
	 * more than seven fields; the Extra is its own click listener.
	 */
	private void showExtra(String[] extraParams, String currentIssuePath, String page, String date, String edition) {
		if (extraParams.length > 7) {
			RelativeLayout extraView = (RelativeLayout) this.findViewWithTag("extra");
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.findViewWithTag("LG").getLayoutParams();

			Extra urlArea = new Extra(extraParams, currentIssuePath, BrasaVia.getInstance().highlightColor, page, edition, date);
			urlArea.setOnClickListener(urlArea);
			Log.d("D", "extraDebug in handleExtra 6 in java in pageView with type and page = " + extraParams[0] + " page = " + page);

			urlArea.setStyle(lp.width, lp.height);
			extraView.addView(urlArea);

		}
	}

	private void showExtra(String[] extraParams, String currentIssuePath) {
		if (extraParams.length > 7) {
			RelativeLayout extraView = (RelativeLayout) this.findViewWithTag("extra");
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.findViewWithTag("LG").getLayoutParams();
			Extra urlArea = new Extra(extraParams, currentIssuePath, BrasaVia.getInstance().highlightColor);
			urlArea.setOnClickListener(urlArea);

			Log.d("D", "Ultimate setStyle Log 2 0 1 width lp.width = " + lp.width + " lp.height = " + lp.height);

			urlArea.setStyle(lp.width, lp.height);
			extraView.addView(urlArea);

		}
	}

	private void showExtra2(String[] extraParams, String currentIssuePath) {
		if (extraParams.length > 7) {
			Log.d("D", "handleExtra2 showExtra2");
			RelativeLayout extraView = (RelativeLayout) this.findViewWithTag("extra");
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.findViewWithTag("LG").getLayoutParams();
			Extra urlArea = new Extra(extraParams, currentIssuePath, BrasaVia.getInstance().highlightColor);
			urlArea.setOnClickListener(urlArea);
			urlArea.setStyle(lp.width, lp.height);
			extraView.addView(urlArea);

			extraView.invalidate();
		}
	}

	/**
	 * Extra2 variant carrying page, edition and date; requestLayout and invalidate make the new
	 * area appear without waiting for another layout change.
	 */
	private void showExtra2(String[] extraParams, String currentIssuePath, String page, String date, String edition) {
		if (extraParams.length > 7) {
			Log.d("D", "handleExtra2 showExtra2 more params 1");

			RelativeLayout extraView = (RelativeLayout) this.findViewWithTag("extra");

			Log.d("D", "handleExtra2 showExtra2 more params 2");
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.findViewWithTag("LG").getLayoutParams();
			Log.d("D", "handleExtra2 showExtra2 more params 3");
			Extra2 urlArea = new Extra2(extraParams, currentIssuePath, BrasaVia.getInstance().highlightColor, page, edition, date);
			Log.d("D", "handleExtra2 showExtra2 more params 4");
			urlArea.setOnClickListener(urlArea);
			Log.d("D", "handleExtra2 showExtra2 more params 5 lp.width = " + lp.width + " lp.height = " + lp.height);
			urlArea.setStyle(lp.width, lp.height);
			Log.d("D", "handleExtra2 showExtra2 more params 6");
			extraView.addView(urlArea);

			extraView.requestLayout();
			extraView.invalidate();
			Log.d("D", "handleExtra2 showExtra2 more params 7");
		}
	}

	@Override
	public void onScrollChanged() {
		DebugLog.log("D", "onScrollChanged");
	}

	/**
	 * Shows a focus window: the page is covered by white panels except the rectangle given in
	 * params, which is then zoomed to through setZoom. With null params one panel covers the whole
	 * page, and params without "x" leave the layer empty. It shares this view's monitor with
	 * handleFullPageThread.
	 */
	public synchronized void showAddon(Hashtable<String, String> params) {
		DebugLog.log("D", " showAddon " + pageId + params);
		addon.removeAllViews();
		if (params != null) {
			DebugLog.log("D", " showAddon ");
			int x, y, w, h;
			if (params.get("x") != null) {
				float reduceX, reduceY;

				float Wima = Float.parseFloat(params.get("pageWidth"));
				float Hima = Float.parseFloat(params.get("pageHeight"));
				reduceX = pageWidth / Wima;
				reduceY = pageHeight / Hima;
				// Coordinates come in the params' own page size and are scaled to pageWidth and
				// pageHeight, with the window grown by one pixel on each side. With a params
				// pageWidth of 2000 against a view pageWidth of 1000, x 400 and w 200 give x 199
				// and w 101.
				x = Math.round(Float.parseFloat(params.get("x")) * reduceX) - 1;
				y = Math.round(Float.parseFloat(params.get("y")) * reduceY) - 1;
				w = Math.round(Float.parseFloat(params.get("w")) * reduceX) + 1;
				h = Math.round(Float.parseFloat(params.get("h")) * reduceY) + 1;
				// Four panels surround the window: a full-width strip above, one to the right, a
				// full-width strip below and one to the left; the extra 2 in widths and heights
				// lets panels reach past the page edge.
				showAddonPanel(0, 0, pageWidth + 2, y);
				showAddonPanel((x + w), y, pageWidth + 2 - w - x, h);
				showAddonPanel(0, y + h, pageWidth + 2, pageHeight + 2 - y - h);
				showAddonPanel(0, y, x, h);
				// call zoom
				float windowWidth = BrasaVia.getInstance().midResWidth;
				float windowHeight = BrasaVia.getInstance().midResHeight;

				// convert to zoom coordinates
				float x2 = Float.parseFloat(params.get("x")) * pageResize;
				float y2 = Float.parseFloat(params.get("y")) * pageResize;
				float w2 = Float.parseFloat(params.get("w")) * pageResize;
				float h2 = Float.parseFloat(params.get("h")) * pageResize;
				// The zoom request uses the raw params scaled by pageResize and the page's
				// external id from the pages array; windowWidth and windowHeight are only logged.
				String zoomParams = "local://xc_setZoom?pageId=" + BrasaVia.getInstance().pages[pageId] + "&x="
						+ x2 + "&y=" + y2 + "&w=" + w2 + "&h=" + h2 + "&programmatically=true";
				DebugLog.log("D",
						"showAddon zoomParams " + zoomParams + " " + windowWidth + " " + windowHeight);
				BrasaVia.getInstance().setZoom(zoomParams);
			}
		} else {
			showAddonPanel(-1, -1, pageWidth + 1, pageHeight + 1);
		}

	}

	/**
	 * Adds one opaque white panel to the addon layer at the given margins; its float box tag lets
	 * setScale re-place it.
	 */
	private void showAddonPanel(int x, int y, int w, int h) {
		View boxArea = new View(BrasaVia.getInstance());

		LayoutParams lp = new LayoutParams(w, h);

		lp.setMargins(x, y, 0, 0);
		boxArea.setLayoutParams(lp);

		boxArea.setBackgroundColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));

		float[] box = { x, y, w, h };
		boxArea.setTag(box);
		addon.addView(boxArea);
	}

	public void closeAddon() {
		addon.removeAllViews();
	}

	/**
	 * Frees the high-res tiles and the overlay layers but keeps the low and mid-res images; any
	 * exception is logged rather than thrown.
	 */
	public void clearOnLowMemory() {
		try {
			removeFullPage();

			addon.removeAllViews();

			clicktest.removeAllViews();

			highlightView.removeAllViews();

			System.gc();
		} catch (Exception e) {
			DebugLog.log("D", "Exception in PageView.clearOnLowMemory");
			e.printStackTrace();
		}
	}
}
