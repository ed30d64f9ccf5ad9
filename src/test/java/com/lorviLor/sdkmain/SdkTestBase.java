/*
 * Each test gets the same fixture: the static state of TencentSDK and YSDKApi is reset, an HTTP
 * server on loopback is started, and then AppActivity is built and taken through setup. The server
 * keeps every posted body as JSON under its path in posted. It answers with the text a test put
 * under that path in answers, or with status 500 when there is none. Tests pass url(path) so the
 * SDK calls this server, start work through request or login, and wait with waitFor. Waiting is
 * needed because the server answers on its own thread while the callbacks run on the main looper.
 */
package com.lorviLor.sdkmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.brivelor.ysdk.R;
import com.brivelor.ysdk.TencentSDK;
import com.lorviLor.sdk.SDKManager;
import com.lorviLor.sdk.SDKRequestListener;
import com.lorviLor.sdk.bean.SDKBean;
import com.lorviLor.sdk.bean.SDKRequestBean;
import com.sun.net.httpserver.HttpServer;
import com.tencent.ysdk.api.YSDKApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Starts AppActivity as the game does, with the game's web server played by an HTTP server on
 * loopback: answers by path, every posted body kept.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Placed under /login by signInQq, which then waits for a success, so the SDK reports this
     * body as a successful login.
     */
    protected static final String OK = "{\"code\":1,\"account\":\"acc7\",\"pwd\":\"pw7\",\"isReg\":true}";
    /**
     * Concurrent because the server thread reads answers while the test thread writes them.
     */
    protected final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * The server thread appends to these lists while the test thread reads them, hence
     * copy-on-write lists inside a concurrent map.
     */
    protected final Map<String, List<JSONObject>> posted = new ConcurrentHashMap<>();
    protected final Result result = new Result();
    protected HttpServer server;
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;
    protected TencentSDK sdk;

    /** What the game's request listener got. */
    public static class Result implements SDKRequestListener {
        /**
         * Volatile because it is written on whatever thread the SDK calls back on and read in the
         * waitFor loop; null means no answer has arrived yet.
         */
        public volatile String outcome = null;
        public volatile int code;
        public volatile SDKRequestBean bean;

        public void onSuccess() {
            outcome = "success";
        }

        public void onSuccess(SDKRequestBean bean) {
            this.bean = bean;
            outcome = "success";
        }

        public void onFailed(int code) {
            this.code = code;
            outcome = "failed";
        }

        public void onCancel(int code) {
            this.code = code;
            outcome = "cancel";
        }
    }

    @Before
    public void startGame() throws Exception {
        // Static fields outlive a single test, so each one is set back to the same starting
        // values.
        TencentSDK.relationRet = null;
        TencentSDK.isShowLoginView = false;
        TencentSDK.setSandbox(false);
        YSDKApi.calls.clear();
        YSDKApi.setPayState(1);
        // Port 0 lets the system pick a free port, which url() reads back; a backlog of 0 uses the
        // system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            try {
                // A body that is not JSON, an empty one included, makes the handler throw before
                // any answer is sent.
                posted.computeIfAbsent(path, p -> new CopyOnWriteArrayList<>()).add(new JSONObject(body));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            String answer = answers.get(path);
            byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
            // A length of -1 means no body is sent, so a missing answer or an empty string gives
            // no body; a missing path, for example, gets status 500 with no body.
            exchange.sendResponseHeaders(answer == null ? 500 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Built after the resets, so the activity's lifecycle calls are recorded into the cleared
        // YSDKApi.calls.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        sdk = (TencentSDK) SDKManager.getInstance().getSdk();
    }

    @After
    public void stopServer() {
        // A delay of 0 closes the server at once without waiting for open exchanges.
        server.stop(0);
    }

    protected String url(String path) {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + path;
    }

    protected int count(String path) {
        // Gives 0 for a path that never received a body.
        return posted.getOrDefault(path, List.of()).size();
    }

    protected JSONObject last(String path) {
        // Throws if the path never received a body, so callers should check count first.
        List<JSONObject> bodies = posted.get(path);
        return bodies.get(bodies.size() - 1);
    }

    protected void request(int key, SDKBean bean) {
        // Every request reports to the one shared Result, so a later outcome overwrites an earlier
        // one.
        SDKManager.getInstance().exeSDKFun(key, bean, result);
    }

    protected SDKBean loginBean(String loginUrl) {
        SDKBean bean = new SDKBean();
        HashMap<String, String> param = new HashMap<>();
        param.put("loginUrlPath", loginUrl);
        bean.setParam(param);
        return bean;
    }

    /** The login request up to the chooser, then a choice of QQ or WeChat. */
    protected void login(int button, SDKBean bean) {
        // Key 5 is the request that must open the chooser dialog checked next.
        request(5, bean);
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        chooser.findViewById(button).performClick();
        // The click must close the chooser, otherwise the test fails here.
        assertFalse(chooser.isShowing());
    }

    /** A QQ login that the game's web server accepts, its result forgotten. */
    protected void signInQq() throws InterruptedException {
        answers.put("/login", OK);
        login(R.id.btn_qq, loginBean(url("/login")));
        waitFor(() -> "success".equals(result.outcome));
        // Cleared so that a later waitFor on outcome cannot be satisfied by this login's success.
        result.outcome = null;
    }

    /** Runs the action, which must end in System.exit: the exit is stopped. */
    protected void expectExit(Runnable action) {
        // The empty checkPermission allows everything else, so only System.exit is turned into an
        // exception.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            fail("no System.exit");
        } catch (SecurityException expected) {
            // Only exit status 0 passes; any other status fails the assertion.
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Removed in finally, so later code runs without the manager even when the action
            // fails.
            System.setSecurityManager(null);
        }
    }

    /** Runs the UI thread until the condition holds (HTTP answers come back from another thread). */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A zero step runs only the main-looper tasks that are already due, without moving its
        // clock.
        waitFor(Duration.ZERO, condition);
    }

    /** The same, moving the UI thread's clock on by step each round. */
    protected void waitFor(Duration step, BooleanSupplier condition) throws InterruptedException {
        // Ten seconds of wall-clock time at most; the 5 ms sleep gives the server thread room to
        // answer.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            Thread.sleep(5);
        }
        // Checked once more after the loop, so a condition that turns true right at the deadline
        // still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
