package bookstore;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the store's server stand-in: the catalogue and settings read from catalogue.tsv (its
 * header says what each record holds).
 */
class Catalogue {

	static class Category {
		String code, arabic, english;
	}

	static class Chapter {
		String title, content;
	}

	static class Book {
		int idautosub, id, pages, sales;
		String format, category, password, colour, date, title, author, publisher, description;
		boolean arabic, unlimited;
		double price;
		List<Chapter> chapters = new ArrayList<>();
	}

	int deviceLimit;
	Set<String> versions = new HashSet<>();
	Set<String> partnerDomains = new HashSet<>();
	Map<String, Double> plans = new LinkedHashMap<>();
	Map<String, Category> categories = new LinkedHashMap<>();
	Map<Integer, Book> books = new LinkedHashMap<>();

	Catalogue(Path file) throws IOException {
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\t");
			switch (f[0]) {
			case "devicelimit":
				deviceLimit = Integer.parseInt(f[1]);
				break;
			case "version":
				versions.add(f[1]);
				break;
			case "partner":
				partnerDomains.add(f[1]);
				break;
			case "plan":
				plans.put(f[1], Double.parseDouble(f[2]));
				break;
			case "category":
				Category category = new Category();
				category.code = f[1];
				category.arabic = f[2];
				category.english = f[3];
				categories.put(category.code, category);
				break;
			case "book":
				Book book = new Book();
				book.idautosub = Integer.parseInt(f[1]);
				book.id = Integer.parseInt(f[2]);
				book.format = f[3];
				book.category = f[4];
				book.arabic = f[5].equals("1");
				book.price = Double.parseDouble(f[6]);
				book.pages = Integer.parseInt(f[7]);
				book.date = f[8];
				book.password = f[9];
				book.sales = Integer.parseInt(f[10]);
				book.unlimited = f[11].equals("1");
				book.colour = f[12];
				book.title = f[13];
				book.author = f[14];
				book.publisher = f[15];
				book.description = f[16];
				books.put(book.idautosub, book);
				break;
			case "chapter":
				Chapter chapter = new Chapter();
				chapter.title = f[2];
				chapter.content = f[3];
				books.get(Integer.parseInt(f[1])).chapters.add(chapter);
				break;
			default:
				throw new IOException("unknown record in " + file + ": " + f[0]);
			}
		}
	}

	/** The store's language code the SOAP replies carry: the app reads 1, 2, 6, 7 and 8 as left to right, so Arabic is 3 and English 1. */
	static int lang(Book book) {
		return book.arabic ? 3 : 1;
	}

	/** Where the book's file is downloaded from; a PDF's parts add _n.pdf. */
	static String fileUrl(Book book) {
		switch (book.format) {
		case "d":
			return "https://www.bookstore.example/books/" + book.idautosub;
		case "o":
			return "https://www.bookstore.example/audio/books/lb/" + book.idautosub;
		default:
			return "https://www.bookstore.example/books/" + book.idautosub + ".zip";
		}
	}

	static String coverUrl(Book book) {
		return "https://www.bookstore.example/covers/" + book.idautosub + ".png";
	}

	/** Parts of a PDF book; every other book comes whole. */
	static int partCount(Book book) {
		return book.format.equals("d") ? book.chapters.size() : 1;
	}
}
