/*
 * Hosts the site in a WebView and handles files or text shared into the app. onCreate configures
 * the WebView, picks the start url, and then takes one of three paths. A shared stream goes
 * through parseStreamAndUpload and executeMultipartPost, ending in redirect or getCookies. Shared
 * plain text goes straight to redirect, and any other launch goes to getCookies, which loads the
 * start url. Downloads run from the WebView listener through downloadRequested and downloadFile,
 * with this activity acting as the network callback that saves the file and offers open or retry.
 * The fields fileName, pageTitle and pageUrl are shared state that the upload steps write and
 * redirect reads.
 */
package com.dorledex.bookmarklet.activitise;

import android.Manifest;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.dorledex.bookmarklet.R;
import com.dorledex.bookmarklet.app.AppSession;
import com.dorledex.bookmarklet.app.Configurations;
import com.dorledex.bookmarklet.app.MainApplication;
import com.dorledex.bookmarklet.custom.BottomView;
import com.dorledex.bookmarklet.network.Network;
import com.dorledex.bookmarklet.network.NetworkCall;
import com.dorledex.bookmarklet.network.OnNetworkResponse;
import com.dorledex.bookmarklet.network.serializers.BaseResponse;
import com.dorledex.bookmarklet.utils.Alert;
import com.dorledex.bookmarklet.utils.Constants;
import com.dorledex.bookmarklet.utils.DateTime;
import com.dorledex.bookmarklet.utils.FilesIO;
import com.dorledex.bookmarklet.utils.Loading;
import com.dorledex.bookmarklet.utils.Notify;
import com.dorledex.bookmarklet.utils.Utils;
import com.dorledex.bookmarklet.utils.WebViewLoader;

