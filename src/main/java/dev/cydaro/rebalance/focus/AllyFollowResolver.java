package dev.cydaro.rebalance.focus;

import dev.cydaro.rebalance.compat.goety.GoetyServantBridge;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1309;
import net.minecraft.class_1321;

/**
 * Decides whether an ally currently follows its owner, from vanilla taming and, when that mod is
 * loaded, Goety's servant state.
 */
public final class AllyFollowResolver {
	private AllyFollowResolver() {
	}

	/**
	 * A tamed animal told to sit does not follow; a Goety servant follows as its own follow state
	 * says; any other ally counts as following.
	 */
	public static boolean isFollowing(class_1309 ally) {
		// Checked first, so a sitting tamed animal never follows, even if it is also a Goety
		// servant.
		if (ally instanceof class_1321 tameable && tameable.method_24345()) {
			return false;
		}
		// The Goety bridge is touched only when that mod is loaded.
		if (FabricLoader.getInstance().isModLoaded("goety")) {
			return GoetyServantBridge.isFollowing(ally);
		}
		return true;
	}
}
