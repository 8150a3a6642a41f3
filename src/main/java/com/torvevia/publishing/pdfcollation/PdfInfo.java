/*
 * Plain metadata holder filled by PdfCollation.getPdfInfo; missing strings stay null.
 */
package com.torvevia.publishing.pdfcollation;

public class PdfInfo {
    public boolean encrypted;
    public String producer;
    public String creator;
    public String title;
    public String author;
    public int pages;
}
