package net.belvano.s0.message;

import java.util.concurrent.atomic.AtomicInteger;

public class MessageIds {
    /**
     * Ids begin at 3003 and rise for each message in the process, above the group ids 3001 and
     * 3002.
     */
    private static final AtomicInteger nextId = new AtomicInteger(3002);

    public static int getID() {
        return nextId.incrementAndGet();
    }

}
