/*
 * Checks the page numbers and table of contents that collate adds to its output. A helper collates
 * two bookmarked inputs of equal length. Tests then read raw content streams to find the drawn
 * "(text)Tj" strings and the text matrix before them. They also read the merged outline to see its
 * pages shifted past the inserted TOC pages.
 */
package com.torvevia.publishing.pdfcollation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.SimpleBookmark;

import java.awt.Color;
import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PageNumberTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Both inputs carry one bookmark per page, so the output outline holds 2 x pages entries.
	 */
	private String collate(int pages, MergeOption option) throws Exception {
		String a = Pdfs.make(dir.getRoot(), "a.pdf", null, pages, true, null);
		String b = Pdfs.make(dir.getRoot(), "b.pdf", null, pages, true, null);
		String out = new File(dir.getRoot(), "out.pdf").getAbsolutePath();
		PdfCollation.collate(Pdfs.inputs(new String[] { a, b }), out, option);
		return out;
	}

	@Test
	public void numbersEveryPage() throws Exception {
		MergeOption option = new MergeOption(false, null);
		option.continuePageNumberOption = new ContinuePageNumberOption();

		String out = collate(2, option);

		for (int p = 1; p <= 4; p++) {
			// With default options each page shows "Page p of 4", counting across both 2-page
			// inputs.
			assertTrue(Pdfs.content(out, p).indexOf("(Page " + p + " of 4)Tj") >= 0);
		}
	}

	@Test
	public void drawsTheCallersFormatWhereAsked() throws Exception {
		MergeOption option = new MergeOption(false, null);
		// In the format, &p becomes the current page and &P the total, so page 2 of 2 shows
		// "-2/2-".
		option.continuePageNumberOption = new ContinuePageNumberOption("Courier", 9, Color.RED, Location.TopRight, "-&p/&P-");

		String content = Pdfs.content(collate(1, option), 2);

		int at = content.indexOf("(-2/2-)Tj");
		assertTrue(content, at >= 0);
		// The text matrix before it puts the number near the top right corner of the Letter page
		String[] tm = content.substring(content.lastIndexOf("BT", at), at).trim().split("\\s+");
		assertTrue(Float.parseFloat(tm[tm.length - 3]) > 500);
		assertTrue(Float.parseFloat(tm[tm.length - 2]) > 700);
	}

	@Test
	public void refusesAnUnknownFont() throws Exception {
		MergeOption option = new MergeOption(false, null);
		option.continuePageNumberOption = new ContinuePageNumberOption("No Such Font", 9, Color.RED, Location.Center);
		try {
			// Collating with a font name iText cannot load fails with IllegalFontException.
			collate(1, option);
			fail();
		}
		catch (PdfCollationException.IllegalFontException e) {
		}
	}

	/**
	 * 10 bookmarks to an input, and margins that leave room for fewer than 20 entries on a TOC page
	 */
	private String collateWithTOC(boolean roman) throws Exception {
		MergeOption option = new MergeOption(true, null);
		option.continuePageNumberOption = new ContinuePageNumberOption();
		option.tocOption = new TOCOption();
		// Top and bottom margins of 250 leave 792 - 500 = 292 points of a Letter page for entries.
		option.tocOption.marginTop = 250;
		option.tocOption.marginBottom = 250;
		option.tocOption.roman = roman;
		// Two 10-page inputs give 20 bookmarks and 20 body pages.
		return collate(10, option);
	}

	@Test
	public void insertsTOCPagesNumberedApartFromTheBody() throws Exception {
		String out = collateWithTOC(true);

		// The 20 TOC entries need two TOC pages, which are inserted before the body: 2 + 20 = 22.
		assertEquals(22, PdfCollation.getPdfInfo(out).pages);
		String toc = Pdfs.content(out, 1);
		assertTrue(toc.indexOf("(Table of Contents)") >= 0);
		assertTrue(toc.indexOf("(a.pdf 1)") >= 0);
		assertTrue(toc.indexOf("(i)Tj") >= 0);
		assertTrue(Pdfs.content(out, 2).indexOf("(ii)Tj") >= 0);
		// Body numbering starts after the TOC, so output page 3 is body page 1 of 20, while the
		// TOC pages are numbered i and ii.
		assertTrue(Pdfs.content(out, 3).indexOf("(Page 1 of 20)Tj") >= 0);
		assertTrue(Pdfs.content(out, 3).indexOf("(a.pdf page 1)") >= 0);
		List marks = SimpleBookmark.getBookmark(new PdfReader(out));
		assertEquals(20, marks.size());
		// Bookmarks are shifted by the two TOC pages, so the first points at page 3 and the last
		// at page 22.
		assertTrue(((String) ((HashMap) marks.get(0)).get("Page")).startsWith("3 "));
		assertTrue(((String) ((HashMap) marks.get(19)).get("Page")).startsWith("22 "));
	}

	@Test
	public void numbersTOCPagesPlainlyWhenRomanIsOff() throws Exception {
		String toc = Pdfs.content(collateWithTOC(false), 2);

		// With roman off, the second TOC page is numbered 2.
		assertTrue(toc.indexOf("(2)Tj") >= 0);
		assertTrue(toc.indexOf("(ii)Tj") < 0);
	}
}
