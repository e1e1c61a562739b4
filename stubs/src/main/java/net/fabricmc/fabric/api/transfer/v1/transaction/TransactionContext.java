// Stand-in for Fabric API's TransactionContext (fabric-transfer-api-v1).
package net.fabricmc.fabric.api.transfer.v1.transaction;

public interface TransactionContext {
    /** The callback runs when the transaction closes, told whether it was committed. */
    void addCloseCallback(CloseCallback callback);

    @FunctionalInterface
    interface CloseCallback {
        void onClose(TransactionContext transaction, Result result);
    }

    enum Result {
        ABORTED,
        COMMITTED;

        public boolean wasAborted() {
            return this == ABORTED;
        }
    }
}
