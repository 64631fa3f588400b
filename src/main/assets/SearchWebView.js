// The reader's page script, added to every chapter's <head>. It answers the reader through its
// Java bridge HTMLOUT: page widths, the selected word, highlights saved and removed.

// The chapter's markup after the last change, which the reader asks for with showHTML.
var out2 = '';

// Highlight colours by the number the colour buttons send; 8 removes a highlight.
var iKitabColors = ['', '#FFEB3B', '#00BCD4', '#1DE9B6', '#FF00FF', '#F48FB1', '#00C853', '#9E9E9E'];

function iKitabRoot() {
	return document.getElementById('book') || document.body;
}

function iKitabUpdateOut() {
	out2 = document.body.innerHTML;
}

// The chapter's elements in document order, highlights left out, so that an element's number
// stays the same however many highlights the chapter holds.
function iKitabElements() {
	var all = iKitabRoot().getElementsByTagName('*');
	var list = [];
	for (var i = 0; i < all.length; i++) {
		if (!(all[i].className && String(all[i].className).indexOf('iKitabHighlight') >= 0)) {
			list.push(all[i]);
		}
	}
	return list;
}

// The number of the element holding node (its nearest ancestor that is not a highlight).
function iKitabElementNumber(node) {
	while (node && (node.nodeType != 1 || (node.className && String(node.className).indexOf('iKitabHighlight') >= 0))) {
		node = node.parentNode;
	}
	return iKitabElements().indexOf(node);
}

// Wraps the range's content in a span of the given class and background colour.
function iKitabWrap(range, className, color) {
	var span = document.createElement('span');
	span.className = className;
	span.style.backgroundColor = color;
	span.appendChild(range.extractContents());
	range.insertNode(span);
	return span;
}

// A range over the first occurrence of text in element's text, from character offset on.
function iKitabFind(element, text, offset) {
	var walker = document.createTreeWalker(element, NodeFilter.SHOW_TEXT, null, false);
	var nodes = [], whole = '';
	while (walker.nextNode()) {
		nodes.push({ node: walker.currentNode, start: whole.length });
		whole += walker.currentNode.nodeValue;
	}
	var at = whole.indexOf(text, offset || 0);
	if (text.length == 0 || at < 0) {
		return null;
	}
	var range = document.createRange();
	for (var i = 0; i < nodes.length; i++) {
		var n = nodes[i], end = n.start + n.node.nodeValue.length;
		if (at >= n.start && at < end) {
			range.setStart(n.node, at - n.start);
		}
		if (at + text.length > n.start && at + text.length <= end) {
			range.setEnd(n.node, at + text.length - n.start);
			break;
		}
	}
	return range;
}

window.makeDayMode = function () {
	document.body.style.backgroundColor = '';
	document.body.style.color = '#000000';
};

window.makeNightMode = function () {
	document.body.style.backgroundColor = '#000000';
	document.body.style.color = '#FFFFFF';
};

// Tables wider than a page are scaled down to it.
window.checkTables = function () {
	var width = iKitabRoot().clientWidth;
	var tables = document.getElementsByTagName('table');
	for (var i = 0; i < tables.length; i++) {
		if (tables[i].offsetWidth > width) {
			tables[i].style.zoom = width / tables[i].offsetWidth;
		}
	}
	HTMLOUT.fixTablesAndImages();
};

// Pictures are kept within one page.
window.checkImages = function () {
	var images = document.getElementsByTagName('img');
	for (var i = 0; i < images.length; i++) {
		images[i].style.maxWidth = '100%';
		images[i].style.maxHeight = window.innerHeight + 'px';
	}
	HTMLOUT.fixTablesAndImages();
};

// Puts back a saved highlight: text in element number node, from character offset on.
window.reHighlightWhatWasHighlighted = function (node, offset, color, text) {
	var element = iKitabElements()[parseInt(node, 10)];
	var range = element ? iKitabFind(element, text, parseInt(offset, 10)) : null;
	if (range) {
		iKitabWrap(range, 'iKitabHighlight', iKitabColors[parseInt(color, 10)] || iKitabColors[1]);
	}
	iKitabUpdateOut();
};

// Highlights the selection in colour number color and tells the reader where; 8 removes the
// highlight the selection starts in.
window.MyApp_HighlightThisOccurenceOfString = function (color) {
	var selection = window.getSelection();
	if (selection.rangeCount == 0) {
		return;
	}
	var range = selection.getRangeAt(0);
	var number = iKitabElementNumber(range.startContainer);
	if (color == 8) {
		var node = range.startContainer;
		while (node && !(node.className && String(node.className).indexOf('iKitabHighlight') >= 0)) {
			node = node.parentNode;
		}
		if (node) {
			while (node.firstChild) {
				node.parentNode.insertBefore(node.firstChild, node);
			}
			node.parentNode.removeChild(node);
			HTMLOUT.deleteNodeNumber(String(number + 1));
		}
	} else if (!range.collapsed) {
		iKitabWrap(range, 'iKitabHighlight', iKitabColors[color]);
		HTMLOUT.saveNodeNumber(number + ',' + color);
	}
	selection.removeAllRanges();
	iKitabUpdateOut();
};

// Marks every occurrence of any of the four spellings of a search term and moves to the first.
window.MyApp_HighlightAllOccurencesOfStrings = function (a, b, c, d) {
	var terms = [a, b, c, d];
	var first = null;
	// wrapping leaves the text as it was, so its positions hold throughout
	var whole = iKitabRoot().textContent;
	for (var t = 0; t < terms.length; t++) {
		if (!terms[t]) {
			continue;
		}
		for (var at = whole.indexOf(terms[t]); at >= 0; at = whole.indexOf(terms[t], at + terms[t].length)) {
			var span = iKitabWrap(iKitabFind(iKitabRoot(), terms[t], at), 'iKitabSearch', '#FFEB3B');
			if (first == null) {
				first = span;
			}
		}
	}
	if (first != null) {
		HTMLOUT.scrolltopage(String(first.offsetLeft));
	}
	HTMLOUT.MyApp_HighlightAllOccurencesOfString(a);
	iKitabUpdateOut();
};

// Selects the word at a point of the page and tells the reader which.
window.android = window.android || {};
window.android.selection = {
	startTouch: function (x, y) {
		var range = document.caretRangeFromPoint(x, y);
		if (!range || range.startContainer.nodeType != 3) {
			return;
		}
		var text = range.startContainer.nodeValue;
		var start = range.startOffset, end = range.startOffset;
		while (start > 0 && !/\s/.test(text.charAt(start - 1))) {
			start--;
		}
		while (end < text.length && !/\s/.test(text.charAt(end))) {
			end++;
		}
		range.setStart(range.startContainer, start);
		range.setEnd(range.startContainer, end);
		var selection = window.getSelection();
		selection.removeAllRanges();
		selection.addRange(range);
		HTMLOUT.myselectedWord(text.substring(start, end));
	}
};

// Once loaded, the page reports how wide its columns run, so the reader knows the chapter's
// pages when the load has finished.
window.addEventListener('load', function () {
	iKitabUpdateOut();
	HTMLOUT.calculatePageCount(iKitabRoot().scrollWidth);
	HTMLOUT.resize(document.body.scrollHeight);
	HTMLOUT.updateVisibility();
});
