/*
 * Starts a server with default config and checks that the mod's soul_contract inspect command
 * answers on the console, reporting no contracts at revision 0.
 */
package dev.cydaro.rebalance.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.cydaro.rebalance.TestHost;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;

class DedicatedServerStartTest {
    @Test
    void startedServerAnswersTheModsCommand() {
        MinecraftServer server = TestHost.startServer();
        try {
            assertEquals(List.of("0 Soul Contracts (revision 0):"),
                    TestHost.console(server, "cydaro_rebalance soul_contract inspect all"));
        } finally {
            server.stop();
        }
    }
}
