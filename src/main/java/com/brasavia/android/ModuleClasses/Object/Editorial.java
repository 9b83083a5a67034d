package com.brasavia.android.ModuleClasses.Object;

/**
 * One article of an issue (a row of the pages DB's articles table with its page's data).
 * Gson writes it into graphic.html, so the field names are read by that page. Sorting orders
 * articles by page and, within a page, the biggest first; pages run section by section, so
 * a section's articles stay together.
 */
public class Editorial implements Comparable<Editorial> {
	private String html;
	private String title;
	private String type;
	private String shownPage;
	private String filename;
	private String boxes;
	private String issue;
	private String edition;
	private String page;
	private String section;
	private String editionName;
	private String parsedHtml;
	private String parsedImage;
	private int pageId;
	private int xmlId;
	private int doubleTruck;
	private int area;

	public String getHtml() {
		return html;
	}
	public void setHtml(String html) {
		this.html = html;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getShownPage() {
		return shownPage;
	}
	public void setShownPage(String shownPage) {
		this.shownPage = shownPage;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public String getBoxes() {
		return boxes;
	}
	public void setBoxes(String boxes) {
		this.boxes = boxes;
	}
	public String getIssue() {
		return issue;
	}
	public void setIssue(String issue) {
		this.issue = issue;
	}
	/** The paper (issues.paper). */
	public String getEdition() {
		return edition;
	}
	public void setEdition(String edition) {
		this.edition = edition;
	}
	public String getPage() {
		return page;
	}
	public void setPage(String page) {
		this.page = page;
	}
	public String getSection() {
		return section;
	}
	public void setSection(String section) {
		this.section = section;
	}
	public String getEditionName() {
		return editionName;
	}
	public void setEditionName(String editionName) {
		this.editionName = editionName;
	}
	/** The article's text without markup. */
	public String getParsedHtml() {
		return parsedHtml;
	}
	public void setParsedHtml(String parsedHtml) {
		this.parsedHtml = parsedHtml;
	}
	/** Source of the article's main picture; null when it has none. */
	public String getParsedImage() {
		return parsedImage;
	}
	public void setParsedImage(String parsedImage) {
		this.parsedImage = parsedImage;
	}
	public int getPageId() {
		return pageId;
	}
	public void setPageId(int pageId) {
		this.pageId = pageId;
	}
	public int getXmlId() {
		return xmlId;
	}
	public void setXmlId(int xmlId) {
		this.xmlId = xmlId;
	}
	public int getDoubleTruck() {
		return doubleTruck;
	}
	public void setDoubleTruck(int doubleTruck) {
		this.doubleTruck = doubleTruck;
	}
	/** Summed box area on the page. */
	public int getArea() {
		return area;
	}
	public void setArea(int area) {
		this.area = area;
	}

	@Override
	public int compareTo(Editorial another) {
		// Only pageId and area take part. Distinct articles can compare as 0, so this ordering
		// does not match equals, and a sorted set would keep just one of them.
		if (pageId != another.pageId) {
			// Compares instead of subtracting, so extreme ids cannot overflow.
			return pageId < another.pageId ? -1 : 1;
		}
		// Larger area first: on one page an area of 500 sorts before 200. Equal areas give 0, and
		// a stable sort keeps their order.
		return another.area < area ? -1 : (another.area == area ? 0 : 1);
	}
}
