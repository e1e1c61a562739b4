/*
 * Dedicated-server entry point that only logs a single startup line and does no other setup.
 */
package dev.cydaro.rebalance.server;

import dev.cydaro.rebalance.CydaroZenithRebalance;

import net.fabricmc.api.DedicatedServerModInitializer;

public final class CydaroZenithRebalanceServer implements DedicatedServerModInitializer {
	@Override
	public void onInitializeServer() {
		CydaroZenithRebalance.LOGGER.info("Cydaro Zenith Rebalance dedicated-server foundation initialized.");
	}
}
