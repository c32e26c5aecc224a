package br.com.belvizo.patatipatata;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import br.com.belvizo.balboa.models.managers.ZUConfigManager;
import br.com.belvizo.stubs.VideoServer;

import com.android.vending.PlayBillingStandIn;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import org.robolectric.RuntimeEnvironment;

/**
 * The host's part, for the tests and the Launcher: the Play Store's billing service bound to the
 * billing intent, and the video server at the address that the settings asset gives.
 */
public final class Host {

    private Host() {
    }

    public static PlayBillingStandIn bindBilling() {
        PlayBillingStandIn billing = new PlayBillingStandIn(RuntimeEnvironment.getApplication());
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), billing);
        return billing;
    }

    public static VideoServer startVideoServer() throws IOException {
        // Port taken from the configured download URL, so the app downloads from this server. The
        // folder path is relative to the working directory.
        VideoServer server = new VideoServer(URI.create(ZUConfigManager.getInstance().getDownloadUrl()).getPort(), new File("stubs/videos"));
        server.start();
        return server;
    }
}
