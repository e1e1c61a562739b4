/*
 * Runs the client main class as its own start through TestHost.runStart, with one inspect command
 * fed as console input and debug logging on, and checks the printed output. The join, the applied
 * configuration and the chat answer must each appear, in that order, and the server must stop
 * afterwards.
 */
package dev.cydaro.rebalance.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.cydaro.rebalance.TestHost;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientStartTest {
    @Test
    void clientStartJoinsTheOperatorSyncsTheConfigAndAnswersItsCommands(@TempDir Path runDirectory) {
        String output = TestHost.runStart("net.minecraft.client.main.Main", runDirectory,
                "/cydaro_rebalance soul_contract inspect all\n",
                "cydaro.stubs.side=client", "org.slf4j.simpleLogger.log.cydaro_rebalance=debug");

        assertTrue(output.contains("Cydaro Zenith Rebalance client foundation initialized."), output);
        int joined = output.indexOf("Player joined the game");
        int synced = output.indexOf("Applied server configuration revision");
        int answered = output.indexOf("[CHAT] 0 Soul Contracts (revision 0):");
        // indexOf gives -1 for a missing line, so joined >= 0 and the two strict comparisons
        // together need all three lines present and in join, sync, answer order.
        assertTrue(joined >= 0 && synced > joined && answered > synced, output);
        assertTrue(output.contains("Server stopped"), output);
    }
}
