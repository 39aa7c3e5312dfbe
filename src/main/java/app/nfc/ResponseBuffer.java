/*
 * Turns asynchronous replies into a blocking call: sendAndWait sends a command and waits on this
 * object, and onResponse, called from another thread, stores a copy and wakes the waiter.
 */
package app.nfc;

public class ResponseBuffer {
    interface ResponseSender {
        boolean send(byte[] cmd);
    }

    volatile byte[] response;

    byte[] sendAndWait(byte[] cmd, ResponseSender sender, int timeout) {
        synchronized (this) {
            // Cleared before sending, so a reply left from an earlier command is not returned.
            response = null;
            if (!sender.send(cmd)) return null;
            try {
                long now = System.currentTimeMillis();
                wait(timeout);
                // Elapsed time above the timeout means no reply came; for example, a timeout of
                // 1000 with 1003 ms elapsed returns null.
                if (System.currentTimeMillis() - now > timeout)
                    return null;
            } catch (InterruptedException e) {
                e.printStackTrace();
                // The interrupt stays set for the caller; response is still null unless a reply came.
                Thread.currentThread().interrupt();
            }
        }
        return response;
    }

    public void onResponse(byte[] data) {
        synchronized (this) {
            // Copied so that later changes to the caller's array do not alter the stored reply.
            response = new byte[data.length];
            System.arraycopy(data, 0, response, 0, data.length);
            notifyAll();
        }
    }
}
