/*
 * Opens the URL passed as the "url" extra in a WebView with JavaScript enabled, under a back
 * button that closes the activity.
 */
package com.renriza.activitys;

import android.app.Activity;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.renriza.R;

import java.util.Objects;

public class WebViewActivity extends Activity implements View.OnClickListener {
    WebView web;

    public WebViewActivity() {
    }

    public void onClick(View v) {
        if (v.getId() == 2131296772) {
            this.finish();
        }

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(2131492945);
        this.web = (WebView)this.findViewById(R.id.web_view);
        Typeface custom_font = Typeface.createFromAsset(this.getApplicationContext().getAssets(), "icomoon.ttf");
        TextView btn_back = (TextView)this.findViewById(2131296772);
        btn_back.setTypeface(custom_font);
        btn_back.setText("\ue9f7");
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            String url = extras.getString("url");
            if (Objects.requireNonNull(url).contains(".pdf")) {
                url = "https://docs.google.com/gview?embedded=true&url=" + Uri.encode(url);
            }

            this.web.getSettings().setJavaScriptEnabled(true);
            this.web.loadUrl(url);
        }

        this.findViewById(2131296772).setOnClickListener(this);
    }
}
