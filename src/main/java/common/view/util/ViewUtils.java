package common.view.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

/**
 * View, toast and language helpers.
 */
public class ViewUtils {

    /** The DisplayMetrics fields of the Resources classes, found once by BaseActivity. */
    public static List<Field> metricsFields;

    /** Makes the view focusable (or not) and, when asked, gives it the focus. */
    public static void setFocusState(View view, boolean focusable, boolean requestFocus) {
        if (view == null) {
            return;
        }
        view.setFocusable(focusable);
        // Also focusable in touch mode, so requestFocus works on touch screens too.
        view.setFocusableInTouchMode(focusable);
        if (requestFocus) {
            view.requestFocus();
        }
    }

    @SuppressWarnings("deprecation")
    public static void showToast(Activity activity, String text, int gravity, int xOffset, int yOffset, int textSize) {
        if (activity == null) {
            return;
        }
        Toast toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
        toast.setGravity(gravity, xOffset, yOffset);
        // getView() can be null on newer Android releases; the toast then keeps its default text
        // size.
        View view = toast.getView();
        TextView textView = view == null ? null : view.findViewById(android.R.id.message);
        if (textView != null) {
            // textSize is in pixels, not sp.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        toast.show();
    }

    public static Locale getLocale(Context context) {
        // getLocales() needs API 24. The first locale is the user's top choice.
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    /** True when the app shows the catalogue's own language, Chinese. */
    public static boolean isSourceLanguage(Context context) {
        // Compares the language only, so zh-CN and zh-TW both count.
        return Locale.CHINESE.getLanguage().equals(getLocale(context).getLanguage());
    }

    /** Seconds as "hh:mm:ss". */
    public static String formatTime(int seconds) {
        // 3725 gives "01:02:05". Hours do not wrap, so 360000 gives "100:00:00". Locale.US keeps
        // ASCII digits.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** A context whose resources use the given language tag; the base itself when none is set. */
    public static Context wrapLanguage(Context base, String language) {
        if (TextUtils.isEmpty(language)) {
            return base;
        }
        Configuration config = new Configuration(base.getResources().getConfiguration());
        // A tag like "en" or "zh-TW". The caller must use the returned context, since base is left
        // unchanged.
        config.setLocale(Locale.forLanguageTag(language));
        return base.createConfigurationContext(config);
    }
}
