package app.device;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class RootCommandRunner {
    private static final String TAG = RootCommandRunner.class.getSimpleName();
    private static boolean debug = false;

    /**
     * Runs one command through su and returns the su exit code. Returns -1 if starting, writing or
     * waiting throws.
     */
    public static int runAsRoot(String cmd) {
        int value = -1;

        DataOutputStream suOut = null;
        try {
            Process suProcess = Runtime.getRuntime().exec("su");

            OutputStream os = suProcess.getOutputStream();
            suOut = new DataOutputStream(os);

            Log.i(TAG, cmd);

            suOut.writeBytes(cmd + "\n");
            suOut.flush();
            // Sending exit ends the shell, so waitFor returns once the command has run.
            suOut.writeBytes("exit\n");
            suOut.flush();

            suProcess.waitFor();
            value = suProcess.exitValue();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (suOut != null) {
                try {
                    suOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }
}
