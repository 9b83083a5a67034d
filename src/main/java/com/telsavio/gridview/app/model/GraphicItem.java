/*
 * Holds one grid entry: its column and row span, its position, fifteen text fields and two
 * in-memory bitmap backgrounds. An item comes from either long argument list, the no-argument
 * default, or a Parcel. Plain getters and setters then expose each field, and the spans answer the
 * AsymmetricItem getters. Parcelling writes three ints and fifteen strings in one fixed order and
 * reads them back in that same order; the bitmaps are not parcelled. The CREATOR and toGridItem
 * work with GridItem objects.
 */
package com.telsavio.gridview.app.model;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.telsavio.gridview.library.model.AsymmetricItem;

/*
 * Grid item model implementing AsymmetricItem, so that AsymmetricGridView can lay it out
 * by its column and row span
 */
public class GraphicItem implements AsymmetricItem, Parcelable {

    /**
     * Spans are set only by the constructors, the span setters and readFromParcel. Nothing here
     * checks that they are positive.
     */
    private int columnSpan;
    private int rowSpan;
    private int position;
    private Bitmap background2;

    private String header;
    private String category;
    private String priority;
    private String title;
    private String subtitle;
    private String summary;
    private String byline;
    private String source;
    private String html_Body;
    private String thumbnail;
    private String image;

    private String gallery;
    private String last_update;
    private String feed_id;
    private String categoryName;
    private BitmapDrawable background;

