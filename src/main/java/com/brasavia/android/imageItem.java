/*
 * Holds one images-table row for addPagesToDatabase: page id, type code, stored path and pixel
 * size. Numbers are kept as ints but returned as strings, so they go straight into ContentValues.
 */
package com.brasavia.android;

public class imageItem{
    int pageIdForInsert;
    String imageType;
    /**
     * Holds a path relative to the app's files directory, as built by addPagesToDatabase.
     */
    String base64Image;
    int width;
    int height;

    public imageItem(int pageIdForInsert, String imageType, String base64Image,int width,int height){
        this.pageIdForInsert = pageIdForInsert;
        this.imageType = imageType;
        this.base64Image = base64Image;
        this.width = width;
        this.height = height;
    }

    public String getPageIdForInsert(){
        return String.valueOf(pageIdForInsert);
    }
    public String getImageType(){
        return imageType;
    }
    public String getBase64Image(){
        return base64Image;
    }
    public String getWidth(){
        return String.valueOf(width);
    }
    public String getHeight(){
        return String.valueOf(height);
    }
}
