/*
 * Loads application.properties from the working directory once, in the static initializer, and
 * keeps its server.port value in one shared Setting that read returns.
 */
package net.mideto.setting;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

public class SettingReader {

    private static Setting instance;


    static {

        instance = new Setting();
        try {
            // 读取运行目录下的配置文件
            Resource resource = new FileSystemResource(System.getProperty("user.dir") + File.separator + "application.properties");
            Properties properties = new Properties();
            try (InputStream inputStream = resource.getInputStream()) {
                properties.load(inputStream);
            }
            // If the server.port key is absent, null is stored.
            instance.setServerPort(properties.getProperty("server.port"));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static Setting read() {
        return instance;
    }
}
