// Stand-in for the Android runtime's default uncaught-exception handler, which Robolectric's host JVM lacks: Bugly
// (started by MainApplication) hands a crash on to the handler it found, and with none it ends the whole JVM. Set
// for the test run by surefire (pom: listener); it prints the crash, as the platform's handler logs it.
package stubs;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class HostCrashHandler extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        // Only prints the crash; Android's default handler also kills the app's process.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.err.println("Uncaught exception in thread " + thread.getName());
            e.printStackTrace();
        });
    }
}
