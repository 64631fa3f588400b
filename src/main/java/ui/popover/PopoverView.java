/*
 * Builds a floating popover panel over a reader screen and fills it with one of several tool
 * panels: a timer toggle, a dictionary search box, a note editor, a highlight-colour menu, or
 * reading theme controls. A caller constructs it from a layout resource, may set the content size,
 * delegates and drawables, then calls one of the setup methods. It then calls showFromRect, which
 * attaches the view full-size to a parent group, picks the free side of an anchor rect with the
 * largest area, places the content panel and an arrow there, and optionally fades in. Touches that
 * reach the full-size view dismiss it. User actions go out through ReaderListener callbacks,
 * WebView JavaScript calls or NotesRepository writes.
 */
package ui.popover;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welverix.iKitabForAndroid.BookReader;
import com.welverix.iKitabForAndroid.NotesRepository;
import com.welverix.iKitabForAndroid.R;
import com.welverix.iKitabForAndroid.m.ManifestItem;
import com.welverix.iKitabForAndroid.m.ManifestMap;
import com.welverix.iKitabForAndroid.m.ServiceRequest;
import com.welverix.iKitabForAndroid.m.SpineItem;
import com.welverix.iKitabForAndroid.ReaderListener;

import app.dictionary.DictionaryHelper;
import app.dictionary.KeyValue;
import app.text.html.format.HtmlFormatException;
import app.text.html.format.HtmlFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;

public class PopoverView extends RelativeLayout implements View.OnTouchListener {
	/**
	 * Book location data stored by setupHighlightMenu and read only by the yellow highlight button
	 * to find and parse the current spine item's file.
	 */
	String bookBasePath;
	ServiceRequest bookSpine;
	int spineIndex;
	ManifestMap bookManifest;
	// Required default settings
	public static int defaultBackgroundDrawable = R.drawable.background_popover;
	public static int defaultArrowUpDrawable = R.drawable.icon_popover_arrow_up;
	public static int defaultArrowDownDrawable = R.drawable.icon_popover_arrow_down;
	public static int defaultArrowLeftDrawable = R.drawable.icon_popover_arrow_left;
	public static int defaultArrowRightDrawable = R.drawable.icon_popover_arrow_right;

	/**
	 * Panel that carries the background drawable and every piece of content. showFromRect
	 * positions it inside this full-size view at the chosen candidate rect.
	 */
	private RelativeLayout contentLayout;
	/**
	 * Parent the popover was attached to by showFromRect. dismissPopover removes the view from it,
	 * so dismissal requires a prior show.
	 */
	private ViewGroup parentGroup;
	/**
	 * Keyed by arrow bit: 1 means arrow up with the panel below the anchor, 2 arrow down with the
	 * panel above, 4 arrow left with the panel to the right, and 8 arrow right with the panel to
	 * the left. Rects are relative to parentBounds.
	 */
	private Map<Integer, Rect> candidateRects;
	/**
	 * Screen rect of parentGroup, captured at show time. Every placement subtracts its left and
	 * top to convert screen coordinates into coordinates inside the parent.
	 */
	private Rect parentBounds;

	// Closure delegates
	private ReaderListener popDelegate = null;
	private PopoverDelegate delegate = null;
	/**
	 * Note range and identity captured by the two note editors and read back by their save buttons
	 * when writing to NotesRepository.
	 */
	public int noteStartOffset, noteEndOffset, noteContextOffset, noteId, noteCategory;
	public String originalNoteText;
	public WebView contentWebView;
	private ImageButton toggleButton;
	public ImageButton searchButton;
	EditText searchInput;
	public SeekBar brightnessSeekBar, fontSizeSeekBar;
	public Button sepiaButton, nightButton, whiteButton;
	private TextView primaryLabel, secondaryLabel, tertiaryLabel;
	private AnimationDrawable toggleAnimation;
	private ImageView animatedImage;
	private int popoverBackgroundDrawable;
	private int popoverArrowUpDrawable;
	private int popoverArrowDownDrawable;
	private int popoverArrowLeftDrawable;
	private int popoverArrowRightDrawable;
	private int numberOfNodes, offsetNumber, highlightNumber;
	private String keyword;

	/**
	 * Zero in either axis means no limit on that axis. The compute*Rect methods then take all free
	 * space on that side.
	 */
	private Point contentSizeForViewInPopover = new Point(0, 0);
	/**
	 * Content size plus contentLayout padding, set by setContentSizeForViewInPopover and used as
	 * the size cap for candidate rects.
	 */
	private Point paddedContentSize = new Point(0, 0);
	/**
	 * True while a fade in or out runs. It blocks a second fade from starting and stops outside
	 * touches from dismissing mid-animation.
	 */
	private boolean animating = false;
	/**
	 * Duration in milliseconds passed to each AlphaAnimation.
	 */
	private int fadeAnimationTime = 300;

	/**
	 * When true, the next touch on the search field empties it. This lets the prefilled message
	 * disappear once, and it is re-armed after each search.
	 */
	public boolean clearSearchOnTouch = true;
	public String editedNoteText = "";
	/**
	 * Minus one means no page. Otherwise showNoteEditorForPage's save appends the page number to
	 * the note text.
	 */
	public int pageNumber = -1;

	/**
	 * Inflates the given layout without a root and hands it to initViews. The layout must contain
	 * the ids that the chosen setup method looks up.
	 */
	public PopoverView(Context activity, int contentViewResource) {
		super(activity);

		View linflater = RelativeLayout.inflate(activity,
				contentViewResource, null);
		
		initViews(linflater);
	}

	// This methods examines the available rectangles and determines which one
	// should be used
	private Integer getBestRect() {
		// Picks the candidate with the largest area. For example, a 400x300 rect below the anchor
		// beats a 400x200 rect above it. Ties keep whichever key the HashMap iterates first,
		// because the comparison is strict. The result is null when arrowMask selected none of the
		// four bits.
		Integer bestRectKey = null;

		for (Integer key : candidateRects.keySet()) {
			if (bestRectKey == null) {
				bestRectKey = key;
			} else {
				Rect bestRect = candidateRects.get(bestRectKey);
				Rect loopRect = candidateRects.get(key);

				if (bestRect.width() * bestRect.height() < loopRect.width()
						* loopRect.height()) {
					bestRectKey = key;
				}
			}
		}

		return bestRectKey;
	}

