package com.torraro.mobile.eprizemobilesdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Toolbar of close, back, forward and refresh buttons for the promo web view; each button uses the
 * library's custom Button when one is set, otherwise a default icon button.
 */
public class EPZWebViewToolbar extends RelativeLayout {
	private EPZPromoLibrary library;
	private Context context;
	/**
	 * Buttons and spacers are sized from this fraction of the toolbar height, e.g. a height of 80
	 * gives 50-pixel buttons.
	 */
	private double toolbarButtonSizePct = 0.625; // height x 0.625
	private int toolbarHeight;
	private int toolbarButtonHeight;
	private Button closeBtn;
	private Button backBtn;
	private Button forwardBtn;
	private Button refreshBtn;
	private ViewGroup loadingIcon; 
	private Button progress;
	private boolean showDividers;
	private boolean usesDefaultLoadingIcon;
	
	private View divider1;
	private View divider2;
	private AnimationDrawable loadingFrameAnimation;
	
	public interface EPZWebViewToolbarListener {
		void closeWebView();
		void reload();
		void goBack();
		void goForward();
	}
	
	private EPZWebViewToolbarListener listener = null;

	/**
	 * Fixed small view IDs for the toolbar children; they are only unique within this toolbar, not
	 * across the app.
	 */
	private final int MENU_BACK = 0, 
		MENU_FORWARD = 1, 
		MENU_REFRESH = 2, 
		MENU_CLOSE = 3, 
		SPACER_1 = 4, 
		SPACER_2 = 5, 
		SPACER_3 = 6,
		DIVIDER_1 = 7,
		DIVIDER_2 = 8;
	
	public EPZWebViewToolbar(Context context, int height) {
		super(context);
		library = EPZPromoLibrary.getInstance(); 
		this.context = context;
		toolbarHeight = height;
		
		// Truncates toward zero, so a height of 45 gives 28, not 28.125.
		toolbarButtonHeight = (int)(toolbarHeight * toolbarButtonSizePct);
		
		build();
	}

	protected void refresh(ViewGroup webViewLayout) {		
		if (webViewLayout != null) {
			// The last child of the layout is taken as the current web view, so every child must
			// be an EPZWebView or this cast throws.
			EPZPromoWebViewController.EPZWebView webView = (EPZPromoWebViewController.EPZWebView) webViewLayout.getChildAt(webViewLayout.getChildCount() - 1);
		
			// Back stays enabled while more than one web view is stacked, even when the top one
			// has no history, so going back can leave a stacked view.
			if (!webView.canGoBack() && webViewLayout.getChildCount() <= 1 ) {
				backBtn.setEnabled(false);
			} else {
				backBtn.setEnabled(true);
			}
			
			if (!webView.canGoForward()) {
				forwardBtn.setEnabled(false);
			} else {
				forwardBtn.setEnabled(true);
			}
					
			// Before starting the animation, make sure it has been created
			if (usesDefaultLoadingIcon && loadingFrameAnimation == null) {
				loadingFrameAnimation = (AnimationDrawable) progress.getBackground();
			} 
			
			// Check if we're loading, and hide the default refresh button if we are, show the loading icon instead.
			if (webView.isLoading) {
				refreshBtn.setVisibility(View.GONE);
				loadingIcon.setVisibility(View.VISIBLE);
				
				// Start animating the loading icon IF we're using the default one.
				if (usesDefaultLoadingIcon && loadingIcon != null) {
					// Starting is posted to the view's queue so it runs after the current layout
					// pass; the running check stops a second start when refresh is called
					// repeatedly.
					loadingIcon.post(new Runnable() {
					    public void run() {
					    	if (loadingFrameAnimation != null && !loadingFrameAnimation.isRunning()) {
					    		loadingFrameAnimation.start();
					    	}
					    }
					});
				}
			} else {
				refreshBtn.setVisibility(View.VISIBLE);
				loadingIcon.setVisibility(View.GONE);
				
				// Stop animating the loading icon IF we're using the default one.
				if (usesDefaultLoadingIcon && loadingFrameAnimation != null && loadingFrameAnimation.isRunning()) {
					loadingFrameAnimation.stop();				
				}
			}
		}
	}
	
