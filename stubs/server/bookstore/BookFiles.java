package bookstore;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

/**
 * Part of the store's server stand-in: builds the files it serves from the catalogue's books:
 * EPUBs zipped with the book's password, password-protected PDF parts, silent MP3 chapters and
 * plain covers.
 */
class BookFiles {

	/** The EPUB (container, OPF, NCX, an HTML table of contents, a cover page, the chapters) in a zip encrypted with the book's password. */
	static byte[] epubZip(Catalogue.Book book) throws IOException {
		StringBuilder manifest = new StringBuilder(), spine = new StringBuilder(), ncx = new StringBuilder(), toc = new StringBuilder();
		File dir = Files.createTempDirectory("epub").toFile();
		File zipPath = new File(dir, book.idautosub + ".zip");
		try {
			ZipFile zip = new ZipFile(zipPath);
			add(zip, book, "mimetype", "application/epub+zip".getBytes(StandardCharsets.US_ASCII));
			add(zip, book, "META-INF/container.xml", ("<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
					+ "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>").getBytes(StandardCharsets.UTF_8));
			add(zip, book, "OEBPS/cover.png", png(book.colour, 300, 450));
			add(zip, book, "OEBPS/cover.xhtml", xhtml(book, book.title, "<div><img src=\"cover.png\" alt=\"\"/></div><h1>" + book.title + "</h1><p>" + book.author + "</p>"));
			manifest.append("<item id=\"cover\" href=\"cover.xhtml\" media-type=\"application/xhtml+xml\"/>");
			spine.append("<itemref idref=\"cover\"/>");
			List<Catalogue.Chapter> chapters = book.chapters;
			for (int i = 0; i < chapters.size(); i++) {
				Catalogue.Chapter chapter = chapters.get(i);
				String href = "chapter" + (i + 1) + ".xhtml";
				add(zip, book, "OEBPS/" + href, xhtml(book, chapter.title, "<h2>" + chapter.title + "</h2>" + chapter.content));
				manifest.append("<item id=\"ch").append(i + 1).append("\" href=\"").append(href).append("\" media-type=\"application/xhtml+xml\"/>");
				spine.append("<itemref idref=\"ch").append(i + 1).append("\"/>");
				ncx.append("<navPoint id=\"np").append(i + 1).append("\" playOrder=\"").append(i + 1).append("\"><navLabel><text>")
						.append(chapter.title).append("</text></navLabel><content src=\"").append(href).append("\"/></navPoint>");
				toc.append("<li><a href=\"").append(href).append("\">").append(chapter.title).append("</a></li>");
			}
			add(zip, book, "OEBPS/toc.ncx", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">"
					+ "<docTitle><text>" + book.title + "</text></docTitle><navMap>" + ncx + "</navMap></ncx>").getBytes(StandardCharsets.UTF_8));
			add(zip, book, "OEBPS/toc.xhtml", xhtml(book, book.title, "<nav><ol>" + toc + "</ol></nav>"));
			add(zip, book, "OEBPS/content.opf", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\">"
					+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + book.title + "</dc:title><dc:creator>" + book.author
					+ "</dc:creator><dc:language>" + (book.arabic ? "ar" : "en") + "</dc:language><dc:identifier id=\"id\">" + book.idautosub + "</dc:identifier></metadata>"
					+ "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/><item id=\"toc\" href=\"toc.xhtml\" media-type=\"application/xhtml+xml\"/>"
					+ "<item id=\"coverimage\" href=\"cover.png\" media-type=\"image/png\"/>" + manifest + "</manifest>"
					+ "<spine toc=\"ncx\">" + spine + "</spine></package>").getBytes(StandardCharsets.UTF_8));
			return Files.readAllBytes(zipPath.toPath());
		} catch (ZipException e) {
			throw new IOException(e);
		} finally {
			zipPath.delete();
			dir.delete();
		}
	}

	private static void add(ZipFile zip, Catalogue.Book book, String name, byte[] data) throws ZipException {
		ZipParameters parameters = new ZipParameters();
		parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
		parameters.setEncryptFiles(true);
		parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
		parameters.setPassword(book.password);
		parameters.setFileNameInZip(name);
		parameters.setSourceExternalStream(true);
		zip.addStream(new ByteArrayInputStream(data), parameters);
	}

	private static byte[] xhtml(Catalogue.Book book, String title, String body) {
		return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"" + (book.arabic ? " dir=\"rtl\"" : "")
				+ "><head><title>" + title + "</title></head><body"
				// a fixed-layout page gives its size on the body: upright, or landscape for "f"
				+ (book.format.equals("p") ? " style=\"width:600px;height:800px\"" : book.format.equals("f") ? " style=\"width:800px;height:600px\"" : "")
				+ ">" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
	}

	/** Part n (from 1) of a PDF book, or with part 0 the whole book, opened with the book's password. */
	static byte[] pdf(Catalogue.Book book, int part) throws IOException {
		try (PDDocument document = new PDDocument()) {
			PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
			for (int p = 1; p <= book.chapters.size(); p++) {
				if (part != 0 && p != part) {
					continue;
				}
				int pages = Integer.parseInt(book.chapters.get(p - 1).content);
				// Each page holds only a one-line label naming the book, part and page, not the
				// book's text that the store's own files contain.
				for (int page = 1; page <= pages; page++) {
					PDPage pdfPage = new PDPage(PDRectangle.A5);
					document.addPage(pdfPage);
					try (PDPageContentStream content = new PDPageContentStream(document, pdfPage)) {
						content.beginText();
						content.setFont(font, 16);
						content.newLineAtOffset(40, 520);
						content.showText(book.idautosub + " - part " + p + " - page " + page);
						content.endText();
					}
				}
			}
			document.getDocumentInformation().setTitle(book.title);
			document.getDocumentInformation().setAuthor(book.author);
			StandardProtectionPolicy policy = new StandardProtectionPolicy(book.password + "-owner", book.password, new AccessPermission());
			policy.setEncryptionKeyLength(128);
			document.protect(policy);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			document.save(out);
			return out.toByteArray();
		}
	}

	/** A silent MP3: MPEG-1 layer III frames at 128 kbit/s, 44.1 kHz, each 1152 samples long. */
	static byte[] mp3(int seconds) {
		int frameLength = 144 * 128000 / 44100;
		int frames = seconds * 44100 / 1152;
		byte[] data = new byte[frames * frameLength];
		for (int i = 0; i < frames; i++) {
			int at = i * frameLength;
			data[at] = (byte) 0xFF;
			data[at + 1] = (byte) 0xFB;
			data[at + 2] = (byte) 0x90;
			data[at + 3] = (byte) 0x64;
		}
		return data;
	}

	/** A cover: one plain rectangle in the book's colour. */
	static byte[] png(String colour, int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(Color.decode(colour));
		graphics.fillRect(0, 0, width, height);
		graphics.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
