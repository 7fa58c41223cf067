/*
 * Shows a support screen with a back button that closes it. openLink takes a tapped TextView and
 * acts on its text. Text containing "@" opens a mail composer, text containing "https" opens a
 * browser, and text containing "888" opens the dialer.
 */
package com.example.hss2fpv;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.utils.LogUtils;

public class SupportActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullscreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The checks run in order and the first match wins, so text with both "@" and "https" goes to
     * email. Text matching none of them, or any view that is not a TextView, does nothing.
     */
    public void openLink(View view) {
        if (view instanceof TextView) {
            String url = ((TextView) view).getText().toString();
            LogUtils.i(url);
            if (url.contains("@")) {
                openEmail(url);
            } else if (url.contains("https")) {
                openWeb(url);
            } else if (url.contains("888")) {
                openPhone(url);
            }
        }
    }

    private void openWeb(String url){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    private void openEmail(String url){
        StringBuilder stringBuilder = new StringBuilder();
        // The whole text becomes the mailto address, so the view must show only the address.
        stringBuilder.append("mailto:").append(url);
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse(stringBuilder.toString()));
        startActivity(intent);
    }

    private void openPhone(String url){
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // The text is prefixed with tel: unchanged. ACTION_DIAL opens the dialer with the number
        // filled in, without placing the call.
        intent.setData(Uri.parse("tel:" + url));
        startActivity(intent);
    }
}
