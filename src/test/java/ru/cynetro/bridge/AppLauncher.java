/*
 * Runs the app against a local API server inside one Robolectric test and reports what it shows.
 * The server listens on the port of the address the app itself will call, so no property needs
 * setting. The first run fills the database and the map. The list button then switches screens.
 * Each screen is printed row by row and saved as a PNG.
 */
package ru.cynetro.bridge;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Paths;

import bridgesapi.BridgesServer;
import ru.cynetro.bridge.db.DbHelper;
import ru.cynetro.bridge.io.RestClient;
import ru.cynetro.bridge.ui.MainActivity;

/**
 * Not a test: the README's start command. Starts the stand-in server at the app's default
 * address, runs MainActivity's first start (the map, which downloads the bridges), then taps the
 * list button; prints each screen and saves screenshots to target/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // The port of the API address, e.g. 8000 for the default address.
        int port = URI.create(System.getProperty(RestClient.API_URL_PROPERTY, RestClient.DEFAULT_API_URL)).getPort();
        HttpServer server = BridgesServer.start(port, Paths.get(BridgesServer.DEFAULT_DATA_FILE));
        try {
            MainActivity activity = AppTestSupport.firstRun().get();
            DbHelper dbHelper = new DbHelper(activity);
            // Each child of the map view is one marker.
            ViewGroup map = (ViewGroup) activity.findViewById(R.id.mapViewFragmentMap);
            System.out.println("== Map: " + map.getChildCount() + " markers");
            for (int i = 0; i < map.getChildCount(); i++) {
                View marker = map.getChildAt(i);
                // A marker's content description holds its bridge id, which is used to look up the
                // name in the database.
                int id = Integer.parseInt(marker.getContentDescription().toString());
                System.out.println(dbHelper.getBridgeById(id).getName() + " | " + iconName(marker));
            }
            dbHelper.close();
            screenshot(activity, "target/screen-map.png");

            activity.findViewById(R.id.imageViewMainFabList).performClick();
            // Runs the fragment transaction and layout before the list is read.
            shadowOf(Looper.getMainLooper()).idle();
            // Only rows laid out on the 640dp-high screen are children, so this may count fewer
            // than all bridges.
            RecyclerView list = (RecyclerView) activity.findViewById(R.id.my_recycler_view);
            System.out.println("== List: " + list.getChildCount() + " rows");
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                System.out.println(((TextView) row.findViewById(R.id.textViewItemName)).getText()
                        + " | " + ((TextView) row.findViewById(R.id.textViewItemTime)).getText()
                        + "| " + iconName(row.findViewById(R.id.imageViewItemStatus))
                        + " | " + iconName(row.findViewById(R.id.imageViewItemFavorites)));
            }
            screenshot(activity, "target/screen.png");
        } finally {
            // Stops the server with no delay, even when a step fails.
            server.stop(0);
        }
    }

    private static String iconName(View view) {
        // Turns the drawable's resource id into its entry name, e.g. green_bell.
        return view.getResources().getResourceEntryName(AppTestSupport.iconOf(view));
    }

    private static void screenshot(MainActivity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which comes from the screen qualifier.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
