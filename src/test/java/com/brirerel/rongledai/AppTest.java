package com.brirerel.rongledai;

import com.brirerel.rongledai.base.BaseService;
import com.brirerel.rongledai.base.RetrofitHelper;
import com.brirerel.rongledai.bean.OauthTokenBean;
import com.brirerel.rongledai.db.UserUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import stubserver.StandInServer;

/**
 * Base of the app's tests: the stand-in back end runs in-process on a free port (one per test
 * sandbox, so its state lives on across tests: each test uses accounts of its own), and the app's
 * base URL setting points at it before the app's first request.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static StandInServer sServer;

    protected static StandInServer server() {
        return sServer;
    }

    @Before
    public void startBackend() {
        if (sServer == null) {
            sServer = StandInServer.start(0);
            System.setProperty("rongledai.api.url", "http://127.0.0.1:" + sServer.getPort() + "/");
        }
    }

    /** Runs the main looper until the condition holds: the app's answers arrive from io threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Registers a new account through the app's own service, with the SMS code the stand-in issued. */
    protected static void register(String phone, String password) {
        BaseService service = RetrofitHelper.getInstance().getBaseService();
        service.getSMS(phone, "abcd").blockingFirst();
        service.toRegister(phone, server().lastSmsCode(phone), password, BuildConfig.ENVIRONMENT).blockingFirst();
    }

    /** Logs in through the app's own service and user store, as the login screen does. */
    protected static void login(String phone, String password) {
        OauthTokenBean token = RetrofitHelper.getInstance().getBaseService().oathToken(phone, password).blockingFirst();
        UserUtils.getInstance().insertUser(token, token.getAccess_token(), phone);
    }
}