import java.io.File;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as three listeners: the logout button's click handler, the callback for the download
 * request only (upload and logout use their own anonymous callbacks), and a dialog click handler
 * that abandons the page and goes back. The instance is also handed to WebViewLoader.
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener, OnNetworkResponse, DialogInterface.OnClickListener {
    /**
     * Serves as the request code of both PendingIntents and as the notification id on the pre-O
     * path; the O+ path posts under id 0 instead.
     */
    private static final int DOWNLOAD_NOTIFICATION_ID = 1251;

    /**
     * MIME type of the launching intent, null when it carries none; it selects the text or upload
     * path and gates which files executeMultipartPost will send.
     */
    public String receivedType;
    private TextView back;
    private NotificationChannel mChannel;
    /**
     * Filled from a shared stream by parseStreamAndUpload; filePath must be non-null before an
     * upload runs.
     */
    private String filePath;
    /**
     * Holds the file extension derived from the shared content's MIME type, not the MIME type
     * itself; it is only forwarded to LoginActivity.
     */
    private String mimeType;
    private String fileName;
    /**
     * Inputs to redirect: pageUrl becomes the url query parameter and pageTitle the description.
     */
    private String pageUrl;
    private String pageTitle;
    private NotificationManager notifManager;
    public WebView webView;
    /**
     * Start page; replaced by the base URL when the extra is missing or empty, so it is non-null
     * once onCreate finishes, which onClick relies on.
     */
    private String url = "";

    private WebSettings webSettings;

    private LinearLayout homeHeader;

    private Button logoutButton;

    private WebViewLoader webViewLoader;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this line has
        // to stay above it.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_web_view);
        webView = findViewById(R.id.common_webview);
        homeHeader = findViewById(R.id.homeHeader);
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        // Keeps pages from reading local files through file URLs.
        webSettings.setAllowFileAccess(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
        }
        webSettings.supportMultipleWindows();
        logoutButton = findViewById(R.id.logout_btn);
        back = findViewById(R.id.back);
        // The loader receives the back view and this activity, which it uses alongside the
        // WebView's navigation.
        webViewLoader = new WebViewLoader(this, back, this);
        webView.setWebViewClient(webViewLoader);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Every download the page triggers goes through the permission check and confirmation in
        // downloadRequested rather than starting at once.
        webView.setDownloadListener((String url, String userAgent, String contentDisposition, String mimetype, long contentLength) -> {
            downloadRequested(url, userAgent, contentDisposition, mimetype, contentLength);
        });
        logoutButton.setVisibility(View.VISIBLE);
        back.setOnClickListener(view -> {
            onBackPressed();
        });
        url = getIntent().getStringExtra("url");
        // The forgot-password page relabels the button to Login, and onClick then opens
        // LoginActivity instead of logging out; with no url extra, the button keeps the layout's
        // own text.
        if (url != null && !url.equalsIgnoreCase("")) {
            if (url.equals(Configurations.forgotPasswordUrl)) {
                logoutButton.setText("Login");
            }else {
                logoutButton.setText("Logout");
            }
        }  else {
            url = Configurations.getBaseUrl();
        }
        // The permission request is asynchronous, so start-up continues whether or not it is
        // granted; downloadRequested checks the storage permission again later.
        if (!EasyPermissions.hasPermissions(this, Constants.REQUIRED_PERMISSIONS)) {
            //Need permissions
            EasyPermissions.requestPermissions(this,
                    "Please accept the following permission so that app can run.\n\n1. Allow Make and Manage Storage permission so that can access storage media and the app can upload or download files.\n\n2. Allow Network Access so that app can check the status of internet wether its active or not?",
                    11, Constants.REQUIRED_PERMISSIONS);
        }
        logoutButton.setOnClickListener(this);
        receivedType = getIntent().getType();
        // A shared stream takes precedence over shared text.
        Uri stream = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        if (stream != null) {
            parseStreamAndUpload(stream);
        } else {
            // For shared text, the subject and text become the title and url of the add_url page,
            // so the start url is not loaded on this path.
            if (receivedType != null && receivedType.equalsIgnoreCase("text/plain")){
                pageTitle = getIntent().getStringExtra(Intent.EXTRA_SUBJECT);
                pageUrl = getIntent().getStringExtra(Intent.EXTRA_TEXT);
                redirect();
            }else
                getCookies();
        }
        // Tapping the header always returns to the base URL, whatever url was.
        homeHeader.setOnClickListener(view -> webView.loadUrl(Configurations.getBaseUrl()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The back control is shown only while the WebView has history to return to.
        back.setVisibility(webView.canGoBack() ? View.VISIBLE : View.GONE);
    }

    /**
     * Walks WebView history first and leaves the activity only when none remains.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    /**
     * Only ACTION_SEND is handled; a path that cannot be resolved ends in a toast. A logged-in
     * user uploads immediately; otherwise the file details go to LoginActivity as extras and this
     * activity finishes.
     */
    private void parseStreamAndUpload(Uri stream) {
        mimeType = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(stream));
        fileName = FilesIO.getFileNameFromURI(stream);
        filePath = FilesIO.getPath(this, stream);
        String action = getIntent().getAction();
        if (Intent.ACTION_SEND.equals(action)) {
            if (filePath == null) {
                Notify.Toast("Invalid details shared");
            } else {
                if (AppSession.getBoolean("is_logged_in")) {
                    executeMultipartPost(false);
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("file", filePath);
                    intent.putExtra("name", fileName);
                    intent.putExtra("mime", mimeType);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    public void executeMultipartPost(boolean replace) {
        if (receivedType.equals("image/jpeg") || receivedType.equals("image/jpg") || receivedType.equals("image/png") || receivedType.equals("image/*") ||
                receivedType.startsWith("application/") || receivedType.startsWith("video/")) {
            File file = new File(filePath);
            Loading loader = Loading.make(this).setCancelable(false)
                    .setMessage("Uploading " + file.getName() + "...").show();
            HashMap<String, RequestBody> bodyHashMap = new HashMap<>();
            // The part's content type is taken from the file itself, not from receivedType.
            RequestBody reqFile = RequestBody.create(MediaType.parse(Utils.getMimeType(file)), file);
            MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), reqFile);
            bodyHashMap.put("action", RequestBody.create(MultipartBody.FORM, "upload"));
            bodyHashMap.put("author", RequestBody.create(MultipartBody.FORM, ""));
            if (replace) {
                bodyHashMap.put("overwrite", RequestBody.create(MultipartBody.FORM, "true"));
            } else {
                bodyHashMap.put("overwrite", RequestBody.create(MultipartBody.FORM, "false"));
            }
            bodyHashMap.put("ui_private", RequestBody.create(MultipartBody.FORM, "true"));
            bodyHashMap.put("controller", RequestBody.create(MultipartBody.FORM, "media"));
            bodyHashMap.put("publisher", RequestBody.create(MultipartBody.FORM, ""));
            bodyHashMap.put("copyright", RequestBody.create(MultipartBody.FORM, ""));
            NetworkCall.make()
                    .autoLoadigCancel(loader)
                    .setTag("upload")
                    .setCallback(new OnNetworkResponse() {
                        @Override
                        public void onSuccess(Call call, Response response, Object tag) {
                            // Checked before the generic "Error: " prefix because a duplicate
                            // reply also starts with that prefix; reversing the order would
                            // replace the Replace prompt with a plain failure.
                            if (response.body().toString().equalsIgnoreCase("Error: Duplicate")) {
                                Alert.make(WebViewActivity.this)
                                        .setTitle("Replace?")
                                        .setDescription("This file already available on server do you want to override?")
                                        .addButton("Replace", dialog -> {
                                            dialog.dismiss();
                                            executeMultipartPost(true);
                                        })
                                        .addButton("Cancel", dialog -> {
                                            dialog.dismiss();
                                            getCookies();
                                        })
                                        .show();
                            } else if (response.body().toString().startsWith("Error: ")) {
                                Alert.make(WebViewActivity.this)
                                        .setTitle("Failed!")
                                        .setDescription(response.body().toString())
                                        .addButton("Cancel", dialog -> {
                                            dialog.dismiss();
                                            getCookies();
                                        })
                                        .show();
                            } else if (response.body().toString().toLowerCase().startsWith("<!DOCTYPE html".toLowerCase())) {
                                Alert.make(WebViewActivity.this)
                                        .setTitle("Failed!")
                                        .setDescription("An HTML page is received.\nResponse Code:" + response.code())
                                        .addButton("Cancel", dialog -> {
                                            dialog.dismiss();
                                            webView.loadUrl(Configurations.getBaseUrl());
                                        })
                                        .show();
                            } else {
                                // Any other reply is treated as a path on the site; one leading
                                // slash is dropped before appending, so a body "/media/x" gives
                                // base URL + "media/x", which redirect then submits.
                                pageUrl = Configurations.getBaseUrl() +
                                        (response.body().toString().startsWith("/")
                                                ? ((String) response.body()).substring(1, response.body().toString().length())
                                                : response.body().toString());
                                redirect();
                            }

                        }

                        @Override
                        public void onFailure(Call call, BaseResponse response, Object tag) {
                            getCookies();
                            Notify.Toast(response.getMessage());
                        }
                    })
                    .enque(Network.apisString().upload(bodyHashMap, body)).execute();
        }
    }

    /**
     * The description prefers the shared file name, then the shared subject, then the url itself.
     * The request goes to base URL + "media/add_url" with url, description and version=2 as query
     * parameters, which the builder encodes.
     */
    public void redirect() {
        if (fileName != null)
            pageTitle = fileName;
        if (pageTitle == null)
            pageTitle = pageUrl;
        Uri uri = Uri.parse(Configurations.getBaseUrl() + "media/");
        Uri.Builder builder = uri.buildUpon();
        builder.appendPath("add_url");
        builder.appendQueryParameter("url", pageUrl);
        builder.appendQueryParameter("description", pageTitle);
        builder.appendQueryParameter("version", "2");
        webView.loadUrl(builder.toString());
    }

    /**
     * Example: contentDisposition `attachment; filename="a.pdf"` splits on ";" into "attachment"
     * and ` filename="a.pdf"`. The second matches the space-prefixed form, its part after "=" is
     * `"a.pdf"`, and removing quotes gives a.pdf. The name is empty when no part matches, and it
     * is only used in the prompt, since the saved name comes from the response header.
     */
    private void downloadRequested(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            String fileName = "";
            for (String value : contentDisposition.split(";")) {
                if (value != null && (value.startsWith(" filename=") || value.startsWith("filename="))) {
                    fileName = value.split("=")[1].replace("\"", "");
                    break;
                }
            }
            BottomView.init(findViewById(R.id.bottomView))
                    .setTitle("Confirm?")
                    .setDescription("DorleDex wants to download a file \"" + fileName + "\"")
                    .setOnConfirmClick("CONFIRM", () -> {
                        downloadFile(url);
                    })
                    .show();
        } else {
            // Without storage permission, nothing is downloaded and only a toast is shown.
            Toast.makeText(this, "The app does not have the permission to write files.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The indeterminate notification goes up before the request; onSuccess and onFailure of this
     * activity remove it.
     */
    private void downloadFile(String url) {
        showDownloadNotification("Downloading file");
        NetworkCall.make()
                .setCallback(this)
                .setTag("1")
                .enque(Network.apis().downloadFileWithDynamicUrlSync(url))
                .execute();
    }

    /**
     * The manager is fetched lazily and kept. On O+, channel "0" is created once per activity
     * instance and named after the title given the first time. The notification opens
     * WebViewActivity with CLEAR_TOP and, on O+, SINGLE_TOP; FLAG_ONE_SHOT allows the
     * PendingIntent to fire only once.
     */
    public void showDownloadNotification(String title) {
        if (notifManager == null) {
            notifManager = (NotificationManager) MainApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(MainApplication.getAppContext(), WebViewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            if (mChannel == null) {
                mChannel = new NotificationChannel("0", title, importance);
                mChannel.enableVibration(true);
                notifManager.createNotificationChannel(mChannel);
            }
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MainApplication.getAppContext(), "0");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(MainApplication.getAppContext(), DOWNLOAD_NOTIFICATION_ID, intent, PendingIntent.FLAG_ONE_SHOT);
            mBuilder.setContentTitle(title)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setProgress(100, 100, true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(false)
                    .setLargeIcon(BitmapFactory.decodeResource(MainApplication.getAppContext().getResources(), R.drawable.ic_launcher))
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                    .setContentIntent(pendingIntent)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            Notification notif = mBuilder.build();
            notifManager.notify(0, notif);
        } else {
            Intent intent = new Intent(MainApplication.getAppContext(), WebViewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(MainApplication.getAppContext(), DOWNLOAD_NOTIFICATION_ID, intent, PendingIntent.FLAG_ONE_SHOT);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(MainApplication.getAppContext())
                            .setContentTitle(title)
                            .setProgress(100, 0, true)
                            .setAutoCancel(false)
                            .setColor(ContextCompat.getColor(MainApplication.getAppContext(), R.color.colorPrimary))
                            .setSound(defaultSoundUri)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentIntent(pendingIntent)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .setBigContentTitle(title));
            NotificationManager notificationManager =
                    (NotificationManager) MainApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(DOWNLOAD_NOTIFICATION_ID, notificationBuilder.build());
        }
    }

    /**
     * cancelAll clears both the id 0 and DOWNLOAD_NOTIFICATION_ID notifications, along with any
     * other notification this app has posted.
     */
    private void removeDownloadNotification() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /**
     * On the forgot-password page the button leads back to login; everywhere else it asks for
     * confirmation before logout.
     */
    @Override
    public void onClick(View v) {
        if(url.equalsIgnoreCase(Configurations.forgotPasswordUrl)){
            startActivity(new Intent(WebViewActivity.this, LoginActivity.class));
            finish();
        }else {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle("Logout !");
            dialogBuilder.setMessage("Are you sure you want to logout?");
            dialogBuilder.setCancelable(false)
                    .setPositiveButton("Yes", (dialog, id) -> {
                        dialog.dismiss();
                        logout();
                    })
                    .setNegativeButton("No", (dialog, id) -> dialog.cancel());
            AlertDialog alert = dialogBuilder.create();
            alert.show();
        }
    }

    /**
     * Both outcomes call loggedOut, so the local session is cleared even when the server call
     * fails.
     */
    private void logout() {
        Loading loader = Loading.make(this).setCancelable(false)
                .setMessage("Please wait...").show();
        NetworkCall.make()
                .autoLoadigCancel(loader)
                .setTag(1)
                .setCallback(new OnNetworkResponse() {
                    @Override
                    public void onSuccess(Call call, Response response, Object tag) {
                        loggedOut();
                    }

                    @Override
                    public void onFailure(Call call, BaseResponse response, Object tag) {
                        loggedOut();
                    }
                })
                .enque(Network.apis().logout("json")).execute();
    }

    private void loggedOut() {
        // Clearing the stored preferences also drops the rememberMe cookies that getCookies
        // replays.
        AppSession.clearSharedPref();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
        Notify.Toast("Logged Out Successfully.");
    }

    /**
     * Cookies must be set before loadUrl so the first request carries them; null entries in the
     * stored set are skipped.
     */
    public void getCookies() {
        // The stored cookies are the site's, so they are set for its base URL, whatever url is.
        for (String cookie : AppSession.getStringSet("rememberMe")) {
            if (cookie != null) {
                CookieManager.getInstance().setCookie(Configurations.getBaseUrl(), cookie);
            }
        }
        webView.loadUrl(url);
    }

    /**
     * The notification is removed first on every outcome. A null body leaves no panel at all,
     * while a write failure offers a retry against the same request URL.
     */
    @Override
    public void onSuccess(Call call, Response response, Object tag) {
        ResponseBody body = (ResponseBody) response.body();
        removeDownloadNotification();
        if (body != null) {
            File file = FilesIO.writeResponseBodyToDisk(this, body, getFileNameFromContentDisposition(response.headers().get("Content-Disposition")));
            if (file != null) {
                BottomView.init(findViewById(R.id.bottomView))
                        .setTitle("Download Completed.")
                        .setDescription("The requested file \"" + file.getName() + "\" is downloaded completely do you want to view?")
                        .setOnConfirmClick("OPEN", () -> {
                            openFile(file);
                        })
                        .show();
            } else {
                BottomView.init(findViewById(R.id.bottomView))
                        .setTitle("Download Failed.")
                        .setDescription("The requested file \"" + getFileNameFromContentDisposition(response.headers().get("Content-Disposition")) + "\" downloading is failed. Do you want to try again?")
                        .setOnConfirmClick("Retry", () -> {
                            downloadFile(call.request().url().toString());
                        })
                        .show();
            }
            Log.d("", "file download was a success? ");
        }
    }

    /**
     * The viewer type is looked up from the file extension; when no activity can take the chooser
     * intent, the system Downloads screen opens instead.
     */
    private void openFile(final File file) {
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String type = mime.getMimeTypeFromExtension(fileExt(file));
        intent.setDataAndType(Uri.fromFile(file), type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(Intent.createChooser(intent, "Open \"" + file.getName() + "\" using..."));
        } catch (ActivityNotFoundException ex) {
            startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS));
        }
    }

    /**
     * Takes the text after the last dot: "report.tar.gz" gives "gz", and a name with no dot, such
     * as "README", is returned whole because lastIndexOf gives -1.
     */
    private String fileExt(File file) {
        return file.getName().substring(file.getName().lastIndexOf(".") + 1);
    }

    /**
     * Example: `attachment; filename="../x/y.pdf"` gives `"../x/y.pdf"` after the split. Removing
     * quotes and keeping the text after the last slash or backslash leaves y.pdf, so the result is
     * timestamp + "_y.pdf". A null header or one without "filename=" throws, and the catch returns
     * "download_" + timestamp.
     */
    private String getFileNameFromContentDisposition(String header) {
        try {
            String name = header.split("filename=")[1].replace("\"", "");
            name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
            return DateTime.getTimeStampForKey() + "_" + name;
        } catch (Exception e) {
            return "download_" + DateTime.getTimeStampForKey();
        }
    }

    /**
     * Retries re-request the URL of the failed call, so the user does not need to trigger the
     * download from the page again.
     */
    @Override
    public void onFailure(Call call, BaseResponse response, Object tag) {
        removeDownloadNotification();
        BottomView.init(findViewById(R.id.bottomView))
                .setTitle("Download Failed.")
                .setDescription("The requested file downloading is failed. Do you want to try again?")
                .setOnConfirmClick("Retry", () -> {
                    downloadFile(call.request().url().toString());
                })
                .show();
    }

    /**
     * Dismisses the dialog, stops the current page load, and then steps back through history or
     * leaves the activity.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        webView.stopLoading();
        onBackPressed();
    }
}
