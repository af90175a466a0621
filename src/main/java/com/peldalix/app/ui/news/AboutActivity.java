/*
 * Shows a fixed text message on the about screen, which is inflated from the layout named in the
 * class annotation.
 */
package com.peldalix.app.ui.news;

import android.os.Bundle;
import android.widget.TextView;

import com.peldalix.app.R;
import com.peldalix.app.BaseActivity;
import com.peldalix.app.annotation.Layout;
import com.peldalix.app.annotation.ViewId;

@Layout(R.layout.activity_about)
public class AboutActivity extends BaseActivity {

    /**
     * About text message
     */
    private String aboutMessage = "如果你对本软件有什么疑问（不会使用、功能BUG等）或者有什么建议，请到百度逗萁贴吧或者逗萁交流群（100000001）交流，谢谢逗比们的支持。";

    /**
     * About context text view
     */
    @ViewId(R.id.tv_about)
    private TextView aboutTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // aboutTextView has to be assigned by the time super.onCreate returns, or this call throws
        // a NullPointerException.
        aboutTextView.setText(aboutMessage);
    }
}
