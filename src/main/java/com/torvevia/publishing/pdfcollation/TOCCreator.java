/*
 * Builds table-of-contents pages at the front of a PDF from its bookmark tree. generateTOC inserts
 * a blank first page, draws the title, then addEntries walks the bookmarks depth first and
 * addEntry draws each line with its title, dot filler, page number and a link to the target. The
 * fields currentY and currentPage carry the write position between calls, and a new TOC page is
 * inserted whenever the content area fills. getNumberTOCPages is only meaningful after generateTOC
 * has run.
 */
package com.torvevia.publishing.pdfcollation;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.FontSelector;
import com.lowagie.text.pdf.PdfAction;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfDestination;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.SimpleBookmark;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;

/**
 * currentY and currentPage are the pen position shared by generateTOC and addEntry; currentPage
 * starts at 1 and is not reset, so one instance builds one TOC.
 */
class TOCCreator {
	private PdfStamper stamper = null;
	private List bookmarks;
	private Rectangle contentArea;
	private float currentY;
	private int currentPage = 1;
	private TOCOption options;
	private static boolean debug = false;
	private int tocPageCount = 0;
	private Font tocFont;
	public TOCCreator(PdfStamper stamper, MergeOption mergeOption)	{
		this.options = mergeOption.tocOption;
		this.stamper = stamper;
	}

	private void addEntries(List inBookmarks, int inCurLevel, int inMaxLevel, Rectangle pageSize, FontSelector fontSel) throws DocumentException	{
		// Recursion stops past the maximum depth or on a missing or empty list; with tocLevel 3,
		// levels 1 to 3 are drawn.
		if (inCurLevel > inMaxLevel || inBookmarks == null || inBookmarks.size() == 0)
			return;
		for (int i = 0; i < inBookmarks.size(); i++) {
			HashMap bookmark = (HashMap) inBookmarks.get(i);
			List subBookmarks = (List) bookmark.get("Kids");
			
			// Only GoTo bookmarks get a line, but the children of every bookmark are still visited
			// below.
			if ("GoTo".equals(bookmark.get("Action"))){
				addEntry(bookmark, inCurLevel, pageSize, fontSel);
			}
			
			if (subBookmarks != null)
				addEntries(subBookmarks, inCurLevel + 1, inMaxLevel, pageSize, fontSel);
		}
		
	}

	private void addEntry(HashMap bookmark, int inCurLevel, Rectangle pageSize, FontSelector fontSel ) throws DocumentException{

		PdfContentByte directCon = stamper.getOverContent(currentPage);
		Phrase phraseTitle = fontSel.process((String)bookmark.get("Title"));

		// The title's x position is indented by indentLevel points per level, so level 2 with
		// indent 20 starts 40 points right of the left margin.
		ColumnText.showTextAligned(directCon,
				Element.ALIGN_LEFT,
				phraseTitle,contentArea.left() + options.indentLevel * inCurLevel , currentY,
				0);
		String s = (String)bookmark.get("Page");
		String[] p = s.split(" ");
		// Target page shifted by the TOC pages inserted so far
		int pageNumber = Integer.parseInt(p[0]);
		pageNumber += (currentPage-1);
		
		// The shown number is always p[0] - 1: with p[0] = 4, currentPage 2 gives pageNumber 5 and
		// shows 3.
		Phrase pageNumberTitle = new Phrase(String.valueOf(pageNumber - currentPage), tocFont);
		ColumnText.showTextAligned(directCon,
				Element.ALIGN_RIGHT,
				pageNumberTitle, contentArea.right(), currentY,
				0);
		float titlewidth = ColumnText.getWidth(phraseTitle);
		float rightwidth = ColumnText.getWidth(pageNumberTitle);
		
		// Width left for filler; with width 468, indent 20, title 200 and number 10 this is 238,
		// and a 2.5-point symbol fits 95 copies.
		float spaceLeft = (contentArea.right() - contentArea.left()) - rightwidth - titlewidth - options.indentLevel * inCurLevel;
		if (options.szConnect != null) {
			Phrase connectTitle = new Phrase(options.szConnect, tocFont);
			int ncount = (int)(spaceLeft / ColumnText.getWidth(connectTitle));
			// Titles that leave no room give zero or a negative count and get no filler.
			if (ncount > 0) {
				StringBuffer buffer = new StringBuffer();
				for (int x = 0; x < ncount; ++x) {
					buffer.append(options.szConnect);
				}
				connectTitle = new Phrase(buffer.toString(), tocFont);
				// Right-aligned at the left edge of the page number so the filler ends where the
				// number begins.
				ColumnText.showTextAligned(directCon,
						Element.ALIGN_RIGHT,
						connectTitle,contentArea.right() - rightwidth , currentY,
						0);
			}
		}
		
		PdfDestination dest = null;
		// An XYZ target with both coordinates stored keeps them; any other target links to the
		// top of its page.
		if (p[1].equals("XYZ") && p.length > 3 && !p[2].equals("null") && !p[3].equals("null")) {
			float left = Float.parseFloat(p[2]);
			float top = Float.parseFloat(p[3]);
			dest = new PdfDestination(PdfDestination.XYZ, left, top, 0);
		}
		else{
			// Falls back to the top-left corner of the target page, using its rotated height as
			// the top coordinate.
			Rectangle destPageSize = stamper.getReader().getPageSizeWithRotation(pageNumber);
			dest = new PdfDestination(PdfDestination.XYZ, 0, destPageSize.height(), 0);
		}

		
		PdfAction action = PdfAction.gotoLocalPage(pageNumber, dest, stamper.getWriter());
		// The clickable area spans the full content width, from one point below the baseline to
		// half a leading above it.
		directCon.setAction(action, contentArea.left(), currentY - 1, contentArea.right(), currentY + phraseTitle.leading()/2);
		
		currentY -= phraseTitle.leading();
		
		// Continue on a new TOC page when the content area is full
		if (currentY < contentArea.bottom()) {
			tocPageCount++;
			currentY = contentArea.top();
			currentPage ++;
			// The page goes in right after the current TOC page, which is why addEntry adds
			// currentPage - 1 to later targets.
			stamper.insertPage(currentPage, pageSize);
		}
		
	}

