/*
 * Returns true for every touch, consuming all events so the view it is set on never handles them.
 * The constructor ignores its argument.
 */
package app.webview;

import android.view.MotionEvent;
import android.view.View;

import kr.co.cytavo.letsgo.coursebook.activity.WebViewActivity;

/**
 * Class Name : TouchBlockListener.
 * Description : Consumes every touch event.
 */
public class TouchBlockListener implements View.OnTouchListener {

    public TouchBlockListener(WebViewActivity activity) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
