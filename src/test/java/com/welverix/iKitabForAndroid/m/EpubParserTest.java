/*
 * Checks EpubParser against an unzipped book written to a temporary folder before each test. The
 * container names OEBPS/content.opf; the package lists a manifest and a spine, and its ncx lists
 * two nav points. The tests cover the normal path through container, opf and ncx. They also cover
 * a package with no table of contents, and a folder with no container at all.
 */
package com.welverix.iKitabForAndroid.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EpubParserTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File root;

	/**
	 * Parent folders are created first, so paths such as META-INF/container.xml can be written
	 * into the empty root; text is stored as UTF-8.
	 */
	private void write(String path, String text) throws IOException {
		File file = new File(root, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** An unzipped book as the shop leaves it: container.xml -> OEBPS/content.opf -> toc.ncx. */
	@Before
	public void writeBook() throws IOException {
		root = folder.newFolder("BookUnZipDir");
		write("META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
				+ "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
		// The ch1 href is percent-encoded, and the spine order is cover, ch1, ch2. The ncx item is
		// in the manifest but not in the spine.
		write("OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\">"
				+ "<manifest>"
				+ "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
				+ "<item id=\"cover\" href=\"cover.xhtml\" media-type=\"application/xhtml+xml\"/>"
				+ "<item id=\"ch1\" href=\"chapter%201.xhtml\" media-type=\"application/xhtml+xml\"/>"
				+ "<item id=\"ch2\" href=\"chapter2.xhtml\" media-type=\"application/xhtml+xml\"/>"
				+ "</manifest>"
				+ "<spine toc=\"ncx\"><itemref idref=\"cover\"/><itemref idref=\"ch1\"/><itemref idref=\"ch2\"/></spine></package>");
		// The nav points are written in reverse, playOrder 2 before 1, so the test shows they come
		// back ordered by playOrder rather than by document position.
		write("OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><navMap>"
				+ "<navPoint id=\"np2\" playOrder=\"2\"><navLabel><text>الفصل الثاني</text></navLabel><content src=\"chapter2.xhtml#start\"/></navPoint>"
				+ "<navPoint id=\"np1\" playOrder=\"1\"><navLabel><text>الفصل الأول</text></navLabel><content src=\"chapter%201.xhtml\"/></navPoint>"
				+ "</navMap></ncx>");
	}

	@Test
	public void readsManifestSpineAndTableOfContents() {
		EpubParser parser = new EpubParser(root.getPath());
		// The opf path is the book root joined with the container's full-path, and the content
		// directory is that file's folder.
		assertEquals(root.getPath() + "/OEBPS/content.opf", parser.getOpfPath());
		assertEquals(root.getPath() + "/OEBPS", parser.getContentDir());

		ManifestMap manifest = parser.getManifest();
		// getItemByHref is given the id ch1 here, and the item it returns holds the decoded href,
		// with a space instead of %20.
		assertEquals("chapter 1.xhtml", manifest.getItemByHref("ch1").getHref());
		// The encoded href in different letter case still finds ch1.
		assertEquals("ch1", manifest.findItemByHrefIgnoreCase("Chapter%201.XHTML").getId());

		ServiceRequest spine = parser.getSpine();
		assertEquals(3, spine.getSpineCount());
		assertEquals("ch1", spine.getSpineItem(1).getIdRef());
		// Spine indexes count from 0: cover is 0, ch1 is 1, ch2 is 2. The ncx item gives -1
		// because it is not in the spine.
		assertEquals(2, spine.getSpineIndexFor("ch2"));
		assertEquals(-1, spine.getSpineIndexFor("ncx"));

		ArrayList<NavPoint> navPoints = parser.parseNcx().getNavPoints();
		assertEquals(2, navPoints.size());
		assertEquals("الفصل الأول", navPoints.get(0).getText());
		// Nav point sources keep their encoding and any fragment, unlike the decoded manifest
		// href.
		assertEquals("chapter%201.xhtml", navPoints.get(0).getSource());
		assertEquals("chapter2.xhtml#start", navPoints.get(1).getSource());
	}

	@Test
	public void bookWithoutNcxOrTocItemHasAnEmptyTableOfContents() throws IOException {
		// The package is rewritten with no ncx item and no spine toc attribute. Both
		// table-of-contents readers then return empty lists, not null.
		write("OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\">"
				+ "<manifest><item id=\"ch1\" href=\"chapter%201.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
				+ "<spine><itemref idref=\"ch1\"/></spine></package>");
		EpubParser parser = new EpubParser(root.getPath());
		assertEquals(0, parser.parseNcx().getNavPoints().size());
		assertEquals(0, parser.parseTocHtml().getNavPoints().size());
	}

	@Test
	public void bookWithoutContainerHasNoManifestOrSpine() {
		// With no container.xml under the given path, the opf path, manifest and spine are all
		// null rather than thrown errors.
		EpubParser parser = new EpubParser(folder.getRoot().getPath() + "/missing");
		assertNull(parser.getOpfPath());
		assertNull(parser.getManifest());
		assertNull(parser.getSpine());
	}
}
