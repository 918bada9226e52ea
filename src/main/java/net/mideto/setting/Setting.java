/*
 * Holds the listening port as a string; only a setter exists.
 */
package net.mideto.setting;

/**
 * 配置对象
 */
public class Setting {

    /**
     * 监听端口
     */
    private String serverPort;

    public void setServerPort(String serverPort) {
        this.serverPort = serverPort;
    }
}
