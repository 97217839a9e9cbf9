/*
 * Drives WebViewActivity under Robolectric against the local bookmark site. It covers loading a
 * URL with the stored session cookie, page-progress handling and navigation, and turning a shared
 * link or shared file into the site's media/add_url page. It also covers upload failures and
 * duplicate names, downloads with their permission check, notification and open/retry, and logout.
 * Tests that need an account call logIn first, and every activity is opened with permissions
 * granted. Results that arrive later are waited for with await, which polls a condition.
 */
package com.dorledex.bookmarklet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Environment;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dorledex.bookmarklet.activitise.LoginActivity;
import com.dorledex.bookmarklet.activitise.WebViewActivity;
import com.dorledex.bookmarklet.app.AppSession;
import com.dorledex.bookmarklet.network.Network;
import com.dorledex.bookmarklet.network.serializers.requestbody.LoginPojo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class WebViewTest extends AppHarness {

    /**
     * Permissions are granted before the build, so no activity opened here stops at a permission
     * request. setup() takes the activity through create, start and resume.
     */
    private WebViewActivity open(Intent intent) {
        grantPermissions();
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    /** Logs in as the login screen does: the session cookie is stored and the user is logged in. */
    private void logIn() throws Exception {
        // A unique name keeps tests apart on the shared site, where signing up a name that is
        // already taken fails.
        String name = unique("reader");
        signUpOnSite(name, "secret");
        // Earlier cookies are dropped before the login call, whose answer supplies the session
        // cookie that later requests carry.
        AppSession.remove("rememberMe");
        Network.apis().login(new LoginPojo(name, "secret")).execute();
        AppSession.put("is_logged_in", true);
    }

    @Test
    public void loadsItsUrlWithTheStoredCookiesAndNavigates() throws Exception {
        logIn();
        String page = site.baseUrl() + "media/list";
        WebViewActivity activity = open(new Intent().putExtra("url", page));
        WebView webView = activity.webView;
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        // The session cookie from logIn must be in the WebView's CookieManager for the site's URL,
        // while the check below shows another host gets none.
        assertTrue(CookieManager.getInstance().getCookie(page).startsWith("session="));
        // Both file-access settings must be off.
        assertFalse(webView.getSettings().getAllowFileAccess() || webView.getSettings().getAllowFileAccessFromFileURLs());
        open(new Intent().putExtra("url", "http://other.example/"));
        assertNull(CookieManager.getInstance().getCookie("http://other.example/"));
        TextView back = activity.findViewById(R.id.back);
        assertEquals(View.GONE, back.getVisibility());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Robolectric loads no pages, so the client's callbacks are called directly. A start shows
        // the back button, hides the page and shows a progress dialog. A finish shows the page
        // again and writes the finished URL back into the intent's url extra.
        client.onPageStarted(webView, page, null);
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(View.INVISIBLE, webView.getVisibility());
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        client.onPageFinished(webView, page + "?page=2");
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(page + "?page=2", activity.getIntent().getStringExtra("url"));

        activity.findViewById(R.id.homeHeader).performClick();
        assertEquals(site.baseUrl(), shadowOf(webView).getLastLoadedUrl());
        // While the WebView can go back, both the system back key and the on-screen back button go
        // back inside it. That makes two goBack calls.
        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        back.performClick();
        assertEquals(2, shadowOf(webView).getGoBackInvocations());

        // With no history left, cancelling the loading dialog closes it and finishes the activity.
        // idle() runs the queued main-looper work before the checks.
        shadowOf(webView).setCanGoBack(false);
        client.onPageStarted(webView, page, null);
        loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        loading.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sharedLinkOpensAddUrl() {
        // A text/plain share becomes the site's media/add_url page, with the shared text (spaces
        // included) as both url and description plus version=2. clearQuery leaves only the path to
        // compare.
        WebViewActivity activity = open(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://example.org/a page"));
        Uri loaded = Uri.parse(shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(site.baseUrl() + "media/add_url", loaded.buildUpon().clearQuery().toString());
        assertEquals("https://example.org/a page", loaded.getQueryParameter("url"));
        assertEquals("https://example.org/a page", loaded.getQueryParameter("description"));
        assertEquals("2", loaded.getQueryParameter("version"));
    }

    private WebViewActivity share(String name, String content) {
        Uri uri = Uri.parse("content://media.example/images/" + name);
        shadowOf(app.getContentResolver()).registerInputStream(uri,
                new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
        return open(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri));
    }

    private static Dialog awaitAlert(String title) {
        // The upload answer arrives later, so this polls until the latest dialog is an AlertDialog
        // and is showing.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) alert.findViewById(R.id.title)).getText().toString());
        return alert;
    }

    private static String awaitAddUrlOf(WebViewActivity activity) {
        // String.valueOf turns a still-null URL into "null", so contains can be called before
        // anything has loaded. The url query parameter carries the stored file's URL.
        await(() -> String.valueOf(shadowOf(activity.webView).getLastLoadedUrl()).contains("media/add_url"));
        return Uri.parse(shadowOf(activity.webView).getLastLoadedUrl()).getQueryParameter("url");
    }

    @Test
    public void sharedFileIsUploadedAndAReplaceIsAskedForADuplicate() throws Exception {
        logIn();
        String name = unique("photo") + ".png";
        // The site stores a file under /media/files/<user>/<name> and answers with that path. The
        // app loads it as a full URL under the site's base URL.
        String stored = awaitAddUrlOf(share(name, "first"));
        assertTrue(stored, stored.startsWith(site.baseUrl() + "media/files/") && stored.endsWith("/" + name));

        // The same name again makes the site answer "Error: Duplicate". Since the site replaces a
        // file only when overwrite is "true", Replace must resend with it, and the same URL comes
        // back.
        WebViewActivity again = share(name, "second");
        clickText(awaitAlert("Replace?").getWindow().getDecorView(), "Replace");
        assertEquals(stored, awaitAddUrlOf(again));
    }

    @Test
    public void uploadAnswersThatAreNotAPathShowFailed() throws Exception {
        logIn();
        // An empty file makes the site answer "Error: The file is empty", and the app shows that
        // text as the dialog's description.
        share(unique("empty") + ".png", "");
        assertEquals("Error: The file is empty",
                ((TextView) awaitAlert("Failed!").findViewById(R.id.description)).getText().toString());

        // With the stored cookies gone, the upload carries no session cookie. The site then
        // answers its HTML login page with status 200, which the app reports as an HTML page with
        // Response Code:200.
        AppSession.remove("rememberMe");
        share(unique("photo") + ".png", "bytes");
        assertEquals("An HTML page is received.\nResponse Code:200",
                ((TextView) awaitAlert("Failed!").findViewById(R.id.description)).getText().toString());
    }

    @Test
    public void sharedFileWhileLoggedOutOpensLogin() {
        // Without logIn, sharing opens the login screen and finishes this activity instead of
        // uploading.
        WebViewActivity activity = share("photo.png", "bytes");
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadAsksToConfirmNotifiesWritesTheFileAndOffersOpenOrRetry() throws Exception {
        logIn();
        String name = unique("notes") + ".txt";
        // The file is uploaded first so that a real stored URL exists to download; its 8 bytes
        // match the length passed below.
        String stored = awaitAddUrlOf(share(name, "my notes"));
        WebViewActivity activity = open(new Intent().putExtra("url", site.baseUrl()));
        DownloadListener listener = shadowOf(activity.webView).getDownloadListener();
        String disposition = "attachment; filename=\"" + name + "\"";
        // With write permission denied, the download stops at a toast and the test grants
        // permissions again before retrying.
        shadowOf(app).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        listener.onDownloadStart(stored, "agent", disposition, "text/plain", 8);
        assertEquals("The app does not have the permission to write files.", ShadowToast.getTextOfLatestToast());
        grantPermissions();

        listener.onDownloadStart(stored, "agent", disposition, "text/plain", 8);
        TextView title = activity.findViewById(R.id.title);
        assertEquals("Confirm?", title.getText().toString());
        // Confirming shows one notification while the download runs, and it is gone once the title
        // reads Download Completed.
        activity.findViewById(R.id.confirm).performClick();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        await(() -> "Download Completed.".equals(title.getText().toString()));
        assertEquals(0, shadowOf(notifications).size());
        // The saved file is matched by suffix, because its name has a prefix before the
        // underscore. Exactly one file must match, and it must hold the uploaded text.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .listFiles((folder, file) -> file.endsWith("_" + name));
        assertEquals(1, files.length);
        assertEquals("my notes", new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8));
        clickText(activity.findViewById(R.id.bottomView), "OPEN");
        // OPEN starts an intent that wraps, in EXTRA_INTENT, one whose data is the saved file's
        // URI.
        Intent open = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(files[0]), open.getData());

        // The site holds no file under this path and answers 404, so the download fails.
        listener.onDownloadStart(site.baseUrl() + "media/files/nobody/" + name, "agent", disposition, "text/plain", 8);
        clickText(activity.findViewById(R.id.bottomView), "CONFIRM");
        await(() -> "Download Failed.".equals(title.getText().toString()));
        // Clearing the title makes the next await wait for Retry's own failure, not the earlier
        // one, and Retry shows the notification again.
        title.setText("");
        clickText(activity.findViewById(R.id.bottomView), "Retry");
        assertEquals(1, shadowOf(notifications).size());
        await(() -> "Download Failed.".equals(title.getText().toString()));
    }

    @Test
    public void logoutConfirmedEndsTheSessionAndOpensLogin() throws Exception {
        logIn();
        // The cookies are kept so they can be sent again after logout.
        java.util.Set<String> cookies = AppSession.getStringSet("rememberMe");
        WebViewActivity activity = open(new Intent().putExtra("url", site.baseUrl()));
        clickText(activity.findViewById(R.id.homeHeader), "Logout");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), awaitStartedActivity().getComponent().getClassName());
        assertEquals("Logged Out Successfully.", ShadowToast.getTextOfLatestToast());
        assertFalse(AppSession.getBoolean("is_logged_in"));
        assertTrue(AppSession.getStringSet("rememberMe").isEmpty());

        // Sending the old session cookie after logout gets 403 from the site: the cookie is
        // present but its session was removed at logout. Without the cookie the site would have
        // answered the HTML page instead.
        AppSession.put("rememberMe", cookies);
        assertEquals(403, Network.apisString().upload(new java.util.HashMap<>(),
                MultipartBody.Part.createFormData("file", "a.txt", RequestBody.create(null, "a"))).execute().code());
    }
}