    //default constructor that puts one grid item
    public GraphicItem() {
        // Gives a one-column, one-row item at position 0 with every text field null.
        this(1, 1, 0, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    }

    /**
     * The parameter list puts html_Body before source, which is the reverse of the field order.
     * Positional callers must follow the parameters, or the two strings land in each other's
     * fields.
     */
    public GraphicItem(int colSpan, int rowSpan, int position, String headerTxt, String category, String priority, String title, String subtitle, String summary, String byline, String html_Body, String source, String thumbnail, String image, String gallery, String last_update, String feed_id, String categoryName) {
        this.columnSpan = colSpan;
        this.rowSpan = rowSpan;
        this.position = position;
        this.header = headerTxt;
        this.category = category;
        this.priority = priority;
        this.title = title;
        this.subtitle = subtitle;
        this.summary = summary;
        this.byline = byline;

        this.source = source;
        this.html_Body = html_Body;
        this.thumbnail = thumbnail;
        this.image = image;
        this.gallery = gallery;
        this.last_update = last_update;
        this.feed_id = feed_id;
        this.categoryName = categoryName;
    }

    /**
     * Takes the same arguments minus gallery, so gallery keeps its default null; last_update
     * follows image directly.
     */
    public GraphicItem(int colSpan, int rowSpan, int position, String headerTxt, String category, String priority, String title, String subtitle, String summary, String byline, String html_Body, String source, String thumbnail, String image, String last_update, String feed_id, String categoryName) {
        this.columnSpan = colSpan;
        this.rowSpan = rowSpan;
        this.position = position;
        this.header = headerTxt;
        this.category = category;
        this.priority = priority;
        this.title = title;
        this.subtitle = subtitle;
        this.summary = summary;
        this.byline = byline;
        this.source = source;
        this.html_Body = html_Body;
        this.thumbnail = thumbnail;
        this.image = image;
        this.last_update = last_update;
        this.feed_id = feed_id;
        this.categoryName = categoryName;
    }
    /**
     * Fills every parcelled field through readFromParcel. Both backgrounds stay null, because they
     * are never written to a parcel.
     */
    public GraphicItem(Parcel in) {
        this.readFromParcel(in);
    }
    @Override
    public int getColumnSpan() {
        return columnSpan;
    }

    @Override
    public int getRowSpan() {
        return rowSpan;
    }

    /**
     * Has no setter, so position changes only through a constructor or a parcel read.
     */
    public int getPosition() {
        return position;
    }


    /**
     * Both backgrounds exist only in memory: writeToParcel skips them, so an item rebuilt from a
     * parcel has neither.
     */
    public void setBackground(BitmapDrawable bmp){
        this.background = bmp;

    }

    public void setBackground2(Bitmap bmp){
        this.background2 = bmp;

    }
    /**
     * Returns null until setBackground is called, and again on any copy rebuilt from a parcel.
     */
    public BitmapDrawable getBackGround(){
        return this.background;

    }

    /**
     * @return the header
     *
     */
    public String getHeader() {
        return header;
    }

    /**
     * @param header the header to set
     *
     */
    public void setHeader(String header) {
        this.header = header;
    }
    public String getCategory() {
        return category;
    }
    /**
     * This writes category, so getCategory returns the value set here.
     */
    public void setCategory(String category) {
        this.category = category;
    }
    /**
     * categoryName is a separate field from category, so setting one never changes the other.
     */
    public String getCategoryName() {
        return categoryName;
    }
    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
    public String getPriority() {
        return priority;
    }
    public void setPriority(String priority){
        this.priority = priority;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title){
        this.title = title;
    }
    public String getSubtitle() {
        return subtitle;
    }
    public void setSubtitle(String subtitle){
        this.subtitle = subtitle;
    }

    public String getSummary() {
        return summary;
    }
    public void setSummary(String summary){
        this.summary = summary;
    }

    public String getByline() {
        return byline;
    }
    public void setByline(String byline){
        this.byline = byline;
    }

    public String getSource() {
        return source;
    }
    public void setSource(String source){
        this.source = source;
    }

    public String getHtml_Body() {
        return html_Body;
    }
    public void setHtml_Body(String html_Body){
        this.html_Body = html_Body;
    }

    public String getThumbnail() {
        return thumbnail;
    }
    public void setThumbnail(String thumbnail){
        this.thumbnail = thumbnail;
    }

    public String getImage() {
        return image;
    }
    public void setImage(String image){
        this.image = image;
    }

    public String getGallery() {
        return gallery;
    }
    public void setGallery(String gallery){
        this.gallery = gallery;
    }

    public String getLast_update() {
        return last_update;
    }
    public void setLast_update(String last_update){
        this.last_update = last_update;
    }

    public String getFeed_id() {
        return feed_id;
    }
    public void setFeed_id(String feed_id){
        this.feed_id = feed_id;
    }

    /**
     * There is no range check: zero or negative values are stored as given and returned by
     * getRowSpan.
     */
    public void setRowSpan(int toSet)
    {
        this.rowSpan = toSet;
    }

    public void setColumnSpan(int toSet)
    {
        this.columnSpan = toSet;
    }
    @Override
    public String toString() {
        return String.format("position:%s rowSpan:%s columnSpan:%s header:%s category:%s, priority:%s, title:%s. subtitle:%s, summary:%s, byline:%s, source:%s, html_Body:%s, thumbnail:%s, image:%s, gallery:%s, last_upadte:%s, categoryName:%s", position, rowSpan, columnSpan, header, category, priority, title, subtitle, summary, byline, source, html_Body, thumbnail, image, gallery, last_update, feed_id, categoryName);
    }
    /**
     * Returning 0 declares that the parcelled content holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads must mirror writeToParcel exactly: three ints, then fifteen strings in the same order.
     * Moving or dropping one read shifts every later value into the wrong field, for example title
     * receiving subtitle.
     */
    private void readFromParcel(Parcel parcel1) {
        Log.d("D" ,"1010 Read From Parce Start");
        columnSpan = parcel1.readInt();
        rowSpan = parcel1.readInt();
        position = parcel1.readInt();
        header = parcel1.readString();
        category = parcel1.readString();
        priority = parcel1.readString();
        title = parcel1.readString();
        subtitle = parcel1.readString();
        summary = parcel1.readString();
        byline = parcel1.readString();
        source = parcel1.readString();
        html_Body = parcel1.readString();
        thumbnail = parcel1.readString();
        image = parcel1.readString();
        gallery = parcel1.readString();
        last_update = parcel1.readString();
        feed_id = parcel1.readString();
        categoryName = parcel1.readString();

    }
    /**
     * Parcelable needs this public static CREATOR. createFromParcel passes the parcel to a
     * GridItem constructor, and newArray returns a GridItem array of the requested size with every
     * slot null.
     */
    public static final Creator<GridItem> CREATOR =
            new Creator<GridItem>() {

                @Override
                public GridItem createFromParcel(Parcel source) {
                    Log.d("D","1013 createFromParcel : "+source);
                    return (new GridItem(source));
                }

                @Override
                public GridItem[] newArray(int size) {
                    Log.d("D" ,"1013 Grid Items Size is : "+size);
                    return new GridItem[size];
                }
            };

    /**
     * The flags argument is ignored, and the field order here defines the layout that
     * readFromParcel must follow.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(columnSpan);
        parcel.writeInt(rowSpan);
        parcel.writeInt(position);
        parcel.writeString(header);
        parcel.writeString(category);
        parcel.writeString(priority);
        parcel.writeString(title);
        parcel.writeString(subtitle);
        parcel.writeString(summary);
        parcel.writeString(byline);
        parcel.writeString(source);
        parcel.writeString(html_Body);
        parcel.writeString(thumbnail);
        parcel.writeString(image);
        parcel.writeString(gallery);
        parcel.writeString(last_update);
        parcel.writeString(feed_id);
        parcel.writeString(categoryName);

    }
    /**
     * Copies the element references into a new GridItem array of the same length. For example,
     * three parcelables give a three-element array that holds those same three objects. arraycopy
     * throws ArrayStoreException if any element is not a GridItem, and a null array fails at
     * parg.length.
     */
    public static GridItem[] toGridItem(Parcelable parg[])
    {
        Log.d("D" ,"1002 toGridItem");
        GridItem item[] = new GridItem[parg.length];
        System.arraycopy(parg, 0, item, 0, parg.length);
        return item;
    }
}
