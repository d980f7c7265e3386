package com.velvotro.serviscellbilgilendirme;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.ServerSocket;

/** Job 32: the TestDBWebServer screen, its own HTTP server on the app's port 8888 and its request button. */
public class TestDBWebServerTest extends AppTest {

    /** Whether the app's port is free; a screen of another run holds it until that screen is destroyed. */
    private static boolean appPortFree() {
        try (ServerSocket probe = new ServerSocket(8888)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Test
    public void requestButtonReachesTheScreensOwnServer() {
        waitFor(TestDBWebServerTest::appPortFree);
        ActivityController<TestDBWebServer> controller = Robolectric.buildActivity(TestDBWebServer.class).setup();
        TestDBWebServer screen = controller.get();
        try {
            waitFor(() -> screen.httpServerSocket != null);
            assertTrue(screen.infoIp.getText().toString().contains(":8888"));
            click(screen.getWindow().getDecorView(), R.id.sendRequestBtn);
            waitFor(() -> screen.infoMsg.getText().length() > 0);
            String log = screen.infoMsg.getText().toString();
            assertTrue(log, log.startsWith("Request of /?") && log.contains("param1=123") && log.contains("param2=321"));
        } finally {
            controller.pause().stop().destroy();
        }
        assertTrue(screen.httpServerSocket.isClosed());
    }
}
