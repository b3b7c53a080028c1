/*
 * Shows a title-less screen and closes it on either of two clicks.
 */
package com.solsalin.wuyuzhou.xiaodong;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.ButterKnife;

/** Shows the app's version; the back arrow and the enter button close it. */
public class VersionsActivity extends Activity implements View.OnClickListener {
    ImageView back;
    Button enter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; the platform throws if content
        // is already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_versions);
        ButterKnife.bind(this);
        back.setOnClickListener(this);
        enter.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both views share this listener, so which one was tapped does not matter.
        finish();
    }
}
