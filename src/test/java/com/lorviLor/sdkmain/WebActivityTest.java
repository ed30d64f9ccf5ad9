/*
 * Tests WebActivity under Robolectric, with the PostingWebView shadow in place of the web view's
 * own so that postUrl's arguments are kept. One page opened through UtilTools.openWebView must
 * show the bar, title, default orientation, refresh and back-to-finish. Another, opened from
 * intent extras, posts data with a hidden bar in portrait and goes back through history. A third
 * returns a picked file to the page's chooser callback.
 */
package com.lorviLor.sdkmain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorviLor.sdk.WebView.WebActivity;
import com.lorviLor.sdk.tools.UtilTools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

/**
 * Applies the shadow to every test in this class.
 */
@Config(shadows = WebActivityTest.PostingWebView.class)
public class WebActivityTest extends SdkTestBase {

    /** Robolectric's web view, which also keeps what postUrl sent. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        String postedUrl;
        byte[] postedData;

        /**
         * Replaces WebView.postUrl, so nothing is loaded; the url and data are only stored.
         */
        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    private WebActivity open(Intent intent) {
        // setup runs the whole start-up, so onCreate reads the intent's extras.
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    private PostingWebView web(WebActivity page) {
        // The cast to PostingWebView holds only because of the @Config shadow.
        return Shadow.extract(page.findViewById(R.id.webkit));
    }

    @Test
    public void openWebViewShowsTitledPage() {
        UtilTools.openWebView(url("/notice"), "公告");
        // openWebView's start lands on AppActivity's list of started activities, and that intent
        // is used to build the page.
        WebActivity page = open(shadowOf(activity).getNextStartedActivity());
        assertEquals("公告", ((TextView) page.findViewById(R.id.textTitle)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.toolbar).getVisibility());
        assertEquals(url("/notice"), web(page).getLastLoadedUrl());
        // With no orientation extra, the page asks for sensor landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, page.getRequestedOrientation());

        page.findViewById(R.id.btn_refresh).performClick();
        // One click on refresh must reload exactly once.
        assertEquals(1, web(page).getReloadInvocations());
        web(page).getWebChromeClient().onReceivedTitle(null, "页面标题");
        // A title from the chrome client becomes the activity's title.
        assertEquals("页面标题", page.getTitle().toString());

        // With no history to go back to, back finishes the page.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }

    @Test
    public void barHiddenPostedPageAndHistory() {
        Intent intent = new Intent(activity, WebActivity.class)
                .putExtra("url", url("/form")).putExtra("showbar", false)
                .putExtra("orientation", "portrait").putExtra("postData", "a=1");
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, intent).setup();
        WebActivity page = controller.get();
        assertEquals(View.INVISIBLE, page.findViewById(R.id.toolbar).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        assertEquals(url("/form"), web(page).postedUrl);
        assertEquals("a=1", new String(web(page).postedData, StandardCharsets.UTF_8));

        // With history present, back calls goBack once and leaves the page open.
        web(page).setCanGoBack(true);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web(page).getGoBackInvocations());
        assertFalse(page.isFinishing());

        page.findViewById(R.id.btn_exit).performClick();
        assertTrue(page.isFinishing());
        controller.destroy();
        // Destroying the page must clear the static WebActivity.activity.
        assertNull(WebActivity.activity);
    }

    @Test
    public void pickedFileGoesBackToThePage() {
        WebActivity page = open(new Intent(activity, WebActivity.class).putExtra("url", url("/upload")));
        // A one-element array lets the lambda store the uris it receives.
        Uri[][] picked = {null};
        web(page).getWebChromeClient().onShowFileChooser(null, uris -> picked[0] = uris, null);
        // The page must start the chooser for a result, with ACTION_GET_CONTENT.
        Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());

        Uri file = Uri.parse("content://files/1");
        // The result's data uri must reach the callback as a one-element array.
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, picked[0]);
    }
}
