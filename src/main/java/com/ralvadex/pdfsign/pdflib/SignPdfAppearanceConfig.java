/*
 * Configuration of a signature's appearance. It is filled field by field through setters. The
 * drawing box is read back only as a single Rectangle2D built from the four int coordinates. Page,
 * font size, field name, reason, location and logo path are exposed directly.
 */
package com.ralvadex.pdfsign.pdflib;

import java.awt.geom.Rectangle2D;

// Where and how a visible signature is drawn, and the reason and location of any signature
public class SignPdfAppearanceConfig {

    // rectangle in points, x and y from the top left corner of the page
    private int x;
    private int y;
    private int width;
    private int height;
    private int pageNumber;  // 1-based
    /**
     * Boxed, so null means no font size was given, as distinct from a set value.
     */
    private Float layer2FontSize;
    private String fieldName;
    private String reason;
    private String location;
    private String logoPath;

    /**
     * Builds a new Rectangle2D.Float on each call from the int fields, widening them to float. For
     * example, x 50, y 700, width 200 and height 60 give a box at (50, 700) of size 200 by 60.
     * Nothing else in the class reads x, y, width or height back.
     */
    public Rectangle2D getPdfBoxRect() {
        return new Rectangle2D.Float(x, y, width, height);
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public Float getLayer2FontSize() {
        return layer2FontSize;
    }

    public void setLayer2FontSize(Float layer2FontSize) {
        this.layer2FontSize = layer2FontSize;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }
}
