package dev.cydaro.rebalance.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.cydaro.rebalance.TestHost;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;

class DedicatedServerStartTest {
    @Test
    void startedServerAnswersTheModsCommands() {
        MinecraftServer server = TestHost.startServer();
        try {
            assertEquals(List.of("0 Soul Contracts (revision 0):"),
                    TestHost.console(server, "cydaro_rebalance soul_contract inspect all"));
            assertEquals(List.of("Gem quality cap: zenith:common at Rank 0. Feature: disabled."),
                    TestHost.console(server, "cydaro_rebalance gems inspect"));
        } finally {
            server.stop();
        }
    }
}