	/**
	 * Places the arrow so it touches the anchor on the side the panel was placed. For key 1, the
	 * arrow is centred on the anchor horizontally and its top sits at the anchor's bottom, the
	 * same row where the panel begins. It is added after contentLayout, so it draws over the panel
	 * edge. Keys 2, 4 and 8 mirror this on the other sides. All coordinates go from screen space
	 * to parent space by subtracting parentBounds.
	 */
	private void addArrowView(Rect aRect, Integer bestRectKey) {
		ImageView arrowImageView = new ImageView(getContext());

		Drawable theDrawable = null;
		int drawableWidth = 0;
		int drawableHeight = 0;

		int arrowLeft = 0;
		int arrowTop = 0;

		// Arrow up
		if (bestRectKey == 1) {
			theDrawable = getResources().getDrawable(popoverArrowUpDrawable);
			drawableWidth = theDrawable.getIntrinsicWidth();
			drawableHeight = theDrawable.getIntrinsicHeight();

			// Centres the arrow on the anchor. For example, an anchor with centerX 350 and a
			// 30-pixel-wide arrow in a parent at left 0 gives leftMargin 335.
			arrowLeft = aRect.centerX() - drawableWidth / 2 - parentBounds.left;
			arrowTop = aRect.bottom - parentBounds.top;
		}
		// Arrow down
		else if (bestRectKey == 2) {
			theDrawable = getResources().getDrawable(popoverArrowDownDrawable);
			drawableWidth = theDrawable.getIntrinsicWidth();
			drawableHeight = theDrawable.getIntrinsicHeight();

			arrowLeft = aRect.centerX() - drawableWidth / 2 - parentBounds.left;
			arrowTop = aRect.top - drawableHeight - parentBounds.top;
		}
		// Arrow left
		else if (bestRectKey == 4) {
			theDrawable = getResources().getDrawable(popoverArrowLeftDrawable);
			drawableWidth = theDrawable.getIntrinsicWidth();
			drawableHeight = theDrawable.getIntrinsicHeight();

			arrowLeft = aRect.right - parentBounds.left;
			arrowTop = aRect.centerY() - drawableHeight / 2 - parentBounds.top;
		}
		// Arrow right
		else if (bestRectKey == 8) {
			theDrawable = getResources().getDrawable(popoverArrowRightDrawable);
			drawableWidth = theDrawable.getIntrinsicWidth();
			drawableHeight = theDrawable.getIntrinsicHeight();

			arrowLeft = aRect.left - drawableWidth - parentBounds.left;
			arrowTop = aRect.centerY() - drawableHeight / 2 - parentBounds.top;
		}

		arrowImageView.setImageDrawable(theDrawable);
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
				drawableWidth, drawableHeight);
		rlParams.leftMargin = arrowLeft;
		rlParams.topMargin = arrowTop;