    private Font createFont(String fontName, String encoding, float fontSize, Color color) {
        boolean embedded = true;
       for (int i = 0; i < MergeOption.Base14Font.length; i++) {
            // Base-14 names match without case, are not embedded and are forced to CP1252,
            // ignoring the requested encoding.
            if (MergeOption.Base14Font[i].compareToIgnoreCase(fontName) == 0) {
                embedded = false;
                encoding = BaseFont.CP1252;
                break;
            }
        }
		return FontFactory.getFont(fontName, encoding, embedded, fontSize, Font.NORMAL, color);
    }

	public void generateTOC() throws PdfCollationException {
		
		tocPageCount = 0;
		FontSelector fontSel = null;
		
		if (debug)
			System.out.println("Generate TOC...");
		
		try { 
			PdfReader reader = stamper.getReader();
			// The first page's size is used for every TOC page.
			Rectangle pageSize = reader.getPageSizeWithRotation(1);
			// With a 612 x 792 page and 72-point margins the content area spans x 72 to 540 and y
			// 72 to 720.
			contentArea = new Rectangle(options.marginLeft, options.marginBottom, pageSize.width() - options.marginRight, 
					pageSize.height() - options.marginTop);

			/* Existing bookmark */
			bookmarks = SimpleBookmark.getBookmark(reader);
			// A document without bookmarks gets no TOC pages and the count stays 0.
			if (bookmarks == null || bookmarks.size() == 0) {
				return;
			}
			/* Insert a blank page */
			stamper.insertPage(1, pageSize);
			/*The bookmarks are read again after the new blank page is added*/ 
			bookmarks = SimpleBookmark.getBookmark(reader);
			PdfContentByte directCon = stamper.getOverContent(currentPage);
			currentY = contentArea.top();
			/*Add title to TOC*/
			Font font = createFont (options.fontNameTitle, options.encodingTitle, options.fontSizeTitle, options.colorTitle);
            FontFactory.registerDirectories();
			Font arialUnicodeFont = FontFactory.getFont("Arial Unicode MS", BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
			arialUnicodeFont.setSize(options.fontSizeTitle);
			arialUnicodeFont.setColor(options.colorTitle);
			Font msGothicFont = FontFactory.getFont("MS Gothic", BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
			msGothicFont.setSize(options.fontSizeTitle);
			msGothicFont.setColor(options.colorTitle);
			fontSel = new FontSelector();
			// FontSelector gives each character the first listed font that has its glyph, so the
			// configured font wins and the two Unicode fonts cover the rest.
			fontSel.addFont(font);
			fontSel.addFont(arialUnicodeFont);
			fontSel.addFont(msGothicFont);
			Phrase phraseTitle = fontSel.process(options.title);
			ColumnText.showTextAligned(directCon,
					Element.ALIGN_CENTER,
					phraseTitle,
					(contentArea.right() + contentArea.left())/2,
					currentY,
					0);
			currentY -= phraseTitle.leading();
			/* Entries use the content font, falling back to the Unicode fonts */
			font = createFont (options.fontName, options.encoding, options.fontSize, options.color);
			fontSel = new FontSelector();
			fontSel.addFont(font);
			fontSel.addFont(arialUnicodeFont);
			fontSel.addFont(msGothicFont);
			// Page numbers and filler use only the content font, without the Unicode fallbacks.
			tocFont = font;
			addEntries(bookmarks, 1, options.tocLevel, pageSize, fontSel);
			// Counts the first TOC page; each later page was counted when it was inserted.
			tocPageCount++;
			
		} catch (DocumentException e) {
			throw new PdfCollationException(e);
		}
		
	}
	public int getNumberTOCPages() {
		return tocPageCount;
	}
}
