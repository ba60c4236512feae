/*
 * Screen that logs its opening to the app's analytics tracker and then shows the info layout with
 * two tappable images. The back image dims itself and returns to the previous screen. The logo
 * image logs a second event and opens a web page in whichever app handles ACTION_VIEW for that
 * address.
 */
package ru.cynetro.bridge.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ru.cynetro.bridge.MyApp;
import ru.cynetro.bridge.R;

public class InfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tracker is held in a final local so the logo click listener below can send its own
        // event with it.
        final Tracker tracker = ((MyApp) getApplication()).getTracker();
        tracker.setScreenName("InfoActicity");
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("UX")
                .setAction("openInfoActicity")
                .build());
        setContentView(R.layout.activity_info);

        ImageView imageViewBackButton = (ImageView) findViewById(R.id.imageViewInfoActivityBackButton);
        imageViewBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lowered alpha is the only press feedback before the screen closes.
                v.setAlpha(0.6f);
                onBackPressed();
            }
        });

        ImageView imageViewHnHLogo = (ImageView) findViewById(R.id.imageViewInfoActivityHnHLogo);
        imageViewHnHLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("UX")
                        .setAction("open site")
                        .build());
                Uri address = Uri.parse("http://studio.example/");
                // An implicit ACTION_VIEW intent lets the system pick the browser.
                Intent openlink = new Intent(Intent.ACTION_VIEW, address);
                startActivity(openlink);
            }
        });
    }
}