	/**
	 * Empties each LinearLayout child first so the buttons, which may be shared library instances,
	 * are detached from this toolbar before it drops its own children.
	 */
	public void destroy() {
		// Remove all the buttons and then remove our view hierarchy
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof LinearLayout) {
				LinearLayout l = (LinearLayout)getChildAt(i);
				l.removeAllViews();
			}
		}
		
		removeAllViews();
	}
	
	/**
	 * Build the toolbar internals.
	 */
	private void build() {
		// Create the layout parameters for the relative layout that will vertically center the button
		RelativeLayout.LayoutParams buttonLineupLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		buttonLineupLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		
		// Create the linear layout that will hold the buttons.
		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setLayoutParams(buttonLineupLayoutParams);
		
		// Create the spacers and make the static spacers 8 pixels wide
		ImageView spacer1 = spacer(SPACER_1, false);
		ImageView spacer2 = spacer(SPACER_2, true);
		ImageView spacer3 = spacer(SPACER_3, false);
		
		// Dividers are only created when shown, so divider1 and divider2 stay null otherwise and
		// must be guarded by showDividers.
		if (library.getToolbarDividerVisibility() instanceof Integer && library.getToolbarDividerVisibility() == View.VISIBLE) {
			showDividers = true;
			divider1 = divider(DIVIDER_1);
			divider2 = divider(DIVIDER_2);
		} else {
			showDividers = false;
		}
		
		// Store a reference to the close button
		if (library.getCloseButton() != null && library.getCloseButton() instanceof Button) {
			closeBtn = library.getCloseButton();			
		} else {
			closeBtn = new EPZWebViewToolbarButton(context, library.getDefaultCloseButtonIcon(), 12, 12);
		}
		
		// IDs are reassigned even on library-supplied buttons, overwriting any ID they carried.
		closeBtn.setId(MENU_CLOSE);
		closeBtn.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        // Clicks are ignored while disabled because the default button overrides isEnabled
		        // without calling the superclass, so the platform still delivers clicks.
		        if(v.isEnabled() && listener != null){
			    	// Close the web view
			    	listener.closeWebView();
		        }
		    }
		}); 

		
		
		// Store a reference to the back button
		if (library.getBackButton() != null && library.getBackButton() instanceof Button) {
			backBtn = library.getBackButton();
		} else {
			backBtn = new EPZWebViewToolbarButton(context, library.getDefaultBackButtonIcon(), 12, 12);
		}

		backBtn.setId(MENU_BACK);
		backBtn.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        if(v.isEnabled() && listener != null){
			    	// goBack the WebView
			    	listener.goBack();
		        }
		    }
		}); 
		
		// Store a reference to the fwd button
		if (library.getForwardButton() != null && library.getForwardButton() instanceof Button) {
			forwardBtn = library.getForwardButton();
		} else {
			forwardBtn = new EPZWebViewToolbarButton(context, library.getDefaultForwardButtonIcon(), 12, 12);
		}
		
		forwardBtn.setId(MENU_FORWARD);
		forwardBtn.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        if(v.isEnabled() && listener != null){
			    	// goForward the WebView
			    	listener.goForward();
		        }
		    }
		}); 
		
		// Store a reference to the refresh button
		if (library.getRefreshButton() != null && library.getRefreshButton() instanceof Button) {
			refreshBtn = library.getRefreshButton();
		} else {
			refreshBtn = new EPZWebViewToolbarButton(context, library.getDefaultRefreshButtonIcon(), 12, 12);
		}

		refreshBtn.setId(MENU_REFRESH);
		refreshBtn.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        if(v.isEnabled() && listener != null){
			    	// reload the WebView content.
			        listener.reload();		
		        }
		    }
		}); 
		
		
		// Store a reference to the loading icon
		if (library.getLoadingIcon() != null && library.getLoadingIcon() instanceof View) {
			usesDefaultLoadingIcon = false;
			loadingIcon = library.getLoadingIcon();
		} else {
			usesDefaultLoadingIcon = true;
			
			// Zero padding here because the surrounding loadingLayout adds the 12-pixel padding
			// instead.
			progress = new EPZWebViewToolbarButton(context, library.getDefaultLoadingIconPlaceholder(), 0, 0);
			// The frame animation is the placeholder's background; the placeholder icon itself is
			// drawn invisible by the button.
			progress.setBackgroundResource(library.getDefaultLoadingIcon());
			
			loadingIcon = new RelativeLayout(context);
			loadingIcon.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			
			RelativeLayout loadingLayout = new RelativeLayout(context);
			loadingLayout.setPadding(12,12,12,12);
			loadingLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			
			loadingLayout.addView(progress);			
			loadingIcon.addView(loadingLayout);
		}
		
		// The loading icon starts hidden; refresh swaps it with the refresh button while a page
		// loads.
		loadingIcon.setVisibility(View.GONE);
		
		// Disable the forward and back buttons by default.
		backBtn.setEnabled(false);
		forwardBtn.setEnabled(false);
		
		// The order here is the on-screen order from left to right; spacers 1 and 3 take the spare
		// width so the back and forward buttons sit in the middle.
		buttonLayout.addView(closeBtn);
		if (showDividers) buttonLayout.addView(divider1);
		buttonLayout.addView(spacer1);
		buttonLayout.addView(backBtn);
		buttonLayout.addView(spacer2);
		buttonLayout.addView(forwardBtn);
		buttonLayout.addView(spacer3);
		if (showDividers) buttonLayout.addView(divider2);
		buttonLayout.addView(refreshBtn);
		buttonLayout.addView(loadingIcon);
		addView(buttonLayout);		
	}

	private ImageView divider(int id) {
		ImageView divider = new ImageView(context);
		divider.setBackgroundResource(library.getToolbarDivider());
		// The bitmap is decoded only to read the divider's natural width for the layout.
		Bitmap dividerBitmap = BitmapFactory.decodeResource(this.getResources(), library.getToolbarDivider());
		divider.setLayoutParams(new LayoutParams(dividerBitmap.getWidth(), LayoutParams.MATCH_PARENT));
		return divider;
	}
	
	/**
	 * Create a spacer for the webview toolbar
	 * @param id					The ID of the spacer as an integer.
	 * @param staticWidth			If true, make the spacer a static width, otherwise let it stretch to fill the free space
	 * @return						An ImageView spacer
	 */
	private ImageView spacer(int id, boolean staticWidth) {
		LinearLayout.LayoutParams lp;
		
		if (staticWidth) {
			// A fixed 8-pixel gap between back and forward.
			lp = new LinearLayout.LayoutParams(8, toolbarButtonHeight);
		} else {
			lp = new LinearLayout.LayoutParams(toolbarButtonHeight, toolbarButtonHeight);
			// Weight 1 on both outer spacers splits the spare width equally between them.
			lp.weight = 1f;			
		}
		
		ImageView spacer = new ImageView(context);
		spacer.setId(id);
		spacer.setLayoutParams(lp);
		return spacer;
	}
	
	public void setListener(EPZWebViewToolbarListener targetListener) {
		listener = targetListener;
	}
}
