package net.belvano.s0;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.bumptech.glide.request.target.ViewTarget;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import net.belvano.stub.ServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: does the host's part that Android does around the app (the manifest's
 * Firebase init provider, a fresh process per test) and runs the server stand-in on the port that
 * the app's site_url setting names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** A self-signed certificate ("CN=App Test"): an installed app always has a signer. */
    private static final String SIGNER = "MIIBezCCASGgAwIBAgIUbYMYKxqROLOMw/m1jVzf9CQ7kDMwCgYIKoZIzj0EAwIwEzERMA8GA1UEAwwIQXBwIFRl"
            + "c3QwHhcNMjYxMjE4MTMyMjA0WhcNMzYxMjE1MTMyMjA0WjATMREwDwYDVQQDDAhBcHAgVGVzdDBZMBMGByqGSM49"
            + "AgEGCCqGSM49AwEHA0IABEvsLqs/3BRuZEsPerNFp1tLV6KnKz45fm7LPhDsSryCx9qX973LanIFjbdNgEAotfPS"
            + "6qE5tfbY+zq6q83dnDGjUzBRMB0GA1UdDgQWBBRT4X21yRbLzXzpIg/WfRFIjaXUVTAfBgNVHSMEGDAWgBRT4X21"
            + "yRbLzXzpIg/WfRFIjaXUVTAPBgNVHRMBAf8EBTADAQH/MAoGCCqGSM49BAMCA0gAMEUCIQD8c9HfPWKzlidfzZwq"
            + "n3E8rKfDtWnj5Tu6sueQoRaTRAIgRwq2PK/RUEnHnlv9q+3G39SOGrMVrFC6NGvZaqCrFAs=";

    protected ServerStub server;
    protected Application app;

    @Before
    public void startHost() throws Exception {
        server = ServerStub.start(new File("stubs/server/server.json"));
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(Base64.decode(SIGNER, Base64.DEFAULT))};
    }

    @After
    public void stopHost() throws Exception {
        server.stop();
        FirebaseApp.clearInstancesForTest();
        // A new process would start with Glide's tag id unset; MyApplication sets it again.
        Field used = ViewTarget.class.getDeclaredField("isTagUsedAtLeastOnce");
        used.setAccessible(true);
        used.setBoolean(null, false);
        // ... and with no FileProvider roots cached: they point into this test's data directories.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Runs the main looper until the condition holds: the server's answers arrive on OkHttp's
     * threads and are posted to the main thread, as on a device. It must still hold once the main
     * thread has run what is posted to it, since an answer handled there may start another call.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            if (condition.getAsBoolean()) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.getAsBoolean()) return;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in time");
    }
}
