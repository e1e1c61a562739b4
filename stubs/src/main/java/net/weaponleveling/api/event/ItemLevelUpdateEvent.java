// Stand-in for Weapon Leveling's ItemLevelUpdateEvent (net.weaponleveling.api.event.ItemLevelUpdateEvent): hooks around a weapon gaining progress and levels.
package net.weaponleveling.api.event;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.architectury.event.EventResult;

import net.minecraft.class_1309;
import net.minecraft.class_1799;

public interface ItemLevelUpdateEvent {
    /** Before progress is added; a listener answering interruptTrue cancels the gain. */
    Event<PreGainXP> PRE = EventFactory.of(listeners -> (entity, stack, amount) -> first(listeners, l -> l.pre(entity, stack, amount)));
    /** Before levelling up; interruptFalse keeps the level. */
    Event<LevelUp> LEVEL_UP = EventFactory.of(listeners -> (entity, stack, level, progress, max) ->
        first(listeners, l -> l.levelUp(entity, stack, level, progress, max)));
    /** Before the level-up message; interruptFalse suppresses it. */
    Event<SendNotification> SEND_NOTIFICATION = EventFactory.of(listeners -> (entity, stack, level, progress, max) ->
        first(listeners, l -> l.send(entity, stack, level, progress, max)));

    private static <T> EventResult first(java.util.List<T> listeners, java.util.function.Function<T, EventResult> call) {
        for (T listener : listeners) {
            EventResult result = call.apply(listener);
            if (result.interruptsFurtherEvaluation()) return result;
        }
        return EventResult.pass();
    }

    interface PreGainXP {
        EventResult pre(class_1309 entity, class_1799 stack, int amount);
    }

    interface LevelUp {
        EventResult levelUp(class_1309 entity, class_1799 stack, int level, long progress, long maxProgress);
    }

    interface SendNotification {
        EventResult send(class_1309 entity, class_1799 stack, int level, long progress, long maxProgress);
    }
}
