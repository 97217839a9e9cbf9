/*
 * Static helpers for Android screens: exception-cause checks, text styling, unit conversion
 * between pixels, dp and sp, reading files into strings, turning drawables into bitmaps, opening
 * the dialer, number formatting, a foreground check, URL extraction, MIME lookup and hiding the
 * keyboard. Each method stands alone and shares no state with the others, except that
 * getStringFromFile reads through convertStreamToString and getMimeType uses getExtention. The one
 * instance method, resizeMapIcons, reads no fields either.
 */
package com.dorledex.bookmarklet.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

public class Utils {

    /**************** THIS FUNCTION IS USED TO CHECK THE ANCESTORS OF THE EXCEPTION WITH THE TYPE ***************/
    public static boolean isCause(Class<? extends Throwable> expected, Throwable exc) {
        // Walks the cause chain recursively until a link matches or the chain ends; a null link
        // fails isInstance, which stops the recursion.
        return expected.isInstance(exc) || (exc != null && isCause(expected, exc.getCause()));
    }

    /**************** THIS FUNCTION WILL UNDERLINE THE TEXT IN TEXTVIEW ***************/
    public static void underlineText(TextView t) {
        // Copies the text as a plain string, so any spans already on the view are dropped before
        // the whole text is underlined.
        SpannableString spanString = new SpannableString(t.getText().toString());
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        t.setText(spanString);
    }

