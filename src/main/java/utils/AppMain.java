package utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

/**
 * The application: holds the app context for code that has none of its own.
 */
public class AppMain extends Application {

    public static AppMain app;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, ctx() returns null and res() throws.
        app = this;
    }

    public static Context ctx() {
        return app;
    }

    public static Resources res() {
        return app.getResources();
    }
}
