/*
 * Hands out one shared Logger, created lazily on the first getInstance call under the class lock;
 * the info, warn, debug and error methods have empty bodies.
 */
package app.logging;

/**
 * 日志工具类
 */
public class Logger {
    /**
     * Logger的单例实现。
     */
    public static Logger instance;

    /**
     * 获取Logger单例。
     *
     * @return Logger实例
     */
    public static synchronized Logger getInstance() {
        if (instance == null) {
            instance = new Logger();
        }
        return instance;
    }

    public void info(String msg) {}

    public void warn(String msg) {}

    public void debug(String msg) {}

    public void error(String msg) {}
}
