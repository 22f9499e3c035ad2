package com.velvolio.protocol;

/**
 * The order a message's status moves in. Statuses rank by their number, except read (13), which
 * ranks right after delivered (5): 0 < 1 < 2 < 3 < 4 (received by the server) < 5 < 13 < 6 < 7...
 */
public final class StatusOrder {

    private StatusOrder() {
    }

    private static int rank(int status) {
        return status == 13 ? 55 : status * 10;
    }

    /** Below zero when a comes before b, zero when they rank the same, above zero after. */
    public static int compare(int a, int b) {
        return Integer.compare(rank(a), rank(b));
    }
}
