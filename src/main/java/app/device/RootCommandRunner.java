package app.device;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;

public class RootCommandRunner {
    private static final String TAG = RootCommandRunner.class.getSimpleName();
    private static boolean debug = false;

    /**
     * Runs one command, given as its argument list, through su and returns the su exit code.
     * Returns -1 if starting, writing or waiting throws.
     */
    public static int runAsRoot(String... args) {
        int exitCode = -1;
        // su reads its command through a shell: each argument goes in single quotes, so it reaches
        // the command as one argument whatever it holds.
        StringBuilder line = new StringBuilder();
        for (String arg : args) line.append(" '").append(arg.replace("'", "'\\''")).append('\'');
        String cmd = line.toString().trim();

        DataOutputStream suOut = null;
        Process suProcess = null;
        try {
            suProcess = Runtime.getRuntime().exec("su");

            suOut = new DataOutputStream(suProcess.getOutputStream());

            Log.i(TAG, cmd);

            suOut.writeBytes(cmd + "\n");
            suOut.flush();
            // Sending exit ends the shell, so waitFor returns once the command has run.
            suOut.writeBytes("exit\n");
            suOut.flush();

            suProcess.waitFor();
            exitCode = suProcess.exitValue();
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
            // Destroying su closes its output and error pipes as well.
            if (suProcess != null) suProcess.destroy();
        }
        return exitCode;
    }
}
