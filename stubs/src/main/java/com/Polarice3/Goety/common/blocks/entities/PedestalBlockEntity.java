// Stand-in for Goety's PedestalBlockEntity (com.Polarice3.Goety.common.blocks.entities.PedestalBlockEntity): holds one ritual ingredient near a Dark Altar.
package com.Polarice3.Goety.common.blocks.entities;

import cn.sh1rocu.goety.util.transfer.ItemStackHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;

public class PedestalBlockEntity extends class_2586 {
    private static final Set<PedestalBlockEntity> PLACED = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    public final ItemStackHandler itemStackHandler = new ItemStackHandler(1) {
        @Override
        protected void onContentsChanged(int slot) { method_5431(); }
    };

    public PedestalBlockEntity(class_2338 pos, class_2680 state) { super(pos, state); }

    @Override
    public void method_31662(class_1937 world) {
        super.method_31662(world);
        PLACED.add(this);
    }

    @Override
    public void method_11012() {
        super.method_11012();
        PLACED.remove(this);
    }

    /** Pedestals in the world within range of pos on every axis, nearest first. */
    public static List<PedestalBlockEntity> near(class_1937 world, class_2338 pos, int range) {
        List<PedestalBlockEntity> result = new ArrayList<>();
        synchronized (PLACED) {
            for (PedestalBlockEntity pedestal : PLACED) {
                class_2338 at = pedestal.method_11016();
                if (pedestal.method_10997() == world && !pedestal.method_11015() && Math.abs(at.method_10263() - pos.method_10263()) <= range
                        && Math.abs(at.method_10264() - pos.method_10264()) <= range && Math.abs(at.method_10260() - pos.method_10260()) <= range) {
                    result.add(pedestal);
                }
            }
        }
        result.sort(Comparator.comparingDouble(p -> distanceSquared(p.method_11016(), pos)));
        return result;
    }

    private static double distanceSquared(class_2338 a, class_2338 b) {
        double dx = a.method_10263() - b.method_10263(), dy = a.method_10264() - b.method_10264(), dz = a.method_10260() - b.method_10260();
        return dx * dx + dy * dy + dz * dz;
    }
}
