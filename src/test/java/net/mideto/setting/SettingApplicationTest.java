/*
 * Drives the JavaFX settings window by firing its buttons and polling its status label. It checks
 * that the service on port 9527 starts, stops and reports a busy port, and that the stop button's
 * disabled state only changes on the FX thread. A second test runs the application in a separate
 * headless JVM and expects it to keep running without a tray.
 */
package net.mideto.setting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.stage.Stage;

import net.mideto.MacApplication;

import org.junit.jupiter.api.Test;

/**
 * 设置窗口：启动、停止、端口被占用（需要带系统托盘的桌面，如 Xvfb + trayer）
 */
class SettingApplicationTest {

    private Stage stage;

    private Button button(String text) {
        return (Button) stage.getScene().getRoot().lookupAll(".button").stream()
                .filter(node -> ((Button) node).getText().equals(text)).findFirst().orElseThrow();
    }

    private Label status() {
        // The status label is the first label whose text does not start with the port prefix.
        return (Label) stage.getScene().getRoot().lookupAll(".label").stream()
                .filter(node -> !((Label) node).getText().startsWith("端口：")).findFirst().orElseThrow();
    }

    private void click(String text) {
        Button button = button(text);
        // fire must run on the FX thread, so the click is queued and returns before the window
        // reacts; callers wait with awaitStatus.
        Platform.runLater(button::fire);
    }

    private void awaitStatus(String text) throws InterruptedException {
        // Polls every 100 ms up to 600 times (about 60 seconds), then asserts, so a timeout fails
        // and shows the last status text.
        for (int i = 0; i < 600 && !text.equals(status().getText()); i++) {
            Thread.sleep(100);
        }
        assertEquals(text, status().getText());
    }

    private static int get9527() throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:9527/liuxy/test")).build(),
                HttpResponse.BodyHandlers.discarding()).statusCode();
    }

    @Test
    void startStopAndBusyPort() throws Exception {
        // 其他测试先启动过spring时，spring已将java.awt.headless设为true
        System.setProperty("java.awt.headless", "false");
        CompletableFuture<Stage> opened = new CompletableFuture<>();
        // The window is built on the FX thread and handed back through the future, so a failure in
        // start is thrown from opened.get().
        Platform.startup(() -> {
            try {
                Stage primaryStage = new Stage();
                new SettingApplication().start(primaryStage);
                opened.complete(primaryStage);
            } catch (Exception e) {
                opened.completeExceptionally(e);
            }
        });
        stage = opened.get();
        assertEquals("服务未启动", status().getText());
        AtomicBoolean offFxThread = new AtomicBoolean();
        // Records whether the stop button's disabled state is ever changed off the FX thread; this
        // is checked at the end.
        button("停止").disableProperty().addListener((property, was, is) -> {
            if (!Platform.isFxApplicationThread())
                offFxThread.set(true);
        });

        click("启动");
        awaitStatus("启动成功");
        assertEquals(200, get9527());

        click("停止");
        awaitStatus("服务已停止");
        assertThrows(ConnectException.class, SettingApplicationTest::get9527);
        assertFalse(button("退出").isDisabled());

        // Holding 9527 open makes the next start fail; the socket is released only after the busy
        // status has been seen.
        try (ServerSocket busy = new ServerSocket(9527)) {
            click("启动");
            awaitStatus("端口被占用");
        }
        assertFalse(offFxThread.get(), "按钮状态须在FX线程上改");
    }

    @Test
    void windowWithoutTray() throws Exception {
        // AWT无头模式下没有系统托盘：窗口照常打开，程序不退出
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), MacApplication.class.getName())
                .inheritIO().start();
        try {
            // waitFor returning false means the process was still alive after 15 seconds, so it
            // did not exit for lack of a tray.
            assertFalse(process.waitFor(15, TimeUnit.SECONDS));
        } finally {
            process.destroy();
        }
    }
}
