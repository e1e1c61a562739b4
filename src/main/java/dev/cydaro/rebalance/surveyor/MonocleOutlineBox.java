/*
 * Groups block positions into face-connected clusters and turns each cluster into one axis-aligned
 * box. A breadth-first fill grows each cluster and widens its bounds as positions are reached. The
 * boxes come back sorted by minimum Y, then X, then Z. The bounds are exclusive at the top, so
 * each box has at least unit size on every axis.
 */
package dev.cydaro.rebalance.surveyor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_2338;

public record MonocleOutlineBox(
        int minimumX,
        int minimumY,
        int minimumZ,
        int maximumX,
        int maximumY,
        int maximumZ
) {
    /**
     * Only the six face neighbours join a cluster; positions that touch only at an edge or corner
     * end up in separate boxes.
     */
    private static final int[][] FACE_OFFSETS = {
            {1, 0, 0},
            {-1, 0, 0},
            {0, 1, 0},
            {0, -1, 0},
            {0, 0, 1},
            {0, 0, -1}
    };

    public MonocleOutlineBox {
        // mergeConnected sets each maximum to a coordinate plus one, so its boxes always pass this
        // check.
        if (maximumX <= minimumX || maximumY <= minimumY || maximumZ <= minimumZ) {
            throw new IllegalArgumentException("Monocle outline bounds must have positive volume.");
        }
    }

    public static List<MonocleOutlineBox> mergeConnected(Collection<class_2338> positions) {
        // Each position is stored after method_10062. The LinkedHashSet drops duplicates and keeps
        // input order, so each cluster's seed is the earliest remaining input.
        Set<class_2338> remaining = new LinkedHashSet<>();
        for (class_2338 position : positions) {
            remaining.add(position.method_10062());
        }
        List<MonocleOutlineBox> boxes = new ArrayList<>();
        ArrayDeque<class_2338> pending = new ArrayDeque<>();
        // A position leaves remaining as soon as it is queued, so each position is visited once
        // and belongs to exactly one box.
        while (!remaining.isEmpty()) {
            class_2338 first = remaining.iterator().next();
            remaining.remove(first);
            pending.add(first);
            int minimumX = first.method_10263();
            int minimumY = first.method_10264();
            int minimumZ = first.method_10260();
            // The upper bounds are exclusive. Example: a lone block at (3, 5, 7) gives the box
            // 3..4, 5..6, 7..8.
            int maximumX = first.method_10263() + 1;
            int maximumY = first.method_10264() + 1;
            int maximumZ = first.method_10260() + 1;
            while (!pending.isEmpty()) {
                class_2338 current = pending.removeFirst();
                minimumX = Math.min(minimumX, current.method_10263());
                minimumY = Math.min(minimumY, current.method_10264());
                minimumZ = Math.min(minimumZ, current.method_10260());
                maximumX = Math.max(maximumX, current.method_10263() + 1);
                maximumY = Math.max(maximumY, current.method_10264() + 1);
                maximumZ = Math.max(maximumZ, current.method_10260() + 1);
                for (int[] offset : FACE_OFFSETS) {
                    class_2338 neighbor = current.method_10069(offset[0], offset[1], offset[2]);
                    if (remaining.remove(neighbor)) {
                        pending.addLast(neighbor);
                    }
                }
            }
            // The box is the cluster's bounding box, so an L-shaped cluster also covers the empty
            // cells inside its corner.
            boxes.add(new MonocleOutlineBox(minimumX, minimumY, minimumZ, maximumX, maximumY, maximumZ));
        }
        // Sorting gives a fixed output order that does not depend on the order of the input.
        boxes.sort(Comparator.comparingInt(MonocleOutlineBox::minimumY)
                .thenComparingInt(MonocleOutlineBox::minimumX)
                .thenComparingInt(MonocleOutlineBox::minimumZ));
        return List.copyOf(boxes);
    }
}
