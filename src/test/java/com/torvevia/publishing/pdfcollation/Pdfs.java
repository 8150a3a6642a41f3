package com.torvevia.publishing.pdfcollation;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfDestination;
import com.lowagie.text.pdf.PdfOutline;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Makes the input PDFs of the tests with iText, and reads back what the tests check.
 */
class Pdfs {

	/**
	 * Writes name in dir: pages Letter pages, each showing "name page n", with a bookmark
	 * "name n" on every page when marked, the document Title when title is not null, and
	 * encrypted with userPassword when it is not null.
	 */
	static String make(File dir, String name, String title, int pages, boolean marked, String userPassword)
			throws Exception {
		File file = new File(dir, name);
		Document doc = new Document(PageSize.LETTER);
		PdfWriter writer = PdfWriter.getInstance(doc, new FileOutputStream(file));
		if (userPassword != null) {
			writer.setEncryption(true, userPassword, "owner", PdfWriter.AllowPrinting);
		}
		if (title != null) {
			doc.addTitle(title);
		}
		doc.open();
		for (int p = 1; p <= pages; p++) {
			doc.newPage();
			doc.add(new Paragraph(name + " page " + p));
			if (marked) {
				new PdfOutline(writer.getDirectContent().getRootOutline(), new PdfDestination(PdfDestination.FITH),
						name + " " + p);
			}
		}
		doc.close();
		return file.getAbsolutePath();
	}

	/** The list collate takes, with no override titles */
	static ArrayList inputs(String[] files) {
		ArrayList list = new ArrayList();
		for (int i = 0; i < files.length; i++) {
			list.add(new PdfCollation.InputPdfInfo(files[i], null, false));
		}
		return list;
	}

	/** The page's content stream as text, where base-14 text stands as "(text)Tj" */
	static String content(String file, int page) throws Exception {
		PdfReader reader = new PdfReader(file);
		String s = new String(reader.getPageContent(page), "ISO-8859-1");
		reader.close();
		return s;
	}
}