    /**************** THIS FUNCTION WILL MAKE TEXT BOLD ***************/
    public static SpannableStringBuilder makeSectionOfTextBold(String textToBolden, String key) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // An empty or whitespace-only key returns the text unstyled.
        if (key.length() > 0 && !key.trim().equals("")) {
            final String lowerText = textToBolden.toLowerCase(Locale.US);
            final String lowerKey = key.toLowerCase(Locale.US);
            // The match ignores case and only the first occurrence is bolded, e.g. "Hello World"
            // with key "world" gives start 6 and end 11, so the span covers "World".
            final int firstStart = lowerText.indexOf(lowerKey);
            final int firstEnd = firstStart + lowerKey.length();
            // A missing key makes indexOf return -1, and the firstStart check sends that case to
            // the unstyled branch.
            if (firstStart >= 0 && firstEnd >= 0) {
                builder.append(textToBolden);
                builder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), firstStart, firstEnd, 0);
                return builder;
            } else {
                return builder.append(textToBolden);
            }
        } else {
            return builder.append(textToBolden);
        }
    }

    /**************** THIS FUNCTION WILL RESIZE THE MAP ICONS ***************/
    public  Bitmap resizeMapIcons(String iconName, int width, int height, Activity context) {
        // Looks the drawable up by its name at runtime, and false below means nearest-neighbour
        // scaling with no filtering.
        Bitmap imageBitmap = BitmapFactory.decodeResource(context.getResources(),
                context.getResources().getIdentifier(iconName, "drawable", context.getPackageName()));
        return Bitmap.createScaledBitmap(imageBitmap, width, height, false);
    }

    /**************** CONVERT PIXELS TO DP AND VICE VERSA ***************/
    public static float convertPixelsToDp(float px) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // The factor is densityDpi / 160, so at 480 dpi 30 px becomes 10 dp; the result is rounded
        // but returned as a float. These helpers read the system display metrics, not a given
        // context's.
        return Math.round(px / (metrics.densityDpi / 160f));
    }

    public static float convertDpToPixel(float dp) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return Math.round(dp * (metrics.densityDpi / 160f));
    }

    public static float sp2px(float spValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().scaledDensity;
        // scaledDensity includes the user's font scale, and the result is not rounded.
        return spValue * scale;
    }

    public static int convertDpToPx(int DP) {
        float xdpi = Resources.getSystem().getDisplayMetrics().xdpi;
        // Uses the physical horizontal dpi rather than densityDpi, so the results can differ from
        // convertDpToPixel on the same device.
        return Math.round(DP * (xdpi / 160f));
    }

    public static int convertPxToDp(int PX) {
        float xdpi = Resources.getSystem().getDisplayMetrics().xdpi;
        return Math.round(PX / (xdpi / 160f));
    }

    /**************** CONVERT STREAM TO STRING ***************/
    public static String convertStreamToString(java.io.InputStream is) throws Exception {
        // Decodes with the platform default charset.
        java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            // Every line, the last included, gets "\n", so "\r\n" endings become "\n" and an empty
            // stream gives "".
            sb.append(line).append("\n");
        }
        // Closing the reader also closes the stream the caller passed in.
        reader.close();
        return sb.toString();
    }

    /**************** GET STRING FROM THE FILE ***************/
    public static String getStringFromFile(String filePath) throws Exception {
        // Make sure you close all streams: convertStreamToString closes fin once it has read it,
        // and the try closes it when reading fails.
        try (FileInputStream fin = new FileInputStream(filePath)) {
            return convertStreamToString(fin);
        }
    }

    /**************** TO PRINT STACKTRACE **************/
    public static void printStackTrace(Throwable exception) {
        exception.printStackTrace();
    }

    /**************** TO CONVERT THE VECTOR DRAWABLE TO BITMAP ***************/
    public static Bitmap convertVectorToBitmap(Context context, int vectorDrawable) {
        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), vectorDrawable, null);
        // The bitmap takes the drawable's intrinsic size, which must be positive for createBitmap
        // to succeed.
        Bitmap bm = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bm;
    }

    /**************** OPEN DIALER ***************/
    public static void openDialer(String mobile,Activity activity){
        try {
            // ACTION_DIAL only fills in the number in a dialer; it does not place the call. With
            // no app to handle it, the exception is swallowed and nothing happens.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:"+mobile));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**************** ROUND OFF DOUBLE TO 2 DECIMAL PLACES ***************/
    public static String round2DecimalPlaces(String d){
        // The default pattern follows the default locale and groups thousands, so "1234.5" gives
        // "1,234.50" in an English locale; text that is not a number throws NumberFormatException.
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMinimumFractionDigits(2);
        decimalFormat.setMaximumFractionDigits(2);
        return decimalFormat.format(Double.parseDouble(d));

    }

    /**************** ROUND OFF DOUBLE TO Whole number ***************/
    public static String roundDecimalPlaces(String d){
        // Uses DecimalFormat's default HALF_EVEN rounding, so "2.5" gives "2" and "3.5" gives "4".
        DecimalFormat decimalFormat = new DecimalFormat("#");
        return decimalFormat.format(Double.parseDouble(d));
    }



    /**************** DECODE A DOWNSAMPLED BITMAP FOR A BLURRED BACKGROUND ***************/
    public static Bitmap getBlurredImage(Activity activity, int resourceid) {
        BitmapFactory.Options options=new BitmapFactory.Options();
        // Decodes every fourth pixel in each direction, so the image has about a sixteenth of the
        // pixels, which makes it cheap and soft enough to use as a blurred backdrop.
        options.inSampleSize=4;
        return BitmapFactory.decodeResource(activity.getResources(), resourceid,options);
    }

    /**************** CHECK APPLICATION IS BACKGROUND OR FOREGROUND ***************/
    public static boolean isAppInBackground(Context context) {
        // Stays true unless a foreground match is found below.
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Check if our app is the current application
            for (ActivityManager.RunningAppProcessInfo appProcess : am.getRunningAppProcesses()) {
                // Any foreground process whose package list holds this package counts as the app
                // being in the foreground.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : appProcess.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        } else {
            // On older versions, only the top activity of the most recent task is compared.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equals(context.getPackageName()))
                isInBackground = false;
        }
        return isInBackground;
    }

    /**************** GET DRAWABLE RESOURCE ***************/
    public static Drawable getDrawableFromResource(Context context, @DrawableRes int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return AppCompatResources.getDrawable(context, resId);
        } else {
            // Below Lollipop, only vector XML can be loaded on this path.
            return VectorDrawableCompat.create(context.getResources(), resId, null);
        }
    }
    /**************** THIS FUNCTION WILL EXTRACT THE URL FROM GIVEN STRING AND RETURNS ARRAY OF THE URL ***************/
    public static List<String> getUrlFromString(String data){
        List<String> urls = new ArrayList<>();
        Matcher m = Patterns.WEB_URL.matcher(data);
        // Matches are returned in the order they appear, duplicates included, and each one is
        // logged.
        while (m.find()) {
            String urlStr = m.group();
            Log.d("ForgotURL", "URL extracted: " + urlStr);
            urls.add(urlStr);
        }
        return urls;
    }
    /**************** TO DELETE THE FILE FROM THE DEVICE ***************/
    public static boolean deleteFile(String path){
        // Returns false when the file is missing or cannot be removed.
        return new File(path).delete();
    }
    /**************** GET MIME TYPE ***************/
    public static String getMimeType(File file){
        String type;
        // The lookup takes lower-case extensions, so "IMG.JPG" is found too. An unknown or empty
        // extension gives "" rather than null.
        type = getExtention(file.getName()).toLowerCase(Locale.US);
        if (MimeTypeMap.getSingleton().hasExtension(type)) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type);
        }else{
            type = "";
        }
        return type;
    }
    private static String getExtention(String path){
        char []chars = path.toCharArray();
        // Scans backwards for the last dot, so "archive.tar.gz" gives "gz". Index 0 is never
        // checked, so ".nomedia" has no extension, and "file." gives "".
        for(int i=chars.length-1;i>0;i--)
        {
            if (chars[i]=='.'){
                return path.substring(i+1,path.length());
            }
        }
        return "";
    }

    /**************** HIDE SOFT KEYBOARD ***************/
    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            View currentFocusedView = activity.getCurrentFocus();
            // With no focused view this throws, and the catch turns it into a silent no-op.
            imm.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
        } catch (Exception e) {
        }
    }


}
