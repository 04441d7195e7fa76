package net.belvano.s0.message;

import java.util.concurrent.atomic.AtomicInteger;

public class MessageIds {
    /**
     * Ids begin at 2001 and rise for each message in the process, staying below the group ids 3001
     * and 3002 for the first 1000 messages.
     */
    private static final AtomicInteger nextId = new AtomicInteger(2000);

    public static int getID() {
        return nextId.incrementAndGet();
    }

}
