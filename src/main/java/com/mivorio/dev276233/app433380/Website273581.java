package com.mivorio.dev276233.app433380;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Implementation of Website content.
 */
public class Website273581 extends SherlockActivity {

	/**
	 * Assigned in onCreate from the layout; onKeyDown and onSaveInstanceState use it without a
	 * null check, so they assume onCreate has run.
	 */
	WebView webView;
	/** Contains the theme applied to the action bar. */
	int theme = -1;
	private int pageState = -1;
	boolean loading = false;
	/** Stores the progress view visibility. */
	boolean progressVisible = false;
	/** Stores the geolocation value. */
	boolean geolocationEnabled = false;

    private static GalleryHelper galleryHelper = new GalleryHelper();

	/** Represents the refresh item. */
    private MenuItem refreshItem;

	/** True if zoom is enabled. */
	private boolean zoomEnabled = true;

	/**
	 * Calls the named no-argument method of the embedded web view control
	 * through reflection, ignoring any failure.
	 * 
	 * @param methodName name of the WebView method to call
	 */
	private void callWebViewMethod(String methodName) {
		if (this.webView != null) {
			try {
				// Reflection lets this run on platform levels whose WebView lacks the method; the
				// call is then skipped. getMethod finds public methods only.
				Method m = WebView.class.getMethod(methodName);
				m.invoke(this.webView);
			}
			catch (NoSuchMethodException e) {
				// ignore
			}
			catch (IllegalAccessException e) {
				// ignore
			}
			catch (InvocationTargetException e) {
				// ignore
			}
		}
	}

    /**
     * Shows an indeterminate progress view in place of the refresh item; does nothing until the
     * menu exists.
     */
    protected final void showProgress() {
        if (this.refreshItem != null) {
            this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
        }
    }

    protected final void hideProgress() {
        if (this.refreshItem != null) {
            this.refreshItem.setActionView(null);
        }
    }

    @Override
    public void onBackPressed() {
    	AnalyticsTracker.trackBackPressed(this);
    	super.onBackPressed();
    }
    
