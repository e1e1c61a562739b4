// Stand-in for Fabric API's Transaction (fabric-transfer-api-v1): changes last only if committed.
package net.fabricmc.fabric.api.transfer.v1.transaction;

import java.util.ArrayList;
import java.util.List;

public final class Transaction implements TransactionContext, AutoCloseable {
    private static final ThreadLocal<Transaction> OPEN = new ThreadLocal<>();
    private final List<CloseCallback> callbacks = new ArrayList<>();
    private boolean closed;

    private Transaction() {}

    public static Transaction openOuter() {
        if (OPEN.get() != null) throw new IllegalStateException("An outer transaction is already open on this thread.");
        Transaction transaction = new Transaction();
        OPEN.set(transaction);
        return transaction;
    }

    @Override
    public void addCloseCallback(CloseCallback callback) {
        // This stub checks only that the transaction is not closed; Fabric API also rejects calls
        // from a thread other than the one that opened it.
        if (closed) throw new IllegalStateException("Transaction is closed.");
        callbacks.add(callback);
    }

    public void commit() {
        close(Result.COMMITTED);
    }

    /** Closing without a commit aborts. */
    @Override
    public void close() {
        if (!closed) close(Result.ABORTED);
    }

    private void close(Result result) {
        if (closed) throw new IllegalStateException("Transaction is already closed.");
        closed = true;
        OPEN.remove();
        // Callbacks run last-registered first, so rollbacks undo changes in reverse order.
        for (int i = callbacks.size() - 1; i >= 0; i--) callbacks.get(i).onClose(this, result);
    }
}
