package scratch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.SplashActivity;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.model.Customer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.digitallocker.DigitalLockerServer;

@RunWith(RobolectricTestRunner.class)
public class ScratchLaunchTest {
    @Test
    public void launchAll() throws Exception {
        DigitalLockerApplication app = (DigitalLockerApplication) RuntimeEnvironment.getApplication();
        Uri url = Uri.parse(app.getString(R.string.rest_server_url));
        DigitalLockerServer server = new DigitalLockerServer(url.getPort(), url.getPath());
        server.addAccount("user@example.com", "secret");
        server.start();
        boolean signedIn = Boolean.getBoolean("scratch.signedin");
        SplashActivity.setSplashHasBeenShown();
        if (signedIn) {
            Customer c = new Customer(); c.setUserId("user@example.com"); app.setCustomer(c);
            app.setUserID("user@example.com");
        }
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")));
        Matcher m = Pattern.compile("<activity\\s+android:name=\"([^\"]+)\"").matcher(manifest);
        String only = System.getProperty("scratch.only");
        while (m.find()) {
            String name = "com.att.android.digitallocker" + m.group(1);
            if (only != null && !name.endsWith(only)) continue;
            if (signedIn) { Customer cu = new Customer(); cu.setUserId("user@example.com"); app.setCustomer(cu); SplashActivity.setSplashHasBeenShown(); }
            try {
                Class<? extends Activity> c = Class.forName(name).asSubclass(Activity.class);
                android.content.Intent in = new android.content.Intent(app, c);
                String ex = System.getProperty("scratch.extras." + c.getSimpleName());
                if (ex != null) for (String kv : ex.split(",")) { String[] p = kv.split("=", 2);
                    if (p[1].matches("-?\\d+")) in.putExtra(p[0], Integer.parseInt(p[1])); else if (p[1].equals("true")||p[1].equals("false")) in.putExtra(p[0], Boolean.parseBoolean(p[1])); else in.putExtra(p[0], p[1].equals("EMPTY") ? "" : p[1]); }
                Robolectric.buildActivity(c, in).setup();
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("SCRATCH OK " + name);
            } catch (Throwable t) {
                Throwable r = t; while (r.getCause() != null && r.getCause() != r) r = r.getCause();
                StackTraceElement where = null;
                for (StackTraceElement e : r.getStackTrace()) if (e.getClassName().startsWith("com.att")) { where = e; break; }
                System.out.println("SCRATCH FAIL " + name + " :: " + r + " @ " + where);
            }
        }
        server.stop();
    }
}
