/*
 * Boots Spring in one of two ways: main opens the JavaFX settings window, which later calls the
 * callback form of start, while the args form of start runs Spring directly. Both forms keep the
 * resulting context in a static field, which stop checks and closes. The callback form stores its
 * two callbacks in static fields and then registers the nested listeners on the run, so the
 * started or failed event is forwarded to them.
 */
package net.mideto;

import net.mideto.setting.SettingApplication;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.event.ApplicationFailedEvent;
import org.springframework.boot.context.event.ApplicationStartedEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.scheduling.annotation.EnableScheduling;

@EnableScheduling
@SpringBootApplication
public class MacApplication {

    /**
     * 上下文对象
     */
    private static ConfigurableApplicationContext applicationContext;

    /**
     * Static so the nested static listener classes can read them; they are written just before
     * app.run, which is when the events fire.
     */
    private static RunningCallback runningCallback;
    private static FailedCallback failedCallback;

    /**
     * 通过javaFX启动spring时监听成功回调
     */
    public static interface RunningCallback {
        public void doSomething(ApplicationStartedEvent e);
    }
    /**
     * 通过javaFX启动spring时监听失败回调
     */
    public static interface FailedCallback {
        public void doSomething(ApplicationFailedEvent e);
    }

    /**
     * javaFX模式启动spring监听成功
     */
    private static class ApplicationStartedListener implements ApplicationListener<ApplicationStartedEvent> {
        @Override
        public void onApplicationEvent(ApplicationStartedEvent applicationStartedEvent) {
            // The null check lets the callback form of start be called with a null callback.
            if (runningCallback != null) {
                runningCallback.doSomething(applicationStartedEvent);
            }
        }
    }

    /**
     * javaFX模式启动spring监听失败
     */
    private static class ApplicationFailedListener implements ApplicationListener<ApplicationFailedEvent> {
        @Override
        public void onApplicationEvent(ApplicationFailedEvent applicationFailedEvent) {
            if (failedCallback != null) {
                failedCallback.doSomething(applicationFailedEvent);
            }
        }
    }

    /**
     * 作为java程序打成的jar直接运行
     * 启动javaFX模式
     * @param args
     */
    public static void main(String[] args) {
        SettingApplication.run();
    }

    /**
     * 传统模式启动
     * @param args
     */
    public static void start(String[] args) {
        applicationContext = SpringApplication.run(MacApplication.class, args);
    }

    /**
     * javaFX模式启动
     *
     * @param runningCallback 启动成功后的回调
     * @param failedCallback 启动失败后的回调
     */
    public static void start(RunningCallback runningCallback, FailedCallback failedCallback) {
        // Both callbacks must be stored before app.run, because the events are published during
        // that call.
        MacApplication.runningCallback = runningCallback;
        MacApplication.failedCallback = failedCallback;
        SpringApplication app = new SpringApplication(MacApplication.class);
        app.addListeners(new ApplicationStartedListener());
        app.addListeners(new ApplicationFailedListener());
        // If startup fails, the failed event reaches its callback before run throws, so this
        // assignment never happens.
        applicationContext = app.run();
    }

    /**
     * 关闭
     */
    public static void stop() {
        // 判断当前程序是否正常启动了
        if (applicationContext != null && applicationContext.isActive()) {
            // 关闭上下文
            SpringApplication.exit(applicationContext);
        }
    }

}
