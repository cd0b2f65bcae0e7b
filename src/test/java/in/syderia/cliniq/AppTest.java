package in.syderia.cliniq;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import org.robolectric.RuntimeEnvironment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.sun.net.httpserver.HttpServer;

import in.syderia.cliniq.Class.HttpSearch;
import in.syderia.cliniq.Class.User;

import api.ApiServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs each test against a fresh API server stand-in on this machine, with the app's server
 * setting pointing at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final String EMAIL = "doctor@example.com";

    ApiServer server;
    String serverAddress;
    final List<HttpServer> otherServers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(Paths.get("stubs/api/data.json"));
        serverAddress = server.start();
        System.setProperty("cliniq.server", serverAddress);
    }

    @After
    public void stopServer() {
        System.clearProperty("cliniq.server");
        server.stop();
        otherServers.forEach(other -> other.stop(0));
    }

    /** Points the app's server setting at this address. */
    static void useServer(String address) {
        System.setProperty("cliniq.server", address);
    }

    /** The address of a server on this machine that answers every request with this body. */
    String serverAnswering(String body) throws IOException {
        HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        other.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        other.start();
        otherServers.add(other);
        return "http://127.0.0.1:" + other.getAddress().getPort();
    }

    /** The address of a server that answers every request with this error message. */
    String serverFailingWith(String message) throws IOException {
        return serverAnswering("[{\"ErrorMessage\":[\"" + message + "\"],\"Data\":{}}]");
    }

    /** An address on this machine where nothing listens, so that requests to it fail to connect. */
    static String noServer() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    /**
     * Waits until the requests started so far are done in the background, without running the
     * main looper: their results are posted to it but not handled yet.
     */
    static void awaitBackgroundWork() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Accepts the terms and stores a signed-in user the way LoginActivity does, registered on the server. */
    void signIn(String email) throws Exception {
        storeUser(email);
        call("user.php", "Email", email, "Action", "CreateUser");
    }

    /** Accepts the terms and stores a user as signed in, without registering it on the server. */
    static void storeUser(String email) {
        context().getSharedPreferences("IsTermsAccepted", Context.MODE_PRIVATE).edit().putBoolean("IsTermsAccepted", true).commit();
        User user = new User();
        user.UserId = 3;
        user.Email = email;
        user.DisplayName = "Dr. Test";
        context().getSharedPreferences("UserDetail", Context.MODE_PRIVATE).edit().putString("UserDetail", new Gson().toJson(user)).commit();
    }

    /** Sends a request to the server the way the app does, with name and value pairs. */
    static void call(String page, String... params) throws Exception {
        HttpSearch request = new HttpSearch("http://api.example/app/API/1.7.4/" + page);
        for (int i = 0; i < params.length; i += 2) {
            request.AddParam(params[i], params[i + 1]);
        }
        request.ExecuteGetRequest();
    }

    /** Signs in and opens HomeActivity. */
    HomeActivity home() throws Exception {
        signIn(EMAIL);
        return start(HomeActivity.class, new Intent());
    }

    /** Runs the main looper, letting background requests finish, until the condition holds. */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Title and content of the dialog shown last, or "" when none is showing. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof MaterialDialog) || !dialog.isShowing()) {
            return "";
        }
        MaterialDialog materialDialog = (MaterialDialog) dialog;
        return materialDialog.getTitleView().getText() + ": "
                + (materialDialog.getContentView() == null ? "" : materialDialog.getContentView().getText());
    }

    /** Waits for a dialog whose title and content contain the text, and returns the dialog. */
    static MaterialDialog waitForDialog(String text) {
        waitUntil(() -> dialogText().contains(text));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Starts the activity the way Android would for the given intent. */
    static <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Starts the next activity the given one started, which must be of that class. */
    static <T extends Activity> T follow(Activity from, Class<T> activity) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(activity.getName())) {
            fail("Expected " + activity.getSimpleName() + " to start, got " + next);
        }
        return start(activity, next);
    }

    /** The showing fragment of this class anywhere in the activity, or null. */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded() && fragment.getView() != null) {
                return type.cast(fragment);
            }
            T child = fragment.isAdded() ? find(fragment.getChildFragmentManager(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** Waits for the fragment of this class to show and returns it. */
    static <T extends Fragment> T waitForFragment(FragmentActivity activity, Class<T> type) {
        waitUntil(() -> fragment(activity, type) != null);
        return fragment(activity, type);
    }

    HomeActivity home;
    View prescribe;

    /** Opens the Remedy Selection tab and picks a method. */
    View openRemedySelection(int method) throws Exception {
        home = home();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(1);
        waitForFragment(home, PrescribeMethodSelectionActivity.class).getView().findViewById(method).performClick();
        prescribe = waitForFragment(home, PrescribeActivity.class).getView();
        return prescribe;
    }

    ListView symptoms() {
        return prescribe.findViewById(R.id.lstvSymptom);
    }

    int symptomCount() {
        return symptoms().getAdapter() == null ? 0 : symptoms().getAdapter().getCount();
    }

    void add(String symptom) {
        ((EditText) prescribe.findViewById(R.id.etxtSymptom)).setText(symptom);
        prescribe.findViewById(R.id.btnAdd).performClick();
    }

    void addAll(String... list) {
        for (String symptom : list) {
            int before = symptomCount();
            add(symptom);
            waitUntil(() -> symptomCount() == before + 1);
        }
    }

    /** Goes on to the results and waits for them. */
    PrescribeResultActivity results(int medicines) {
        prescribe.findViewById(R.id.btnNext).performClick();
        PrescribeResultActivity results = waitForFragment(home, PrescribeResultActivity.class);
        waitUntil(() -> groups(results) == medicines);
        return results;
    }

    static int groups(PrescribeResultActivity results) {
        ExpandableListView list = results.getView().findViewById(R.id.lstvPrescribe);
        return list.getExpandableListAdapter() == null ? 0 : list.getExpandableListAdapter().getGroupCount();
    }

    /** Picks the spinner's entry at this index the way a tap in its drop-down does. */
    static void choose(MaterialSpinner spinner, int index) {
        int row = index > spinner.getSelectedIndex() ? index - 1 : index;
        spinner.getListView().performItemClick(null, row, row);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
