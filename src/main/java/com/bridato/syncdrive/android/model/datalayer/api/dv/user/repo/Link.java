package com.bridato.syncdrive.android.model.datalayer.api.dv.user.repo;

import java.io.Serializable;

/**
 * One link attached to an element, such as a preview image. Width and height are kept both as the
 * raw text and as parsed ints.
 */
public class Link implements Serializable{
    private static final long serialVersionUID = -403894193267893079L;

    /**
     * The element content mimetype.
     */
    private String mContentType;

    /**
     * The link associated path.
     */
    protected String mPath;

    protected String mRel;

    private String mWidth ;

    private String mHeight ;

    private int mIntWidth ;

    private int mIntHeight ;


    /**
     * This form leaves width and height null and both int forms at 0.
     */
    public Link(String path, String rel, String cType){
        this.mWidth = null;
        this.mHeight = null;
        this.mIntWidth = 0;
        this.mIntHeight = 0;
        this.mPath = path;
        this.mRel = rel;
        this.setContentType(cType);
    }

    /**
     * Height stays null and its int form stays 0.
     */
    public Link(String path, String rel, String cType, String width){
        this(path, rel, cType, width, null);
    }

    /**
     * The raw width and height strings are kept even when parsing fails. The int forms fall back
     * to 0 for null, empty or non-numeric text; for example, "120" gives 120, but "120px" gives 0.
     */
    public Link(String path, String rel, String cType, String width, String height){
        this.mWidth = null;
        this.mHeight = null;
        this.mIntWidth = 0;
        this.mIntHeight = 0;
        this.mPath = path;
        this.mRel = rel;
        this.setContentType(cType);
        this.mWidth = width;
        this.mHeight = height;
        if(!isEmpty(this.mWidth)) {
            try {
                this.mIntWidth = Integer.parseInt(this.mWidth);
            } catch (Exception ex) {
            }
        }
        if(!isEmpty(this.mHeight)) {
            try {
                this.mIntHeight = Integer.parseInt(this.mHeight);
            } catch (Exception ex) {
            }
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * @return The path of the element.
     */
    public String getPath() {
        return this.mPath;
    }

    /**
     * @return The content type of the element.
     */
    public String getContentType() {
        return this.mContentType;
    }

    /**
     * Sets the content type of the element.
     * 
     * @param type
     */
    protected void setContentType(String type) {
        // normalize "image/jpg" to the standard "image/jpeg"
        String cType = null;
        // Any other value, including null, is stored unchanged.
        if("image/jpg".equals(type)) {
            cType = "image/jpeg";
        } else {
            cType = type;
        }
        this.mContentType = cType;
    }

    public String getRel() {
        return mRel;
    }

    public String getWidth() {
        return this.mWidth;
    }

    public int getIntWidth(){
        return mIntWidth;
    }

    public String getHeight() {
        return this.mHeight;
    }

    public int getIntHeight(){
        return mIntHeight;
    }

    @Override
    public String toString() {
        return String.format(
                "link: mContentType=%s, mPath=%s, mRel=%s, mWidth=%s, mHeight=%s",
                this.mContentType, this.mPath, this.mRel, this.mWidth, this.mHeight);
    }
}
