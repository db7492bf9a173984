/*
 * A MediaController that runs the normal anchor setup first, then logs the anchor view's id and
 * layout width and height.
 */
package app.webview;

import common.util.AppLog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;

/**
 * Class Name : LoggingMediaController.
 * Description : Media controller that logs the size of its anchor view.
 */
public class LoggingMediaController extends MediaController {

    public LoggingMediaController(Context context) {
        super(context);
    }

    @Override
    public void setAnchorView(View view) {
        super.setAnchorView(view);

        AppLog.debug(new StringBuilder("View view ===========================>").append(view.getId()).toString());

        // The anchor must already have layout params; values like -1 (MATCH_PARENT) or -2
        // (WRAP_CONTENT) are logged as is, not as pixels.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        AppLog.debug(new StringBuilder("lp.width =>").append(lp.width).toString());
        AppLog.debug("lp.height =>" + lp.height);
    }
}
