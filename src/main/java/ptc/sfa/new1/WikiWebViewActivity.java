/*
 * Passes the "url" extra of its launching intent to a WikiLoader, calling prepare and then show
 * with it, and finishes in onCreate. The intent must carry extras, because a null getExtras()
 * makes the string lookup throw.
 */
package ptc.sfa.new1;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class WikiWebViewActivity extends app.base.BaseActivity {
	@Override
	protected void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		openWikiPage();
	}

	private void buildWebView(){
		final WebView webView=new WebView(this);
		androidx.appcompat.app.ActionBar.LayoutParams rootparam=new  androidx.appcompat.app.ActionBar.LayoutParams(androidx.appcompat.app.ActionBar.LayoutParams.MATCH_PARENT, androidx.appcompat.app.ActionBar.LayoutParams.MATCH_PARENT);
		RelativeLayout rootLayout=new RelativeLayout(this);
		rootLayout.setLayoutParams(rootparam);
		String url=getIntent().getExtras().getString("url");
		webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
		webView.loadUrl(url);
		final ProgressBar pb=new ProgressBar(this);
		pb.setIndeterminate(true);
		RelativeLayout.LayoutParams progressParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		pb.setLayoutParams(progressParams);
		pb.setVisibility(View.VISIBLE);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				webView.loadUrl(url); return true;
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
				if(progress>85){
					pb.setVisibility(View.GONE);
				}else{
					pb.setVisibility(View.VISIBLE);
				}
			}
		});

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			setTitle("Wiki");
		}

		rootLayout.addView(webView);
		rootLayout.addView(pb);
		setContentView(rootLayout);
	}

	// Hands the url over to WikiLoader and closes this screen right away
	private void openWikiPage(){
		 WikiLoader wikiLoader=new WikiLoader(this);
		 String url= getIntent().getExtras().getString("url");
		 wikiLoader.prepare(url);
		 wikiLoader.show(url);
		 // finish() only schedules the activity's destruction, so WikiLoader, built with this
		 // activity as context, has already received the url when the activity closes.
		 finish();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's up arrow closes this screen; the item is still passed to the
		// superclass.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