		addView(arrowImageView, rlParams);
	}

	/**
	 * Builds one rect for each bit set in arrowMask. For example, mask 3 offers below and above,
	 * and mask 15 offers all four sides. Every rect reads parentBounds and paddedContentSize, so
	 * both must be set first.
	 */
	private void computeCandidateRects(Rect refRect, int arrowMask) {
		candidateRects = new HashMap<Integer, Rect>();

		// Arrow up: popover below the rect
		if ((arrowMask & 1) != 0) {
			candidateRects.put(1,
					computeBelowRect(refRect));
		}

		// Arrow down: popover above the rect
		if ((arrowMask & 2) != 0) {
			candidateRects.put(2,
					computeAboveRect(refRect));
		}

		// Arrow right: popover left of the rect
		if ((arrowMask & 8) != 0) {
			candidateRects.put(8,
					computeLeftRect(refRect));
		}

		// Arrow left: popover right of the rect
		if ((arrowMask & 4) != 0) {
			candidateRects.put(4,
					computeRightRect(refRect));
		}
	}

	/**
	 * Sizes and offsets contentLayout by margins, because this view is a RelativeLayout that fills
	 * the parent.
	 */
	private void placeContentLayout(Rect adjustedRect) {
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
				adjustedRect.width(), adjustedRect.height());
		rlParams.leftMargin = adjustedRect.left;
		rlParams.topMargin = adjustedRect.top;

		addView(contentLayout, rlParams);
	}

	/**
	 * Uses the on-screen position plus the current size. A view that hasn't been laid out yet has
	 * zero width and height, which gives an empty rect at its position.
	 */
	static public Rect getScreenRect(View view) {
		int[] ivLocations = new int[2];
		view.getLocationOnScreen(ivLocations);
		int ivLeftX = ivLocations[0];
		int ivTopY = ivLocations[1];
		Rect frameRect = new Rect(ivLeftX, ivTopY, ivLeftX + view.getWidth(),
				ivTopY + view.getHeight());

		return frameRect;
	}

	/**
	 * Free space above the anchor, capped by the padded content size and centred on the anchor
	 * horizontally. For example, parent (0,0,800,1200), anchor (300,500,400,540) and padded size
	 * 400x300 give width 400, height 300, x 350-200=150 and y 500-300=200, so the result is
	 * (150,200,550,500).
	 */
	private Rect computeAboveRect(Rect refRect) {
		int tempWidth = parentBounds.width();
		int tempHeight = refRect.top - parentBounds.top;

		if (tempWidth < 0) {
			tempWidth = 0;
		}

		if (tempHeight < 0) {
			tempHeight = 0;
		}

		if (paddedContentSize.x > 0 && paddedContentSize.x < tempWidth) {
			tempWidth = paddedContentSize.x;
		}

		if (paddedContentSize.y > 0 && paddedContentSize.y < tempHeight) {
			tempHeight = paddedContentSize.y;
		}

		// Compute x
		int tempX = refRect.centerX() - parentBounds.left - tempWidth / 2;

		// Keeps the panel inside the parent horizontally. With the example's anchor centre at 760,
		// x would be 560 and end at 960, past 800, so x becomes 400. A negative x becomes 0.
		if (tempX >= 0) {
			if ((tempX + tempWidth) > parentBounds.width()) {
				tempX = parentBounds.width() - tempWidth;
			}
		} else {
			tempX = 0;
		}

		// Compute y
		int tempY = refRect.top - parentBounds.top - tempHeight;

		return new Rect(tempX, tempY, tempX + tempWidth, tempY + tempHeight);
	}

	/**
	 * Free space right of the anchor, capped by the padded size. The panel starts at the anchor's
	 * right edge and is centred vertically on the anchor, then kept inside the parent's height the
	 * same way computeAboveRect clamps x.
	 */
	private Rect computeRightRect(Rect refRect) {
		// Width left between the anchor's right edge and the parent's right edge. For example, in
		// an 800-wide parent at left 0 with an anchor right edge of 600, the width is 200 before
		// any cap.
		int tempWidth = parentBounds.width() - (refRect.right - parentBounds.left);
		int tempHeight = parentBounds.height();

		if (tempWidth < 0) {
			tempWidth = 0;
		}

		if (tempHeight < 0) {
			tempHeight = 0;
		}

		if (paddedContentSize.x > 0 && paddedContentSize.x < tempWidth) {
			tempWidth = paddedContentSize.x;
		}

		if (paddedContentSize.y > 0 && paddedContentSize.y < tempHeight) {
			tempHeight = paddedContentSize.y;
		}

		int tempX = refRect.right - parentBounds.left;
		int tempY = refRect.centerY() - parentBounds.top - tempHeight / 2;

		if (tempY >= 0) {
			if ((tempY + tempHeight) > parentBounds.height()) {
				tempY = parentBounds.height() - tempHeight;
			}
		} else {
			tempY = 0;
		}

		return new Rect(tempX, tempY, tempX + tempWidth, tempY + tempHeight);
	}

	/**
	 * Mirror of computeRightRect. The width is the space between the parent's left edge and the
	 * anchor, and the panel's right edge lands on the anchor's left edge.
	 */
	private Rect computeLeftRect(Rect refRect) {
		int tempWidth = refRect.left - parentBounds.left;
		int tempHeight = parentBounds.height();

		if (tempWidth < 0) {
			tempWidth = 0;
		}

		if (tempHeight < 0) {
			tempHeight = 0;
		}

		if (paddedContentSize.x > 0 && paddedContentSize.x < tempWidth) {
			tempWidth = paddedContentSize.x;
		}

		if (paddedContentSize.y > 0 && paddedContentSize.y < tempHeight) {
			tempHeight = paddedContentSize.y;
		}

		// Subtracting tempWidth puts the panel's right edge exactly at the anchor's left edge. For
		// example, anchor left 500 with a 300-wide panel in a parent at left 0 gives x 200.
		int tempX = refRect.left - parentBounds.left - tempWidth;
		int tempY = refRect.centerY() - parentBounds.top - tempHeight / 2;

		if (tempY >= 0) {
			if ((tempY + tempHeight) > parentBounds.height()) {
				tempY = parentBounds.height() - tempHeight;
			}
		} else {
			tempY = 0;
		}

		return new Rect(tempX, tempY, tempX + tempWidth, tempY + tempHeight);
	}

	/**
	 * Free space below the anchor. With the computeAboveRect example, the height is 1200-540=660,
	 * capped to 300, x is 150 after the same centring, and y is 540. The result is
	 * (150,540,550,840).
	 */
	private Rect computeBelowRect(Rect refRect) {
		int tempWidth = parentBounds.width();
		int tempHeight = parentBounds.height()
				- (refRect.bottom - parentBounds.top);

		if (tempWidth < 0) {
			tempWidth = 0;
		}

		if (tempHeight < 0) {
			tempHeight = 0;
		}

		if (paddedContentSize.x > 0 && paddedContentSize.x < tempWidth) {
			tempWidth = paddedContentSize.x;
		}

		if (paddedContentSize.y > 0 && paddedContentSize.y < tempHeight) {
			tempHeight = paddedContentSize.y;
		}

		// Compute x
		int tempX = refRect.centerX() - parentBounds.left - tempWidth / 2;

		if (tempX >= 0) {
			if ((tempX + tempWidth) > parentBounds.width()) {
				tempX = parentBounds.width() - tempWidth;
			}
		} else {
			tempX = 0;
		}

		// Compute y
		int tempY = refRect.bottom - parentBounds.top;

		return new Rect(tempX, tempY, tempX + tempWidth, tempY + tempHeight);
	}

	/**
	 * Runs once from the constructor. It applies the background drawable now, so later calls to
	 * setPopoverBackgroundDrawable only change the stored id. Arrow drawables, by contrast, are
	 * read at show time. Views looked up by id are null if the inflated layout lacks that id.
	 */
	private void initViews(View view) {
		setBackgroundColor(Color.TRANSPARENT);
		// Listening on the full-size view is what lets onTouch treat touches that reach it as
		// outside touches.
		setOnTouchListener(this);
		popoverBackgroundDrawable = defaultBackgroundDrawable;
		popoverArrowUpDrawable = defaultArrowUpDrawable;
		popoverArrowDownDrawable = defaultArrowDownDrawable;
		popoverArrowLeftDrawable = defaultArrowLeftDrawable;
		popoverArrowRightDrawable = defaultArrowRightDrawable;

		contentLayout = new RelativeLayout(getContext());
		contentLayout.setBackgroundDrawable(getResources().getDrawable(
				popoverBackgroundDrawable));

		contentLayout.addView(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		
		// The WebView, search button and search field are created here but only added to
		// contentLayout by setwebViewContent and addSearchBar.
		contentWebView = new WebView(getContext());
		searchButton = new ImageButton(getContext());
		searchInput = new EditText(getContext());

		brightnessSeekBar = (SeekBar) contentLayout.findViewById(R.id.seekBar1);
		fontSizeSeekBar = (SeekBar) contentLayout.findViewById(R.id.seekBar2);
		new ImageView(getContext());
		new TextView(getContext());
		new TextView(getContext());

		sepiaButton = (Button) contentLayout.findViewById(R.id.button3);
		nightButton = (Button) contentLayout.findViewById(R.id.button2);
		whiteButton = (Button) contentLayout.findViewById(R.id.button1);

		primaryLabel = (TextView) contentLayout.findViewById(R.id.textView1);
		secondaryLabel = (TextView) contentLayout.findViewById(R.id.textView2);
		tertiaryLabel = (TextView) contentLayout.findViewById(R.id.textView3);

		System.out.println("on create timer Activity");
		
		animatedImage = (ImageView) contentLayout.findViewById(R.id.imageView1);
	}

	/**
	 * Fills the timer panel's labels and adds a toggle button whose tag holds the state, 1 for on
	 * and 0 for off. The imageView1 background must be an AnimationDrawable, because it is cast on
	 * every toggle. popDelegate must already be set whenever the state is or becomes 1, since
	 * onLoad is called then.
	 */
	public void setTimerContent(String aTitle, String aSubTitle,
			String bodyText, int selectedPosition) {
		primaryLabel.setText(aTitle);	
		secondaryLabel.setText(aSubTitle);	
		tertiaryLabel.setText(bodyText);
		
		RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		imageParam.addRule(RelativeLayout.RIGHT_OF, animatedImage.getId());

		animatedImage.setBackgroundResource(R.drawable.timer_anim);

		toggleButton = new ImageButton(getContext());
		toggleButton.setLayoutParams(imageParam);


		// The initial state mirrors a click. Position 1 starts the animation and reports onLoad.
		// Any other value shows the off image and stops the animation without a callback.
		if (selectedPosition == 1) {
			toggleButton.setImageResource(R.drawable.on);
			this.toggleAnimation = (AnimationDrawable) animatedImage.getBackground();
			this.toggleAnimation.start();
			popDelegate.onLoad();

		} else {
			toggleButton.setImageResource(R.drawable.off);
			this.toggleAnimation = (AnimationDrawable) animatedImage.getBackground();
			this.toggleAnimation.stop();
		}
		toggleButton.setTag(selectedPosition);

		toggleButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				System.out.println("setOnClickListener////// button clicked");
				// Flips the tag-held state. Going off reports onDismiss before stopping the
				// animation, and going on starts the animation before reporting onLoad.
				if ((Integer) toggleButton.getTag() == 1) {
					toggleButton.setTag(0); // for selected view
					toggleButton.setImageResource(R.drawable.off);
					System.out.println("unclicked");
					popDelegate.onDismiss();
					toggleAnimation = (AnimationDrawable) animatedImage.getBackground();
					toggleAnimation.stop();

				} else {
					toggleButton.setTag(1); // for selected view
					toggleButton.setImageResource(R.drawable.on);
					System.out.println("clicked");
					toggleAnimation = (AnimationDrawable) animatedImage.getBackground();
					toggleAnimation.start();
					popDelegate.onLoad();
				}
			}
		});
		// Adds the start button to the layout.
		contentLayout.addView(toggleButton);

	}

	/**
	 * aRect must be in screen coordinates, because it is compared with the parent's on-screen
	 * rect. The sequence is willShow, attach full-size to aView, measure the parent, choose and
	 * place the panel and arrow, then report didShow. When animated, didShow waits for the end of
	 * the fade. If a fade is already running, no fade starts and this call never reports didShow.
	 */
	public void showFromRect(ViewGroup aView, Rect aRect, int arrowMask,
			boolean animated) {
		System.out.println("showPopoverFromRectInViewGroup");
		if (delegate != null) {
			delegate.willShow(PopoverView.this);
		}
		System.out.println("done");
		parentGroup = aView;
		ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		System.out.println("done0.1");
		// Attaching full-size means this view covers the parent and receives any touch the panel
		// doesn't consume.
		aView.addView(this, lParams);
		((ViewGroup) parentGroup.getParent())
				.indexOfChild(parentGroup);

		System.out.println("done1");
		// The parent's screen rect comes from its current layout, so aView should already be laid
		// out when this is called.
		parentBounds = getScreenRect(parentGroup);
		System.out.println("done2");
		computeCandidateRects(aRect, arrowMask);

		Integer bestKey = getBestRect();
		Rect adjustedRect = candidateRects.get(bestKey);
		System.out.println("done3");
		placeContentLayout(adjustedRect);
		addArrowView(aRect, bestKey);
		System.out.println("done4");
		if (!animated) {
			if (delegate != null) {
				delegate.didShow(PopoverView.this);
			}
		} else {
			if (animating == false) {
				Animation alphaAnim = new AlphaAnimation(0, 1.0f);
				alphaAnim.setDuration(fadeAnimationTime);
				System.out.println("done5");
				alphaAnim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Cleared before didShow so a delegate reacting to didShow can dismiss
						// right away.
						animating = false;
						System.out.println("done6");
						if (delegate != null) {
							((PopoverDelegate) delegate)
									.didShow(PopoverView.this);
						}
					}
				});

				animating = true;

				startAnimation(alphaAnim);
				System.out.println("done7");
			}
		}
	}

	/**
	 * Returns the unpadded size last given to setContentSizeForViewInPopover, or 0x0 if it was
	 * never set.
	 */
	public Point getContentSizeForViewInPopover() {
		return contentSizeForViewInPopover;
	}

	public PopoverDelegate getDelegate() {
		return delegate;
	}

	public int getFadeAnimationTime() {
		return fadeAnimationTime;
	}

	public String getKeyword() {
		return keyword;
	}

	ReaderListener getPopDelegate() {
		return popDelegate;
	}

	public int getPopoverArrowDownDrawable() {
		return popoverArrowDownDrawable;
	}

	public int getPopoverArrowLeftDrawable() {
		return popoverArrowLeftDrawable;
	}

	public int getPopoverArrowRightDrawable() {
		return popoverArrowRightDrawable;
	}

	public int getPopoverArrowUpDrawable() {
		return popoverArrowUpDrawable;
	}

	public int getPopoverBackgroundDrawable() {
		return popoverBackgroundDrawable;
	}

	public int gethighlightNumber() {
		return highlightNumber;
	}

	public int getnumberOfNodes() {
		return numberOfNodes;
	}

	public int getoffsetNumber() {
		return offsetNumber;
	}

	/**
	 * Adds a search field prefilled with a message and a button that looks up its text once it has
	 * at least two characters. The first touch on the field empties it. Pressing the button
	 * re-arms that, so the next touch clears the field again.
	 */
	public void addSearchBar() {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 0.08f;
		layoutParams.setMargins(0, 0, 100, 0);
		searchButton.setLayoutParams(layoutParams);
		searchButton

		.setImageResource(R.drawable.ic_search);

		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				System.out.println("setOnClickListener////// button clicked");
				String searchWord = searchInput.getText().toString();
				clearSearchOnTouch = true;
				if (searchWord.length() >= 2) {

					ArrayList<KeyValue> entries = searchWords(searchWord);

					showSearchResults(searchWord, entries);
				}

			}
		});

		System.out.println("searchButton: " + searchButton);
		searchInput.setText("التعريف غير متوفر، ادخل جذر الكلمة و حاول مجدداً");
		// Returns false so the EditText still handles the touch normally, for focus and cursor
		// placement, after the text is cleared.
		searchInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (clearSearchOnTouch) {
					searchInput.setText("");
					clearSearchOnTouch = false;
				}

				return false;
			}
		});

		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams2.weight = 0.94f;
		layoutParams2.setMargins(0, 0, 10, 0);
		layoutParams2.gravity = Gravity.CENTER_HORIZONTAL;
		searchInput.setLayoutParams(layoutParams2);

		contentLayout.addView(searchInput, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		contentLayout.addView(searchButton, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

	}

	/**
	 * Edits an existing note. Starting editedNoteText at the original means a save without edits
	 * matches originalNoteText and writes nothing. The layout must contain editText1, which is
	 * hidden here in favour of the added field.
	 */
	public void showNoteEditor(int rangeStart, int rangeEnd,
			int noteTextPosition, int anId, String noteText, int category,
			boolean isArabic) {

		originalNoteText = noteText;
		// saved without an edit, the note keeps its text
		editedNoteText = noteText;

		noteStartOffset = rangeStart;
		noteEndOffset = rangeEnd;
		noteContextOffset = noteTextPosition;
		noteId = anId;

		final EditText noteContent = new EditText(getContext());

		noteContent.setText(noteText);
		noteContent.setGravity(Gravity.RIGHT);
		noteContent
				.setBackgroundDrawable(getResources().getDrawable((R.drawable.tran)));
		noteContent.setTextColor(Color.BLACK);

		RelativeLayout.LayoutParams textViewParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		textViewParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		textViewParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		textViewParam.rightMargin = 70;
		textViewParam.topMargin = 60;

		noteContent.setLayoutParams(textViewParam);

		System.out.println("noteContent1 " + noteContent);
		
		// beforeTextChanged stores the old text and afterTextChanged then overwrites it, so after
		// each edit editedNoteText holds the field's current text.
		noteContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				editedNoteText = s.toString();
				System.out.println("before newCont: " + editedNoteText);
			}

			@Override
			public void afterTextChanged(Editable s) {

				editedNoteText = s.toString();
				System.out.println("after newCont: " + editedNoteText);
			}
		});

		contentLayout.addView(noteContent);
		// the note's own field stands in for the layout's field for a new note
		contentLayout.findViewById(R.id.editText1).setVisibility(View.GONE);

		noteCategory = category;
		Button savenoteBtn = new Button(getContext());
		savenoteBtn.setText(isArabic ? "حفظ" : "save");

		RelativeLayout.LayoutParams buttonParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		buttonParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttonParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		buttonParam.bottomMargin = 40;

		savenoteBtn.setLayoutParams(buttonParam);

		savenoteBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// An emptied field deletes the note and inserts nothing. A changed text deletes,
				// then inserts with the stored id and offsets. Both deletions pass noteCategory.
				// Every branch then fades the popover out.
				if (editedNoteText.equals("")) { // empty edit box
					NotesRepository noteRepository = new NotesRepository(
							getContext());
					noteRepository.open();
					noteRepository.deleteNote(noteCategory);
					noteRepository.close();

				} else if (!editedNoteText.equals(originalNoteText)) {

					NotesRepository noteRepository = new NotesRepository(
							getContext());
					System.out.println("from popover class save clicked");

					noteRepository.open();
					noteRepository.deleteNote(noteCategory);

					noteRepository.insertNote(noteId, editedNoteText,
							noteStartOffset, noteEndOffset, noteContextOffset);
					noteRepository.close();
				}

				dismissPopover(true);
			}
		});

		contentLayout.addView(savenoteBtn);

	}

	/**
	 * Builds the highlight colour menu for a WebView. Each colour button runs the page's highlight
	 * function with its own number, then asks the page to hand out2 wrapped in html tags to
	 * showHTML on a JavaScript interface named HTMLOUT. The page must define both functions and
	 * out2, and that interface must be registered on webView.
	 */
	public void setupHighlightMenu(final WebView webView,
			ServiceRequest aBookSpine, ManifestMap aBookManifest,
			String aBookBasePath, int aSpineIndex) {
		bookSpine = aBookSpine;
		bookManifest = aBookManifest;
		bookBasePath = aBookBasePath;
		spineIndex = aSpineIndex;

		// check screen size
		Configuration configuration = getResources().getConfiguration();
		// Falls back to 1 if reading screenLayout by reflection fails. The mask keeps only the
		// size bits, which choose between full-size and mini images for the fuchsia, green and
		// grey buttons.
		int screenSize = 1;
		try {
			screenSize = configuration.getClass().getDeclaredField("screenLayout").getInt(configuration);
		} catch (Exception ignored) {
		}

		screenSize = screenSize & Configuration.SCREENLAYOUT_SIZE_MASK;

		// Compose highlight view
		RelativeLayout.LayoutParams mainviewParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Cyan color button
		RelativeLayout.LayoutParams textViewParam3 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		textViewParam3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		ImageButton colorButton2 = new ImageButton(getContext());
		colorButton2.setBackgroundColor(Color.TRANSPARENT);
		colorButton2.setLayoutParams(textViewParam3);

		colorButton2.setImageResource(R.drawable.cyan_mini);

		colorButton2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				System.out.println("setOnClickListener////// button clicked");
				// call JavaScript function with Java Interface Method
				webView.loadUrl("javascript:window.MyApp_HighlightThisOccurenceOfString(2);");

				webView.loadUrl("javascript:window.HTMLOUT.showHTML('<html>' + out2 + '</html>');");

			}
		});

		contentLayout.addView(colorButton2);

		// Fuchsia color button
		RelativeLayout.LayoutParams textViewParam2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		textViewParam2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		ImageButton colorButton4 = new ImageButton(getContext());
		colorButton4.setBackgroundColor(Color.TRANSPARENT);
		colorButton4.setLayoutParams(textViewParam2);

		if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE
				|| screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			colorButton4.setImageResource(R.drawable.fushia);
		} else {
			colorButton4.setImageResource(R.drawable.fushia_mini);
		}

		colorButton4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				System.out.println("setOnClickListener button clicked");
				// call JavaScript function with Java Interface Method
				webView.loadUrl("javascript:window.MyApp_HighlightThisOccurenceOfString(4);");

				webView.loadUrl("javascript:window.HTMLOUT.showHTML('<html>' + out2 + '</html>');");

			}
		});

		// green color button
		RelativeLayout.LayoutParams textViewParam4 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		textViewParam4.addRule(RelativeLayout.LEFT_OF, colorButton2.getId());

		ImageButton colorButton3 = new ImageButton(getContext());
		colorButton3.setBackgroundColor(Color.TRANSPARENT);
		colorButton3.setLayoutParams(textViewParam4);

		if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE
				|| screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			colorButton3.setImageResource(R.drawable.gree);
		} else {
			colorButton3.setImageResource(R.drawable.gree_mini);
		}

		colorButton3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				System.out.println("setOnClickListener////// button clicked");
				// call JavaScript function with Java Interface Method
				webView.loadUrl("javascript:window.MyApp_HighlightThisOccurenceOfString(6);");

				webView.loadUrl("javascript:window.HTMLOUT.showHTML('<html>' + out2 + '</html>');");

			}
		});

		// Grey color button
		RelativeLayout.LayoutParams textViewParam5 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		textViewParam5.addRule(RelativeLayout.LEFT_OF, colorButton3.getId());

		ImageButton colorButton5 = new ImageButton(getContext());
		colorButton5.setBackgroundColor(Color.TRANSPARENT);
		colorButton5.setLayoutParams(textViewParam5);

		if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE
				|| screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			colorButton5.setImageResource(R.drawable.grey);
		} else {
			colorButton5.setImageResource(R.drawable.grey_mini);
		}

		colorButton5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				System.out.println("setOnClickListener////// button clicked");
				// call JavaScript function with Java Interface Method
				webView.loadUrl("javascript:window.MyApp_HighlightThisOccurenceOfString(7);");

				webView.loadUrl("javascript:window.HTMLOUT.showHTML('<html>' + out2 + '</html>');");

			}
		});

		// Pink color button
		RelativeLayout.LayoutParams textViewParam6 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		textViewParam6.addRule(RelativeLayout.CENTER_HORIZONTAL);

		ImageButton colorButton6 = new ImageButton(getContext());
		colorButton6.setBackgroundColor(Color.TRANSPARENT);
		colorButton6.setLayoutParams(textViewParam6);
		colorButton6.setVisibility(View.VISIBLE);

		colorButton6.setImageResource(R.drawable.pink_mini);
		colorButton6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				System.out.println("setOnClickListener////// button clicked");
				// call JavaScript function with Java Interface Method
				webView.loadUrl("javascript:window.MyApp_HighlightThisOccurenceOfString(5);");

				webView.loadUrl("javascript:window.HTMLOUT.showHTML('<html>' + out2 + '</html>');");

			}
		});

		contentLayout.addView(colorButton6);

		// Turquoise color button
		RelativeLayout.LayoutParams textViewParam7 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		textViewParam7.addRule(RelativeLayout.LEFT_OF, colorButton6.getId());

		ImageButton colorButton7 = new ImageButton(getContext());
		colorButton7.setBackgroundColor(Color.TRANSPARENT);
		colorButton7.setLayoutParams(textViewParam7);

		colorButton7.setImageResource(R.drawable.turquoise_mini);

		colorButton7.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				System.out.println("setOnClickListener////// button clicked");
				// call JavaScript function with Java Interface Method
				webView.loadUrl("javascript:window.MyApp_HighlightThisOccurenceOfString(3);");

				webView.loadUrl("javascript:window.HTMLOUT.showHTML('<html>' + out2 + '</html>');");

			}
		});

		// Yellow color button
		RelativeLayout.LayoutParams textViewParam8 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		textViewParam8.addRule(RelativeLayout.LEFT_OF, colorButton6.getId());

		ImageButton colorButton8 = new ImageButton(getContext());
		colorButton8.setBackgroundColor(Color.TRANSPARENT);
		colorButton8.setLayoutParams(textViewParam8);

		colorButton8.setImageResource(R.drawable.yellow_mini);

		// Besides highlighting with 1, this rebuilds the current chapter's text. It takes the
		// spine item at spineIndex, looks up its idref through the manifest, and parses
		// bookBasePath/href as XML. It then serialises the children of the first body element,
		// reformats them and reduces them to plain text with Html.fromHtml.
		colorButton8.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				System.out.println("setOnClickListener////// button clicked");
				// call JavaScript function with Java Interface Method
				webView.loadUrl("javascript:window.MyApp_HighlightThisOccurenceOfString(1);");

				webView.loadUrl("javascript:window.HTMLOUT.showHTML('<html>' + out2 + '</html>');");
				
				System.out.println("setOnClickListener////// spine" + spineIndex);

				System.out.println("setOnClickListener////// bookSpine" + bookSpine);
			
				SpineItem spItem = bookSpine.getSpineItem(spineIndex);
				System.out.println("setOnClickListener////// spItem" + spItem);

				System.out.println("setOnClickListener////// bookManifest" + bookManifest);
			
				ManifestItem manItem = bookManifest.getItemByHref(spItem.getIdRef());
				System.out.println("setOnClickListener////// manItem" + manItem);

				System.out.println("setOnClickListener////// itemPath");
				String itemPath = bookBasePath + "/" + manItem.getHref();
				Document xmlDoc = BookReader.parseXmlFile(new File(itemPath));
				xmlDoc.getDocumentElement().normalize();
				System.out.println("setOnClickListener////// bodyNode");
				String nodeText = BookReader.childNodesToString(xmlDoc.getElementsByTagName("body").item(0));
				HtmlFormatter fmt = new HtmlFormatter(8);
				// If the formatter throws, nodeText keeps the unformatted markup and the handler
				// carries on.
				try {
					nodeText = Html.fromHtml(fmt.format(nodeText)).toString();
				} catch (HtmlFormatException e) {
					e.printStackTrace();
				}
				System.out.println("setOnClickListener////// locationOfSelection");
				nodeText.indexOf("MyAppHighlight" + 0);
			}
		});

		contentLayout.addView(colorButton8);

	}

	// MARK: UITouch

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Outside touches should dismiss the popover
		if (animating == false && v == this) {
			dismissPopover(true);
		}

		return true;
	}

	/**
	 * Registered in setwebViewContent as HTMLOUTPOP. It declares no methods, so pages loaded there
	 * can call nothing through it.
	 */
	public class PopoverJsBridge {
	}

	/**
	 * Adds a save button for a new note typed into the layout's editText1. A pageNumber other than
	 * -1 is kept, and saving appends four spaces, a one-letter marker and that number. For
	 * example, note text "abc" with page 12 ends with "    " then the marker, a space and 12.
	 */
	public void showNoteEditorForPage(int rangeStart, int rangeEnd,
			int noteTextPosition, int anId, int pageNumber, boolean isArabic) {

		noteStartOffset = rangeStart;
		noteEndOffset = rangeEnd;
		noteContextOffset = noteTextPosition;
		noteId = anId;
		this.pageNumber = pageNumber;

		final Button savenoteBtn = new Button(getContext());

		savenoteBtn.setText(isArabic ? "حفظ" : "save");
		savenoteBtn.setTextSize(30);
		RelativeLayout.LayoutParams buttonParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		buttonParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttonParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		buttonParam.bottomMargin = 40;

		savenoteBtn.setLayoutParams(buttonParam);

		savenoteBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Searched through this whole view, not just contentLayout. The text is inserted
				// even when empty, unlike showNoteEditor.
				EditText editTextEdited = (EditText) findViewById(R.id.editText1);
				String noteContent = editTextEdited.getText().toString();

				NotesRepository noteRepository = new NotesRepository(
						getContext());
				System.out.println("from popover class save clicked");

				noteRepository.open();

				if (PopoverView.this.pageNumber != -1) {// page note
					noteContent += "    ص " + PopoverView.this.pageNumber;
				}

				noteRepository.insertNote(noteId, noteContent, noteStartOffset,
						noteEndOffset, noteContextOffset);
				noteRepository.close();

				// The fade-out leaves the views attached until it ends, so editTextEdited still
				// has a window token for hiding the keyboard afterwards.
				dismissPopover(true);

				InputMethodManager imm = (InputMethodManager) getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editTextEdited.getWindowToken(), 0);
				popDelegate.onPrevious();
			}
		});

		contentLayout.addView(savenoteBtn);
	}

	/**
	 * Labels and wires the theme panel. fontSizeSeekBar starts at aThemeIndex and
	 * brightnessSeekBar at aFontSizeIndex truncated to an int. These labels come from TextView1 to
	 * TextView3, distinct ids from the fields' textView1 to textView3, and shadow those fields
	 * here.
	 */
	public void applyThemeSettings(int aThemeIndex, float aFontSizeIndex,
			boolean isArabic) {

		// On a first call no change listeners are attached yet, so these setProgress calls don't
		// reach popDelegate.
		fontSizeSeekBar.setProgress(aThemeIndex);

		TextView primaryLabel = (TextView) contentLayout
				.findViewById(R.id.TextView2);
		TextView secondaryLabel = (TextView) contentLayout
				.findViewById(R.id.TextView3);

		TextView tertiaryLabel = (TextView) contentLayout
				.findViewById(R.id.TextView1);

		brightnessSeekBar.setProgress((int) aFontSizeIndex);

		whiteButton.setText(isArabic ? "خلفية بيضاء" : "White mode");

		primaryLabel.setText(isArabic ? "        حجم الخط           "
				: "Font Size");
		secondaryLabel.setText(isArabic ? "        قوة الضوء           "
				: "Brightness");
		tertiaryLabel.setText(isArabic ? "        خلفية القراءة           "
				: "Background");

		// The three background buttons map to onBack for white, onNext for night and onBookmark
		// for sepia.
		whiteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				popDelegate.onBack();
			}
		});

		nightButton.setText(isArabic ? "خلفية ليلية" : "night mode");

		nightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				popDelegate.onNext();
			}
		});

		sepiaButton.setText(isArabic ? "خلفية هادئة" : "sepia mode");

		sepiaButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				popDelegate.onBookmark();
			}
		});

		brightnessSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onStopTrackingTouch(SeekBar seekBar) {
						System.out.println(".....111.......");
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
						System.out.println(".....222.......");
					}

					public void onProgressChanged(SeekBar seekBar,
							int aThemeIndex, boolean fromUser) {

						System.out.println(".....333......." + aThemeIndex);

						// Each brightnessSeekBar change, whether from the user or from
						// setProgress, passes the raw progress to onTextSizeChanged.
						popDelegate.onTextSizeChanged(aThemeIndex);
					}
				});

		fontSizeSeekBar.setMax(250);
		fontSizeSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onStopTrackingTouch(SeekBar seekBar) {
						System.out.println(".....111.......");
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
						System.out.println(".....222.......");
					}

					public void onProgressChanged(SeekBar seekBar,
							int aFontSizeIndex, boolean fromUser) {

						System.out.println(".....333......."
								+ aFontSizeIndex);

						// Floors the reported value at 40 before calling onPageSelected. Progress
						// 0 or 25 sends 40, and 120 sends 120. The bar runs 0 to 250.
						if ((aFontSizeIndex == 0)) {
							aFontSizeIndex = 40;
						} else {
							if (aFontSizeIndex < 40)
								aFontSizeIndex = 40;
						}
						popDelegate.onPageSelected(aFontSizeIndex);
					}
				});

	}

	/**
	 * Drains the caller's list while building one paragraph per entry, with the key bold and the
	 * value italic, so entries is empty on return. With no entries, the field shows the message
	 * again. Otherwise the search controls are replaced by the WebView showing the results.
	 */
	public void showSearchResults(String searchWord,
			ArrayList<KeyValue> entries) {
		String result = "";
		while (!entries.isEmpty()) {
			KeyValue current = entries.get(0);
			result += "<p><b><font size='5'>" + current.getKey()
					+ ": </font></b><i><font size='4'>" + current.getValue()
					+ "</font></i></p>";
			entries.remove(0);

		}

		System.out.println("result: " + result);
		if (result.equals("")) {
			searchInput.setText("التعريف غير متوفر، ادخل جذر الكلمة و حاول مجدداً");
		} else {
			contentLayout.removeView(searchButton);
			contentLayout.removeView(searchInput);
			setwebViewContent("<html dir='rtl'><body>" + result
					+ "</body></html>");
		}
	}

	/**
	 * willDismiss is always reported first. Then the view is removed at once or after a fade, and
	 * didDismiss follows the removal. An animated call made during a running fade reports
	 * willDismiss but removes nothing. Removal also detaches the inflated content from
	 * contentLayout.
	 */
	public void dismissPopover(boolean animated) {
		System.out.print("dissmissPopover");
		if (delegate != null) {
			((PopoverDelegate) delegate).willDismiss((PopoverView) PopoverView.this);
		}
		
		if (animated == false) {
			contentLayout.removeAllViews();
			removeAllViews();
			parentGroup.removeView(this);

			if (delegate != null) {
				((PopoverDelegate) delegate).didDismiss((PopoverView) PopoverView.this);
			}
		} else {
			if (animating == false) {
				Animation alphaAnim = new AlphaAnimation(1.0f, 0);
				alphaAnim.setDuration(fadeAnimationTime);
				alphaAnim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						contentLayout.removeAllViews();
						removeAllViews();
						parentGroup.removeView(PopoverView.this);

						// Cleared only after removal, so onTouch can't start a second dismissal
						// while the fade runs.
						animating = false;

						if (delegate != null) {
							((PopoverDelegate) delegate)
									.didDismiss((PopoverView) PopoverView.this);
						}
					}
				});
				animating = true;
				startAnimation(alphaAnim);
			}
		}
	}

	/**
	 * Must be called before showFromRect to cap the panel size. Padding is added because the rect
	 * holds contentLayout, background included. For example, size 300x200 with 10 pixels of
	 * padding on every side gives 320x220. The given Point is stored, not copied.
	 */
	public void setContentSizeForViewInPopover(Point size) {
		contentSizeForViewInPopover = size;
		paddedContentSize = new Point(size);
		paddedContentSize.x += (contentLayout.getPaddingLeft() + contentLayout
				.getPaddingRight());
		paddedContentSize.y += (contentLayout.getPaddingTop() + contentLayout
				.getPaddingBottom());
	}

	public void setDelegate(PopoverDelegate delegate) {
		this.delegate = delegate;
	}

	public void setFadeAnimationTime(int fadeAnimationTime) {
		this.fadeAnimationTime = fadeAnimationTime;
	}

	/**
	 * Only stores the value for getKeyword.
	 */
	public void setKeywordt(String keyword) {
		this.keyword = keyword;
	}

	public void setPopDelegate(ReaderListener delegate) {
		popDelegate = delegate;
	}

	/**
	 * Arrow drawables are read in addArrowView, so these setters take effect at the next
	 * showFromRect.
	 */
	public void setPopoverArrowDownDrawable(int popoverArrowDownDrawable) {
		this.popoverArrowDownDrawable = popoverArrowDownDrawable;
	}

	public void setPopoverArrowLeftDrawable(int popoverArrowLeftDrawable) {
		this.popoverArrowLeftDrawable = popoverArrowLeftDrawable;
	}

	public void setPopoverArrowRightDrawable(int popoverArrowRightDrawable) {
		this.popoverArrowRightDrawable = popoverArrowRightDrawable;
	}

	public void setPopoverArrowUpDrawable(int popoverArrowUpDrawable) {
		this.popoverArrowUpDrawable = popoverArrowUpDrawable;
	}

	public void setPopoverBackgroundDrawable(int drawableResource) {
		this.popoverBackgroundDrawable = drawableResource;
	}

	public void sethighlightNumber(int highlightNumber) {
		this.highlightNumber = highlightNumber;
	}

	public void setnumberOfNodes(int numberOfNodes) {
		this.numberOfNodes = numberOfNodes;
	}

	public void setoffsetNumber(int offsetNumber) {
		this.offsetNumber = offsetNumber;
	}

	/**
	 * Enables JavaScript and loads the markup with no base URL, wrapped in a right-to-left html
	 * body. It then adds the single shared WebView to contentLayout. A second call while that
	 * WebView is still attached would add a view that already has a parent, which ViewGroup
	 * rejects with an exception.
	 */
	public void setwebViewContent(String htmlString)

	{
		contentWebView.getSettings().setJavaScriptEnabled(true);

		contentWebView.addJavascriptInterface(new PopoverJsBridge(), "HTMLOUTPOP");

		contentWebView.loadDataWithBaseURL(null, "<html dir='rtl'><body>"
				+ htmlString + "</body></html>", "text/html", "utf-8", null);
		contentLayout.addView(contentWebView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
	}

	/**
	 * Opens the dictionary, returns an empty list for inputs of one character or fewer, and closes
	 * the helper in both cases. Longer words are normalised and then sent to one of two lookups,
	 * depending on whether they open with the two letters tested below.
	 */
	public ArrayList<KeyValue> searchWords(String searchWord) {
		DictionaryHelper sqla = new DictionaryHelper(getContext());

		ArrayList<KeyValue> entries = new ArrayList<KeyValue>();
		if (searchWord.length() > 1) {

			/* remove diacritics */
			searchWord = searchWord.replaceAll("\u064e", "").replaceAll("\u064b", "");
			searchWord = searchWord.replaceAll("\u0650", "").replaceAll("\u064d", "");
			searchWord = searchWord.replaceAll("\u064f", "").replaceAll("\u064c", "");
			searchWord = searchWord.replaceAll("\u0652", "").replaceAll("\u0651", "");

			/* remove aleph with hamza */
			searchWord = searchWord.replaceAll("أ", "ا");
			searchWord = searchWord.replaceAll("إ", "ا");
			searchWord = searchWord.replaceAll("أ", "ا");

			searchWord = searchWord.replaceAll("آ", "ا");

			String firstLetter = "", secondLetter = "";

			// check starts with al
			firstLetter = searchWord.substring(0, 1);
			secondLetter = searchWord.substring(1, 2);
			System.out.println("firstLetter: " + firstLetter + ", "
					+ "secondLetter: " + secondLetter);

			System.out.println("firstLetter.compareTo(aleph) : "
					+ firstLetter.compareTo("ا") + " "
					+ "secondLetter.compareTo(lam) " + secondLetter.compareTo("ل"));

			// Requires at least four characters after normalisation. A three-letter word opening
			// with those two letters therefore uses the no-prefix lookup.
			if ((firstLetter.compareTo("ا")) == 0
					&& (secondLetter.compareTo("ل") == 0)
					&& (searchWord.length() >= 4)) {

				entries = sqla.retrieveDefinitionsOfTermAl(searchWord);
				System.out.println("starts with al");

			} else {
				entries = sqla.retrieveDefinitionsOfTermNoAl(searchWord);
				System.out.println("starts with NO al");
			}

		}// end if search > 1

		sqla.close();
		return entries;
	}

	/**
	 * Lifecycle callbacks from showFromRect and dismissPopover. willShow comes before attaching,
	 * didShow after attaching or after the fade-in, willDismiss before removal and didDismiss
	 * after removal. The boolean from didDismiss is not read.
	 */
	public interface PopoverDelegate {
		void willDismiss(PopoverView view);

		boolean didDismiss(PopoverView view);

		void didShow(PopoverView view);

		void willShow(PopoverView view);
	}

}
