/*
 * Unlike the library, which opens a document in the background and renders its pages through
 * pdfium, c() opens it with pdfbox on the calling thread. So the load or error listener, and then
 * the page-change listener, have already run when it returns, and onDraw shows no page content at
 * all.
 */
package com.github.barteksc.test;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.shockwave.pdfium.PdfDocument;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;

/**
 * Plain stand-in for the PDF viewer library's view (a renderer, not rebuilt here): it opens the
 * file with its password through pdfbox, reports the page count, the document's information and
 * outline, and page changes (a tap on the right half turns to the next page, on the left half to
 * the previous one), and draws each page as a plain white sheet with its number.
 */
public class PDFView extends View {

	private String password;
	private PdfDocument.Meta meta;
	private List<PdfDocument.Bookmark> outline = new ArrayList<PdfDocument.Bookmark>();
	private int pageCount;
	private int page;
	private com.github.barteksc.test.k.f_2 onPageChange;
	private final Paint paint = new Paint();

	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** Starts configuring the document at this address. */
	public b_2 v(Uri uri) {
		return new b_2(uri);
	}

	public PdfDocument.Meta getDocumentMeta() {
		return meta;
	}

	public List<PdfDocument.Bookmark> getTableOfContents() {
		return outline;
	}

	/** The configurator: default page, listeners, and c() opens the document. */
	public class b_2 {

		private final Uri uri;
		private int defaultPage;
		private com.github.barteksc.test.k.d_2 onLoad;
		private com.github.barteksc.test.k.g_2 onPageError;

		b_2(Uri uri) {
			this.uri = uri;
		}

		/** The page (from 0) shown first. */
		public b_2 a(int page) {
			defaultPage = page;
			return this;
		}

		/** Annotations are not drawn here. */
		public b_2 b(boolean enableAnnotations) {
			return this;
		}

		public b_2 d(com.github.barteksc.test.k.d_2 listener) {
			onLoad = listener;
			return this;
		}

		public b_2 e(com.github.barteksc.test.k.f_2 listener) {
			onPageChange = listener;
			return this;
		}

		public b_2 f(com.github.barteksc.test.k.g_2 listener) {
			onPageError = listener;
			return this;
		}

		/** The scroll handle shows nothing here. */
		public b_2 g(com.github.barteksc.test.m.a_2 handle) {
			return this;
		}

		/** Space between pages; pages are shown one at a time here. */
		public b_2 h(int spacing) {
			return this;
		}

		public void c() {
			try (PDDocument document = Loader.loadPDF(new File(uri.getPath()), password == null ? "" : password)) {
				pageCount = document.getNumberOfPages();
				meta = meta(document.getDocumentInformation());
				outline = bookmarks(document, document.getDocumentCatalog().getDocumentOutline());
			} catch (Exception e) {
				if (onPageError != null) {
					onPageError.i(defaultPage, e);
				}
				return;
			}
			if (onLoad != null) {
				onLoad.d(pageCount);
			}
			show(Math.max(0, Math.min(defaultPage, pageCount - 1)));
		}
	}

	private void show(int newPage) {
		page = newPage;
		invalidate();
		if (onPageChange != null) {
			onPageChange.m(page, pageCount);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The library turns pages by swipe or scroll and also zooms. Here only the release of a
		// touch counts, and a tap past the first or last page does nothing.
		if (event.getAction() == MotionEvent.ACTION_UP && pageCount > 0) {
			int next = event.getX() > getWidth() / 2f ? page + 1 : page - 1;
			if (next >= 0 && next < pageCount) {
				show(next);
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.GRAY);
		if (pageCount == 0) {
			return;
		}
		paint.setColor(Color.WHITE);
		canvas.drawRect(getWidth() * 0.05f, getHeight() * 0.05f, getWidth() * 0.95f, getHeight() * 0.95f, paint);
		paint.setColor(Color.BLACK);
		paint.setTextSize(getHeight() / 20f);
		canvas.drawText((page + 1) + " / " + pageCount, getWidth() * 0.1f, getHeight() * 0.15f, paint);
	}

	// pdfium's records have no public setters: their fields are filled here by name.
	private static void set(Object record, String field, Object value) throws ReflectiveOperationException {
		Field f = record.getClass().getDeclaredField(field);
		f.setAccessible(true);
		f.set(record, value);
	}

	private static PdfDocument.Meta meta(PDDocumentInformation info) throws ReflectiveOperationException {
		PdfDocument.Meta meta = new PdfDocument.Meta();
		set(meta, "title", info.getTitle());
		set(meta, "author", info.getAuthor());
		set(meta, "subject", info.getSubject());
		set(meta, "keywords", info.getKeywords());
		set(meta, "creator", info.getCreator());
		set(meta, "producer", info.getProducer());
		set(meta, "creationDate", date(info.getCreationDate()));
		set(meta, "modDate", date(info.getModificationDate()));
		return meta;
	}

	/**
	 * Gives Date.toString text, where pdfium's metadata holds the document's raw PDF date string.
	 */
	private static String date(Calendar calendar) {
		return calendar == null ? null : calendar.getTime().toString();
	}

	private static List<PdfDocument.Bookmark> bookmarks(PDDocument document, PDOutlineNode node) throws Exception {
		List<PdfDocument.Bookmark> list = new ArrayList<PdfDocument.Bookmark>();
		if (node == null) {
			return list;
		}
		for (PDOutlineItem item : node.children()) {
			PdfDocument.Bookmark bookmark = new PdfDocument.Bookmark();
			set(bookmark, "title", item.getTitle());
			set(bookmark, "pageIdx", item.findDestinationPage(document) == null ? 0L : (long) document.getPages().indexOf(item.findDestinationPage(document)));
			bookmark.getChildren().addAll(bookmarks(document, item));
			list.add(bookmark);
		}
		return list;
	}
}
