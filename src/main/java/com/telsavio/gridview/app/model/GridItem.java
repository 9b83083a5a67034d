/*
 * Holds one grid cell's article data and the cell's size, so the grid library can lay it out
 * through the AsymmetricItem span getters while the rest of the app reads the text fields. The
 * object can be passed through a Parcel. writeToParcel writes three ints and then fifteen strings.
 * readFromParcel, reached through the Parcel constructor and CREATOR, reads them back in the same
 * order. The two bitmap fields are set separately and are never written to the parcel, so they do
 * not survive that trip.
 */
package com.telsavio.gridview.app.model;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.telsavio.gridview.library.model.AsymmetricItem;

public class GridItem 
implements AsymmetricItem, Parcelable 
{

    /**
     * Number of grid columns and rows the cell covers, handed to the layout through getColumnSpan
     * and getRowSpan; the no-argument constructor makes both 1.
     */
    private int columnSpan;
    private int rowSpan;
    private int position;
    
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
    private String last_update;
    private String feed_id;
    private String categoryName;
    private String gallery;
    
    /**
     * These images are kept only in memory; an item rebuilt from a Parcel has both set to null
     * until the setters run again.
     */
    private BitmapDrawable background = null;
    
    private Bitmap background2 = null;

    /**
     * Passes three ints and fifteen nulls, so it resolves to the eighteen-argument constructor: a
     * 1x1 cell at position 0 with every text field null.
     */
    public GridItem() {
        this(1, 1, 0, null,null,null,null,null,null,null,null,null,null,null,null,null,null,null);
    }

    /**
     * html_Body comes before source here, the reverse of the field and parcel order. Each value is
     * assigned by name, so only callers need to follow this parameter order.
     */
    public GridItem(int columnSpan, int rowSpan, int position, String header, String category, String priority, String title, String subtitle, String summary, String byline, String html_Body, String source, String thumbnail, String image, String gallery, String last_update, String feed_id, String categoryName) {
        this.columnSpan = columnSpan;
        this.rowSpan = rowSpan;
        this.position = position;
        
        this.header = header;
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
 * Same as the constructor above but with no gallery argument, so gallery stays null for items
 * built this way.
 */
public GridItem(int columnSpan, int rowSpan, int position, String header, String category, String priority, String title, String subtitle, String summary, String byline, String html_Body, String source, String thumbnail, String image,  String last_update, String feed_id, String categoryName) {
        this.columnSpan = columnSpan;
        this.rowSpan = rowSpan;
        this.position = position;
        
        this.header = header;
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
     * Rebuilds an item from values written by writeToParcel; the bitmaps are not restored.
     */
    public GridItem(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int getColumnSpan() {
        return this.columnSpan;
    }

    @Override
    public int getRowSpan() {
        return this.rowSpan;
    }

    
    public int getPosition() {
        return this.position;
    }
    
    public void setBackground(BitmapDrawable bmp){
    	background = bmp;
    }
    
    public void setBackground2(Bitmap bmp){
    	background2 = bmp;
    }
    
    public BitmapDrawable getBackGround(){
    	return background;
    }

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getCategory() {
		return this.category;
	}

	public void setCategory(String category) {
		this.category = category;
	}
	
	public String getCategoryName() {
		return this.categoryName;
	}

	public void setCategoryName(String category) {
		this.categoryName = category;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getByline() {
		return byline;
	}

	public void setByline(String byline) {
		this.byline = byline;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getHtml_Body() {
		return html_Body;
	}

	public void setHtml_Body(String html_Body) {
		this.html_Body = html_Body;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getGallery() {
		return gallery;
	}

	public void setGallery(String image) {
		this.gallery = image;
	}
	
	public String getLast_update() {
		return last_update;
	}

	public void setLast_update(String last_update) {
		this.last_update = last_update;
	}

	public String getFeed_id() {
		return feed_id;
	}

	public void setFeed_id(String feed_id) {
		this.feed_id = feed_id;
	}

	@Override
	public String toString() {
        // Every text field goes into the string, including the whole html_Body, so the result can
        // be very long.
        return String.format("position:%s rowSpan:%s columnSpan:%s header:%s category:%s, priority:%s, title:%s. subtitle:%s, summary:%s, byline:%s, source:%s, html_Body:%s, thumbnail:%s, image:%s, gallery:%s, last_upadte:%s, feed_id:%s, categoryName:%s", position, rowSpan, columnSpan, header, category, priority, title, subtitle, summary, byline, source, html_Body, thumbnail, image, gallery, last_update, feed_id, categoryName);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * The read order must stay identical to writeToParcel. Parcel values carry no names, so
     * adding, removing or moving a field on only one side shifts every later value into the wrong
     * field.
     */
    private void readFromParcel(Parcel in) {
    	Log.d("D", "1010 Read From Parce Start");
        this.columnSpan = in.readInt();
        this.rowSpan = in.readInt();
        this.position = in.readInt();
        
        this.header = in.readString();
        this.category = in.readString();
        this.priority = in.readString();
        this.title = in.readString();
        this.subtitle = in.readString();
        this.summary = in.readString();
        this.byline = in.readString();
        this.source = in.readString();
        this.html_Body = in.readString();
        this.thumbnail = in.readString();
        this.image = in.readString();
        this.gallery = in.readString();
        this.last_update = in.readString();
        this.feed_id = in.readString();
        this.categoryName = in.readString();
        
    }

    /**
     * Write three ints first, then fifteen strings; any change here must be mirrored in
     * readFromParcel. The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(columnSpan);
        dest.writeInt(rowSpan);
        dest.writeInt(position);
        
        dest.writeString(header);
        dest.writeString(category);
        dest.writeString(priority);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(summary);
        dest.writeString(byline);
        dest.writeString(source);
        dest.writeString(html_Body);
        dest.writeString(thumbnail);
        dest.writeString(image);
        dest.writeString(gallery);
        dest.writeString(last_update);
        dest.writeString(feed_id);
        dest.writeString(categoryName);
    }

    /**
     * The platform calls createFromParcel to rebuild single items and newArray to size typed
     * arrays of them.
     */
    public static final Creator<GridItem> CREATOR = new Creator<GridItem>() {

        @Override
        public GridItem createFromParcel(Parcel in) {
        	Log.d("D", "1013 createFromParcel : " + in);
            return new GridItem(in);
        }

        @Override
        public GridItem[] newArray(int size) {
        	Log.d("D", "1013 Grid Items Size is : " + size);
            return new GridItem[size];
        }

    };

    /**
     * Copies a Parcelable array into a GridItem array element by element, since an array created
     * as Parcelable[] cannot simply be cast. System.arraycopy checks each element's type, so any
     * element that is not a GridItem throws ArrayStoreException. A null array throws
     * NullPointerException, and null elements are copied as null.
     */
    public static GridItem[] toGridItem(Parcelable[] parcelables) {
        Log.d("D", "1002 toGridItem");
        GridItem[] objects = new GridItem[parcelables.length];
        System.arraycopy(parcelables, 0, objects, 0, parcelables.length);
        return objects;
    }
}
