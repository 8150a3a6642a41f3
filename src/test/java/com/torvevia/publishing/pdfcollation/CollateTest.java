/*
 * Checks PdfCollation end to end on small PDFs that Pdfs.make writes into a fresh temporary folder
 * for each test. It covers reading document info with and without a password, appending pages in
 * list order, merging bookmarks with page shifts, and opening encrypted inputs. Each test builds
 * its inputs, collates or reads them, then reopens the result with iText's PdfReader and
 * SimpleBookmark to check the page count, content text and outline.
 */
package com.torvevia.publishing.pdfcollation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.SimpleBookmark;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CollateTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void readsInfoAndNeedsThePasswordOfAnEncryptedFile() throws Exception {
		String a = Pdfs.make(dir.getRoot(), "a.pdf", "Alpha", 2, false, null);
		// b is encrypted with user password "user", so it can only be read when that password is
		// given.
		String b = Pdfs.make(dir.getRoot(), "b.pdf", null, 3, false, "user");

		PdfInfo info = PdfCollation.getPdfInfo(a);
		assertEquals("Alpha", info.title);
		assertNull(info.author);
		assertTrue(info.producer.startsWith("iText"));
		assertEquals(2, info.pages);
		assertFalse(info.encrypted);
		info = PdfCollation.getPdfInfo(b, "user");
		assertEquals(3, info.pages);
		assertTrue(info.encrypted);
		// Without the password, reading b must fail with PdfCollationException.
		try {
			PdfCollation.getPdfInfo(b);
			fail();
		}
		catch (PdfCollationException e) {
		}
	}

	@Test
	public void collatesPagesInOrderWithoutOutline() throws Exception {
		String a = Pdfs.make(dir.getRoot(), "a.pdf", null, 2, true, null);
		String b = Pdfs.make(dir.getRoot(), "b.pdf", null, 3, false, null);
		String out = new File(dir.getRoot(), "out.pdf").getAbsolutePath();

		// The two-argument collate is used here: although a carries bookmarks, the output gets no
		// outline, as the assertion below checks.
		PdfCollation.collate(Pdfs.inputs(new String[] { a, b }), out);

		assertEquals(5, PdfCollation.getPdfInfo(out).pages);
		// Pages follow input order: a fills pages 1 and 2, so b's first page lands on page 3.
		assertTrue(Pdfs.content(out, 2).indexOf("(a.pdf page 2)") >= 0);
		assertTrue(Pdfs.content(out, 3).indexOf("(b.pdf page 1)") >= 0);
		assertNull(SimpleBookmark.getBookmark(new PdfReader(out)));

		String empty = new File(dir.getRoot(), "empty.pdf").getAbsolutePath();
		// An empty input list writes no output file at all.
		PdfCollation.collate(new ArrayList(), empty);
		assertFalse(new File(empty).exists());
	}

	@Test
	public void mergesBookmarksShiftedAndTitlesFilesWithoutThem() throws Exception {
		String a = Pdfs.make(dir.getRoot(), "a.pdf", null, 2, true, null);
		String b = Pdfs.make(dir.getRoot(), "b.pdf", "Bee title", 1, false, null);
		String c = Pdfs.make(dir.getRoot(), "c.pdf", "Sea", 1, false, null);
		String d = Pdfs.make(dir.getRoot(), "d.pdf", null, 1, false, null);
		String e = Pdfs.make(dir.getRoot(), "e.pdf", null, 2, true, null);
		ArrayList list = Pdfs.inputs(new String[] { a, b, c, d, e });
		// The override title "Bee" replaces b's document title "Bee title" in the merged outline.
		list.set(1, new PdfCollation.InputPdfInfo(b, "Bee", false));
		String out = new File(dir.getRoot(), "out.pdf").getAbsolutePath();

		PdfCollation.collate(list, out, new MergeOption(true, null));

		List marks = SimpleBookmark.getBookmark(new PdfReader(out));
		// Each input adds bookmarks in list order. Marked files keep their own bookmarks, shifted
		// by the pages before them. An unmarked file gets one entry titled by its override, else
		// by its document Title, else by its full path, as with d. e starts after 2+1+1+1 = 5
		// pages, so "e.pdf 1" points at page 6.
		String[] titles = { "a.pdf 1", "a.pdf 2", "Bee", "Sea", d, "e.pdf 1", "e.pdf 2" };
		assertEquals(titles.length, marks.size());
		for (int i = 0; i < titles.length; i++) {
			HashMap mark = (HashMap) marks.get(i);
			assertEquals(titles[i], mark.get("Title"));
			// SimpleBookmark writes Page as the page number followed by a space and the
			// destination, so i+1 and a space are checked as a prefix.
			assertTrue((String) mark.get("Page"), ((String) mark.get("Page")).startsWith((i + 1) + " "));
		}
	}

	@Test
	public void opensEncryptedInputsWithTheirPasswords() throws Exception {
		String a = Pdfs.make(dir.getRoot(), "a.pdf", null, 2, false, "pa");
		String b = Pdfs.make(dir.getRoot(), "b.pdf", null, 3, false, "pb");
		String out = new File(dir.getRoot(), "out.pdf").getAbsolutePath();

		// Passwords are given in input order, pa for a and pb for b. With no security option the
		// output is written unencrypted.
		PdfCollation.collate(Pdfs.inputs(new String[] { a, b }), out, new MergeOption(false, new String[] { "pa", "pb" }));

		PdfInfo info = PdfCollation.getPdfInfo(out);
		assertEquals(5, info.pages);
		assertFalse(info.encrypted);
	}
}
