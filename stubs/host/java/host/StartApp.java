package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import appsite.AppsSite;
import com.dropbox.core.v2.DbxClientV2;
import com.garlevan.videomaker.R;
import com.garlevan.videomaker.ui.activity.WelcomeActivity;
import com.garlevan.videomaker.util.Constants;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import keysserver.KeysServer;
import mediastore.MediaStoreProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import packstore.PackStore;

/**
 * The start command (see README): starts the app the way Android would, with Robolectric as its
 * host. It starts the stand-in servers on this machine and points the app's settings at them,
 * installs the media store stand-in, resolves the manifest's launcher activity, creates the real
 * Application, launches the launcher, and launches each activity (and runs each service) the app
 * starts in turn, letting the main looper settle. Then it prints which activity is showing and
 * writes target/start.png. With -Dstart.walk=true it presses Accept on the welcome screen and takes
 * the consent sheet's first choice, so a fresh start goes on through the pack installer to the home
 * screen.
 * It is not a test: the default test run leaves it out (run it with -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        PackStore packStore = new PackStore(new File("stubs/host/packs"), 0);
        AppsSite appsSite = new AppsSite(0);
        KeysServer keys = new KeysServer(0);
        DbxClientV2.storeUrl = packStore.url();
        Constants.INSTANCE.setOUR_WEBSITE(appsSite.url());
        Constants.INSTANCE.setPRIVACY_POLICY_URL(appsSite.url() + "images2video/privacy?hl=en");
        Constants.INSTANCE.setGITHUB_KEYS_URL(keys.url());
        MediaStoreProvider.install();

        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
        Intent intent = launch.setClassName(app, launchers.get(0).activityInfo.name);

        Activity showing = null;
        while (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
            System.out.println("started " + type.getSimpleName());
            if (showing != null && showing.isFinishing()) {
                System.out.println("finished " + showing.getClass().getSimpleName());
            }
            showing = activity;
            intent = settle(activity);
            if (intent == null && Boolean.getBoolean("start.walk") && activity instanceof WelcomeActivity) {
                activity.findViewById(R.id.btnAccept).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                ShadowDialog.getLatestDialog().findViewById(R.id.eu_consent_personalized_agree).performClick();
                intent = settle(activity);
            }
        }
        System.out.println("showing " + showing.getClass().getName());
        View root = showing.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window written to target/start.png");
        packStore.stop();
        appsSite.stop();
        keys.stop();
    }

    /** Runs the main looper, with its delayed tasks, and the started services until the activity starts another one or 10 s pass. */
    private static Intent settle(Activity activity) throws Exception {
        for (int i = 0; i < 100; i++) {
            Intent service = shadowOf(activity.getApplication()).getNextStartedService();
            if (service != null) {
                Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(type, service).create().startCommand(0, 1);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Intent next = shadowOf(activity.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }
}
