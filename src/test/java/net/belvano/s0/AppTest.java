package net.belvano.s0;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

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
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: does the host's part that Android does around the app (the manifest's
 * Firebase init provider, a fresh process per test) and runs the server stand-in on the port that
 * the app's site_url setting names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ServerStub server;
    protected Application app;

    @Before
    public void startHost() throws Exception {
        server = ServerStub.start(new File("stubs/server/server.json"));
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopHost() throws Exception {
        server.stop();
        FirebaseApp.clearInstancesForTest();
        // A new process would start with Glide's tag id unset; MyApplication sets it again.
        Field used = ViewTarget.class.getDeclaredField("isTagUsedAtLeastOnce");
        used.setAccessible(true);
        used.setBoolean(null, false);
    }

    /**
     * Runs the main looper until the condition holds: the server's answers arrive on OkHttp's
     * threads and are posted to the main thread, as on a device.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) throw new AssertionError("condition not met in time");
    }
}
