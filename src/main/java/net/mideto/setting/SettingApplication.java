/*
 * Runs a small JavaFX window that starts and stops the embedded Spring server, and adds a system
 * tray icon where the platform supports one. start reads the shared settings, builds the layout
 * and shows the stage. The start button runs MacApplication.start on a worker thread with two
 * callbacks. Those callbacks and the stop button change the window only through the message and
 * status helpers, which post their changes with Platform.runLater. Closing the window hides it to
 * the tray, or ends the process when there is no tray icon.
 */
package net.mideto.setting;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import net.mideto.MacApplication;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.springframework.boot.web.server.PortInUseException;

public class SettingApplication extends Application {

    KeyCombination ctrlI = KeyCodeCombination.keyCombination("Ctrl+I");
    KeyCombination ctrlO = KeyCodeCombination.keyCombination("Ctrl+O");

    /**
     * 设置窗口
     */
    private Stage primaryStage;
    /**
     * 配置对象
     */
    private Setting setting;
    /**
     * 服务状态文本
     */
    private final Label statusLabel = new Label("服务未启动");
    /**
     * 启动按钮
     */
    private Button startupBtn;
    /**
     * 停止按钮
     */
    private Button stopBtn;
    /**
     * 退出按钮
     */
    private Button quitBtn;
    /**
     * 监听端口
     */
    private String serverPort = "9527";

    public static void main(final String[] args) {run();}

    public static void run() { launch((String[]) null);}

    @Override
    public void start(final Stage primaryStage) throws Exception {
        this.primaryStage = primaryStage;
        // read returns one shared Setting loaded once; the start button later writes the port into
        // it.
        this.setting = SettingReader.read();
        initLayout();
        this.primaryStage.show();
    }

    protected void initLayout() {
        String applicationName = "示例公司";
        // Keeps the FX runtime alive after the stage is hidden, so the tray icon can show it
        // again.
        Platform.setImplicitExit(false);
        if (SystemTray.isSupported()) {
            final SystemTray systemTray = SystemTray.getSystemTray();
            URL imageUrl = this.getClass().getResource("/icon.png");
            Image image = Toolkit.getDefaultToolkit().createImage(imageUrl);
            final TrayIcon trayIcon = new TrayIcon(image, applicationName);
            // Tray events arrive on the AWT thread, so showing the stage is handed to the FX
            // thread.
            trayIcon.addActionListener(event -> Platform.runLater(() -> primaryStage.show()));
            PopupMenu popup = new PopupMenu();
            trayIcon.setPopupMenu(popup);
            try {
                // A failed add is only printed; the tray then has no icons, and hide exits instead
                // of hiding.
                systemTray.add(trayIcon);
            } catch (final AWTException e) {
                e.printStackTrace();
            }
        }

        primaryStage.setTitle(applicationName);
        primaryStage.setResizable(false);
        GridPane grid = new GridPane();
        grid.setAlignment(Pos.CENTER);
        grid.setHgap(5);
        grid.setVgap(5);
        grid.setPadding(new Insets(10, 10, 10, 10));
        Label serverPortLabel = new Label("端口：" + serverPort);
        grid.add(serverPortLabel, 0, 1);

        Scene scene = new Scene(grid, 220, 120);
        primaryStage.setScene(scene);

        startupBtn = new Button("启动");
        stopBtn = new Button("停止");
        quitBtn = new Button("退出");

        grid.add(statusLabel, 0, 4);

        startupBtn.setOnAction(event -> {
            if (!validateServerPort(serverPort))
                return;

            setting.setServerPort(serverPort);

            // Disabling start before the worker runs blocks a second launch; the callbacks decide
            // which buttons are enabled afterwards.
            startupBtn.setDisable(true);
            commonMessage("启动中...");

            // Spring startup blocks, so it runs off the FX thread. The callbacks then fire on this
            // worker thread, which is why the helpers they call use Platform.runLater.
            final ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.submit(() -> MacApplication.start(
                    e -> {
                        successMessage("启动成功");
                        serverStartedStatus();
                    }
                    ,
                    e -> {
                        // indexOfType walks the cause chain and returns -1 when no
                        // PortInUseException is in it, so a busy port at any depth gets its own
                        // message.
                        if (ExceptionUtils.indexOfType(e.getException(), PortInUseException.class) != -1)
                            errorMessage("端口被占用");
                        else
                            errorMessage("未知错误，请联系王小明");
                        serverStoppedStatus();
                    }
            ));
            // shutdown lets the submitted startup finish and then lets the worker thread end.
            executorService.shutdown();
        });

        // Stop starts disabled; only serverStartedStatus enables it.
        stopBtn.setDisable(true);
        stopBtn.setOnAction(event -> {
            MacApplication.stop();
            serverStoppedStatus();
            commonMessage("服务已停止");
        });

        quitBtn.setOnAction(event -> System.exit(0));

        HBox btnBox = new HBox(10);
        btnBox.setAlignment(Pos.BOTTOM_LEFT);
        btnBox.getChildren().addAll(startupBtn, stopBtn, quitBtn);
        grid.add(btnBox, 0, 8);

        // A close request becomes hide, so the close button does not end the process by itself.
        primaryStage.setOnCloseRequest((WindowEvent event) -> hide());
    }

    public void hide() {
        Platform.runLater(() -> {
            // With a tray icon the stage can be reopened from the tray, so it is only hidden;
            // without one nothing could reopen it, so the process exits.
            if (SystemTray.isSupported() && SystemTray.getSystemTray().getTrayIcons().length > 0) {
                primaryStage.hide();
            } else {
                System.exit(0);
            }
        });
    }

    protected Boolean validateServerPort(String serverPort) {
        if (StringUtils.isBlank(serverPort)) {
            errorMessage("请输入服务端口！");
            return false;
        }
        // Accepts 2 to 4 digits with no leading zero, that is 10 to 9999: 9527 and 80 pass, while
        // 5, 0123 and 10000 fail.
        if (!Pattern.matches("^[1-9]\\d{1,3}$", serverPort)) {
            errorMessage("端口必须为非0开头的，不超过4位的数字！");
            return false;
        }
        return true;
    }

    /**
     * The three message helpers differ only in text colour and can be called from any thread.
     */
    protected void commonMessage(String text) {
        Platform.runLater(()->{
            statusLabel.setText(text);
            statusLabel.setTextFill(Color.BLACK);
        });

    }

    protected void errorMessage(String text) {
        Platform.runLater(()-> {
            statusLabel.setText(text);
            statusLabel.setTextFill(Color.RED);
        });
    }

    protected void successMessage(String text) {
        Platform.runLater(()->{
            statusLabel.setText(text);
            statusLabel.setTextFill(Color.GREEN);
        });
    }

    /**
     * After a successful start only start stays disabled; serverStoppedStatus below reverses this.
     */
    protected void serverStartedStatus() {
        Platform.runLater(()->{
            startupBtn.setDisable(true);
            stopBtn.setDisable(false);
            quitBtn.setDisable(false);
        });
    }

    protected void serverStoppedStatus() {
        Platform.runLater(()->{
            startupBtn.setDisable(false);
            stopBtn.setDisable(true);
            quitBtn.setDisable(false);
        });
    }
}
