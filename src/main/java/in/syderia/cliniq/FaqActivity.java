/*
 * Shows the help page in a WebView with JavaScript on, keeps every followed link inside that view,
 * and covers each page load with a progress dialog. The WebViewClient shows the dialog when a page
 * starts and dismisses it when the page finishes or its main frame fails. The Back key walks the
 * WebView history before it leaves the screen.
 */
package in.syderia.cliniq;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;

public class FaqActivity extends AppCompatActivity {

    WebView wbvFaq;
    MaterialDialog.Builder progressDialogBuilder;
    MaterialDialog progressDialog;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        wbvFaq = findViewById(R.id.wbvFaq);
        wbvFaq.getSettings().setJavaScriptEnabled(true);
        wbvFaq.setWebViewClient(new myWebClient());
        // Loading starts before progressDialog is built. The client callbacks arrive later on the
        // main thread, after onCreate has assigned the dialog.
        wbvFaq.loadUrl("https://www.help.example/faq/faq.html");

        progressDialogBuilder = new MaterialDialog.Builder(FaqActivity.this).title("Loading").content("Please wait...").progress(true, 0);
        progressDialog = progressDialogBuilder.build();

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setTitle("FAQs");
        // The toolbar arrow leaves at once, skipping the page history, and uses the
        // slide_out_right exit animation.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.slide_out_right);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through page history while there is any. Only on the first page does default
        // handling close the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wbvFaq.canGoBack()) {
            wbvFaq.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressDialog.show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link here and returning true keeps navigation in this view rather than
            // handing it to a browser. Each such load fires onPageStarted again, which shows the
            // dialog.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressDialog.dismiss();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only the page itself failing counts: an image or script of a loaded page may fail
            // alone. The dialog is dismissed before the error alert is shown, so the two do not
            // overlap.
            if (request.isForMainFrame()) {
                progressDialog.dismiss();
                new MaterialDialog.Builder(FaqActivity.this)
                        .title("Error")
                        .content("Unable to contact server, try again later")
                        .neutralText("OK")
                        .cancelable(false)
                        .show();
            }
        }
    }


}
