import com.torvevia.publishing.pdfcollation.ContinuePageNumberOption;
import com.torvevia.publishing.pdfcollation.MergeOption;
import com.torvevia.publishing.pdfcollation.PdfCollation;
import com.torvevia.publishing.pdfcollation.TOCOption;

import java.util.ArrayList;

/**
 * Collates the PDF files named after the output file into it, with bookmarks merged, a table of
 * contents and page numbers, then prints the output's page count.
 * Usage: Collate out.pdf a.pdf b.pdf ...
 */
public class Collate {

	public static void main(String[] args) throws Exception {
		ArrayList inputs = new ArrayList();
		for (int i = 1; i < args.length; i++) {
			inputs.add(new PdfCollation.InputPdfInfo(args[i], null, false));
		}
		MergeOption option = new MergeOption(true, null);
		option.tocOption = new TOCOption();
		option.continuePageNumberOption = new ContinuePageNumberOption();
		PdfCollation.collate(inputs, args[0], option);
		System.out.println(args[0] + ": " + PdfCollation.getPdfInfo(args[0]).pages + " pages");
	}
}