	/** Called when the activity is first constructed. */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.website273581);

		// Set up the action bar
        if (this.theme == -1) {
        	// -1 means no theme chosen yet, so a theme set before onCreate is kept.
        	this.theme = UiHelper.getActivityIndex(this);
        }
		final ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {

			// Configure the action bar with the "gallery" setting
			UiHelper.setupActionBar(actionBar, false, 
					   galleryHelper.shouldUseHomeAsUp(this, "gallery"));
	        UiHelper.applyTheme(this, actionBar, this.theme);
		}

        // Use the CookieSyncManager to ensure that WebView cookies are
		// persisted
		CookieSyncManager.createInstance(this);

		// The layout must contain this view; everything below uses it without a check.
		this.webView = (WebView)this.findViewById(R.id.webView1);
		
		this.webView.setWebChromeClient(new SiteChromeClientAlt(this, (byte) 0));
		if (this.geolocationEnabled)
			this.webView.getSettings().setGeolocationEnabled(true);
		this.webView.setWebViewClient(new Website273581WebViewClient(this, (byte) 0));

		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		this.webView.getSettings().setLightTouchEnabled(true);

		// Enable the database and DOM storage for the web content
        this.webView.getSettings().setDatabaseEnabled(true);
    	// For package "a.b" this gives "/data/data/a.b/databases/".
    	String databasePath = "/data/data/" + this.getPackageName() +
    		"/databases/";
        this.webView.getSettings().setDatabasePath(databasePath);
		this.webView.getSettings().setDomStorageEnabled(true);

        // Enable plugins
        if(Build.VERSION.SDK_INT > 7) {
        	// SDK_INT above 7 means API level 8 or later, where setPluginState exists.
        	this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

		// The four settings switch together: pages either open zoomed out to fit and can be
		// zoomed, or keep their own width with no zoom.
		if (this.zoomEnabled) {
			this.webView.getSettings().setBuiltInZoomControls(true);
	        this.webView.getSettings().setSupportZoom(true);
	        this.webView.getSettings().setLoadWithOverviewMode(true);
	        this.webView.getSettings().setUseWideViewPort(true);
		} else {
			this.webView.getSettings().setBuiltInZoomControls(false);
	        this.webView.getSettings().setSupportZoom(false);
	        this.webView.getSettings().setLoadWithOverviewMode(false);
	        this.webView.getSettings().setUseWideViewPort(false);
		}

        // set up a listener to handle downloads
		this.webView.setDownloadListener(new Website273581DownloadListener(this));

		// Check to see if an intent containing the navigation was passed
		String navigation = "";
		Intent intent = this.getIntent();
		if (intent != null) {
			navigation = intent.getStringExtra(
				"com.mivorio.dev276233.app433380.NAVIGATION_PAGE");
		}
        // A page extra wins over saved state, which wins over the default content. getStringExtra
        // gives null when the extra is absent, and an empty string counts as no page.
        if (navigation != null && !navigation.equals("")) {
        	// Launch the specific page
            String navUrl = "file:///android_asset/Website273581" + navigation;
            this.webView.loadUrl(navUrl);
        } else if (savedInstanceState!= null) {
        	// Set the content from the saved instance
    		this.webView.restoreState(savedInstanceState);
        } else {
        	// Load the default content
            this.webView.loadUrl(this.getString(R.string.Website273581_webview_content));
        }
		
    	@SuppressWarnings("unused")
    	View contentView = findViewById(R.id.contentLayout);
    	Direction currentDirection = Direction.NONE;

    	AnalyticsTracker.trackCreate();

    	ServiceHelper.init(this);
	}
    
    @Override
	protected Dialog onCreateDialog(int id) {
     	Dialog dialog = null;
    	switch (id) {
    		case 0:
    			dialog = DialogFactory.createDialog(this);
    			break;
    	    default:
    			dialog = super.onCreateDialog(id);
    			break;
    	}
        return dialog;
	}
    
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getSupportMenuInflater();
        
    	menuInflater.inflate(R.menu.webview_options_menu, menu);
    	menuInflater.inflate(R.menu.default_options_menu, menu);

        this.refreshItem = menu.findItem(R.id.refresh);

        // Progress requested before the menu existed is applied now that the refresh item is
        // known.
        if (this.progressVisible) {
        	this.showProgress();
        }

    	return super.onCreateOptionsMenu(menu);
    }
    
    protected void onDestroy() {
        AnalyticsTracker.trackDestroy(this);
        super.onDestroy();
    }
    
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back steps through the web view history first. Consuming the key here means
        // onBackPressed and its tracking run only when there is no earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && this.webView.canGoBack()) {
            this.webView.goBack();
            handled = true;
        } else {
        	handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

	/**
	 * Serves as a dispatcher for click events.
	 */
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean handled = false;

		switch (menuItem.getItemId()) {
		case R.id.refresh:
			if (this.webView != null) {
				this.webView.reload();
			}
		    // Reported as handled even without a web view, so the item never reaches the fallbacks
		    // below.
		    handled = true;
            break;
        default:
            handled = UiHelper.handleOptionsItem(this, menuItem);
            if (!handled) {
                handled = super.onOptionsItemSelected(menuItem);
            }
            break;
		}
		
		return handled;
	}

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
	protected void onPause() {
        AnalyticsTracker.trackPause(this);
    	super.onPause();
    	this.callWebViewMethod("onPause");
    	// getInstance relies on createInstance having run in onCreate.
    	CookieSyncManager.getInstance().stopSync();
    }

	/* (non-Javadoc)
	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}
    
    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
	protected void onResume() {
    	super.onResume();
   		// Mirrors onPause in reverse: the web view and cookie sync resume after the activity.
   		this.callWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        AnalyticsTracker.trackResume(this);
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
	protected void onSaveInstanceState(Bundle outState) {
    	// The web view history saved here is restored in onCreate only when no page extra is
    	// passed.
    	super.onSaveInstanceState(outState);
    	this.webView.saveState(outState);
    }

	@Override
    protected void onStart() {
        super.onStart();
        
        AnalyticsTracker.trackStart(this);
  		
    	// Refresh the action bar with the current theme
        UiHelper.updateActionBar(this.getSupportActionBar(), this.theme);
    }
    
    protected void onStop() {
    	super.onStop();
    	AnalyticsTracker.trackStop(this);
    }
}
