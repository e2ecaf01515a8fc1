package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.egret.runtime.launcherInterface.NativePlayer;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The host: launches the manifest's launcher activity under Robolectric on a device with OpenGL ES 2.0, hands each
 * line of standard input to the app as the game's message on sendToNative, prints the app's log (with what the app
 * sends to the game), and at the end of the input closes the activity as Android does when the user leaves.
 * A line that starts with '#' is an event of the device instead: #home (the user leaves and comes back), #rotate,
 * #intent (a new intent), #result (an activity result), #permissions (a permission granted).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public static void main(String[] args) {
        // Runs this class through JUnit, so run() gets the Robolectric environment from a plain
        // main. The exit code is 1 if anything fails.
        Result result = new JUnitCore().run(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** A device that reports OpenGL ES 2.0, as the game needs. */
    public static void setGlEsVersion(Context context, int version) {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = version;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    /** Starts the manifest's launcher activity as Android does. */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher activity must be on the classpath. A class that is not an Activity throws
        // ClassCastException.
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives create, start, resume and making the activity visible.
        return Robolectric.buildActivity(activity, intent).setup();
    }

    /** The game's message on sendToNative. */
    public static void sendToNative(String message) {
        NativePlayer player = NativePlayer.running();
        // There is no player when the game did not start, for example without OpenGL ES 2.0. The
        // message is then dropped.
        if (player != null) {
            player.callFromGame("sendToNative", message);
        }
        // Runs the work posted to the main thread, so the app's replies are logged before this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An event of the device, as Android delivers it; false for a line that names none. */
    static boolean deviceEvent(ActivityController<? extends Activity> controller, String line) {
        Activity activity = controller.get();
        if (line.equals("#home")) {
            controller.pause().saveInstanceState(new Bundle()).stop().restart().resume();
        } else if (line.equals("#rotate")) {
            Configuration config = new Configuration(activity.getResources().getConfiguration());
            // Any orientation but landscape becomes landscape.
            config.orientation = config.orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
            controller.configurationChange(config);
        } else if (line.equals("#intent")) {
            controller.newIntent(new Intent(Intent.ACTION_MAIN));
        } else if (line.equals("#result")) {
            shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, new Intent());
        } else if (line.equals("#permissions")) {
            activity.onRequestPermissionsResult(1, new String[] {android.Manifest.permission.READ_PHONE_STATE},
                    new int[] {PackageManager.PERMISSION_GRANTED});
        } else {
            // An unknown '#' line is sent to the game as a message.
            return false;
        }
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    @Test
    public void run() throws Exception {
        // Prints the app's log, including what it sends to the game, as it happens.
        ShadowLog.stream = System.out;
        setGlEsVersion(RuntimeEnvironment.getApplication(), 0x20000);
        ActivityController<? extends Activity> controller = launch();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            System.out.println("> " + line);
            if (!line.startsWith("#") || !deviceEvent(controller, line)) {
                sendToNative(line);
            }
        }
        // End of input closes the activity as a user leaving it.
        controller.pause().stop().destroy();
    }
}
