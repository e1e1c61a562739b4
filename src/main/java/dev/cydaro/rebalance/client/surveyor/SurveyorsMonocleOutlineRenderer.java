/*
 * Draws outlines around found blocks at the end of each world render while the feature is enabled
 * and the monocle is worn. Positions from ClientMonocleState.visiblePositions are merged into
 * boxes, and each box's twelve edges become flat quads turned toward the camera. Their width grows
 * with distance so they stay about eight pixels wide on screen. Depth testing and culling are off
 * for the pass, so outlines show through terrain, and alpha pulses over time.
 */
package dev.cydaro.rebalance.client.surveyor;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.cydaro.rebalance.client.ClientConfigurationState;
import dev.cydaro.rebalance.config.FeatureFlag;
import dev.cydaro.rebalance.surveyor.MonocleOutlineBox;
import dev.cydaro.rebalance.surveyor.SurveyorsMonocleContent;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_757;

import org.joml.Matrix4f;

@Environment(EnvType.CLIENT)
public final class SurveyorsMonocleOutlineRenderer {
    /**
     * Boxes grow by this much on every side so the edges sit just outside the block faces.
     */
    private static final double EXPANSION = 0.003D;
    /**
     * Target ribbon width in framebuffer pixels; see sideOffset for how it becomes a width in
     * blocks.
     */
    private static final double LINE_WIDTH_PIXELS = 8.0D;
    /**
     * Half-width floor in blocks, used whenever the pixel-based width would be thinner.
     */
    private static final double MINIMUM_HALF_WIDTH = 0.004D;

    private SurveyorsMonocleOutlineRenderer() {
    }

    public static void initialize() {
        WorldRenderEvents.LAST.register(context -> {
            final class_310 client = class_310.method_1551();
            if (client.field_1724 == null
                || client.field_1687 == null
                || !ClientConfigurationState.isEnabled(FeatureFlag.SURVEYORS_MONOCLE)
                || !SurveyorsMonocleContent.isEquipped(client.field_1724)
            ) {
                return;
            }
            final List<class_2338> positions = ClientMonocleState.visiblePositions(client);
            if (positions.isEmpty()) {
                return;
            }
            // Time in ticks plus the partial tick, so the pulse moves smoothly between ticks.
            final float time = client.field_1687.method_8510() + context.tickDelta();
            // (sin + 1) * 0.5 maps to 0..1, so alpha swings between 0.62 and 0.92; at 0.22 radians
            // per tick one cycle takes about 28.6 ticks.
            final float pulse = 0.62F + 0.30F * (float)(
                (Math.sin(time * 0.22F) + 1.0D) * 0.5D
            );
            // Framebuffer height is clamped to at least 1 so the width division in sideOffset
            // never divides by zero, and the FOV option, in degrees, is turned into radians.
            render(
                context.matrixStack(),
                context.camera().method_19326(),
                positions,
                pulse,
                Math.max(1, client.method_22683().method_4506()),
                Math.toRadians(client.field_1690.method_41808().method_41753())
            );
        });
    }

    private static void render(
        final class_4587 matrices,
        final class_243 camera,
        final List<class_2338> positions,
        final float alpha,
        final int framebufferHeight,
        final double verticalFov
    ) {
        matrices.method_22903();
        // Shifting by the negated camera position makes the boxes' absolute world coordinates land
        // relative to the camera.
        matrices.method_22904(-camera.field_1352, -camera.field_1351, -camera.field_1350);
        final Matrix4f matrix = matrices.method_23760().method_23761();
        final class_287 buffer = class_289.method_1348().method_1349();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Culling off so each ribbon shows from either side, depth test off so outlines show
        // through blocks.
        RenderSystem.disableCull();
        RenderSystem.disableDepthTest();
        RenderSystem.setShader(class_757::method_34540);
        // Every ribbon goes into this one buffer, each adding four position-and-color vertices,
        // and all are drawn in a single call.
        buffer.method_1328(class_293.class_5596.field_27382, class_290.field_1576);
        // One outline per merged box, so adjacent blocks share a single box instead of drawing
        // inner edges.
        for (final MonocleOutlineBox outline : MonocleOutlineBox.mergeConnected(positions)) {
            final double minimumX = outline.minimumX() - EXPANSION;
            final double minimumY = outline.minimumY() - EXPANSION;
            final double minimumZ = outline.minimumZ() - EXPANSION;
            final double maximumX = outline.maximumX() + EXPANSION;
            final double maximumY = outline.maximumY() + EXPANSION;
            final double maximumZ = outline.maximumZ() + EXPANSION;
            drawBox(
                buffer,
                matrix,
                minimumX,
                minimumY,
                minimumZ,
                maximumX,
                maximumY,
                maximumZ,
                alpha,
                camera,
                framebufferHeight,
                verticalFov
            );
        }
        // After drawing, the state changed above is restored and the matrix popped; without this
        // the disabled depth test and culling would carry into later rendering.
        class_286.method_43433(buffer.method_1326());
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        matrices.method_22909();
    }

    /**
     * Four bottom edges, four top edges, four vertical edges; each corner is shared by three
     * ribbons.
     */
    private static void drawBox(
        final class_287 buffer,
        final Matrix4f matrix,
        final double minimumX,
        final double minimumY,
        final double minimumZ,
        final double maximumX,
        final double maximumY,
        final double maximumZ,
        final float alpha,
        final class_243 camera,
        final int framebufferHeight,
        final double verticalFov
    ) {
        ribbon(buffer, matrix, point(minimumX, minimumY, minimumZ), point(maximumX, minimumY, minimumZ), alpha, camera, framebufferHeight, verticalFov);
        ribbon(buffer, matrix, point(maximumX, minimumY, minimumZ), point(maximumX, minimumY, maximumZ), alpha, camera, framebufferHeight, verticalFov);
        ribbon(buffer, matrix, point(maximumX, minimumY, maximumZ), point(minimumX, minimumY, maximumZ), alpha, camera, framebufferHeight, verticalFov);
        ribbon(buffer, matrix, point(minimumX, minimumY, maximumZ), point(minimumX, minimumY, minimumZ), alpha, camera, framebufferHeight, verticalFov);

        ribbon(buffer, matrix, point(minimumX, maximumY, minimumZ), point(maximumX, maximumY, minimumZ), alpha, camera, framebufferHeight, verticalFov);
        ribbon(buffer, matrix, point(maximumX, maximumY, minimumZ), point(maximumX, maximumY, maximumZ), alpha, camera, framebufferHeight, verticalFov);
        ribbon(buffer, matrix, point(maximumX, maximumY, maximumZ), point(minimumX, maximumY, maximumZ), alpha, camera, framebufferHeight, verticalFov);
        ribbon(buffer, matrix, point(minimumX, maximumY, maximumZ), point(minimumX, maximumY, minimumZ), alpha, camera, framebufferHeight, verticalFov);

        ribbon(buffer, matrix, point(minimumX, minimumY, minimumZ), point(minimumX, maximumY, minimumZ), alpha, camera, framebufferHeight, verticalFov);
        ribbon(buffer, matrix, point(maximumX, minimumY, minimumZ), point(maximumX, maximumY, minimumZ), alpha, camera, framebufferHeight, verticalFov);
        ribbon(buffer, matrix, point(maximumX, minimumY, maximumZ), point(maximumX, maximumY, maximumZ), alpha, camera, framebufferHeight, verticalFov);
        ribbon(buffer, matrix, point(minimumX, minimumY, maximumZ), point(minimumX, maximumY, maximumZ), alpha, camera, framebufferHeight, verticalFov);
    }

    private static void ribbon(
        final class_287 buffer,
        final Matrix4f matrix,
        final class_243 start,
        final class_243 end,
        final float alpha,
        final class_243 camera,
        final int framebufferHeight,
        final double verticalFov
    ) {
        // The unit edge direction is the same at both ends, but the side offset is worked out per
        // end because distance, and so width, differs.
        final class_243 direction = end.method_1020(start).method_1029();
        final class_243 startSide = sideOffset(start, direction, camera, framebufferHeight, verticalFov);
        final class_243 endSide = sideOffset(end, direction, camera, framebufferHeight, verticalFov);
        // Order start+side, start-side, end-side, end+side walks the quad's rim, so it does not
        // fold into a bow tie.
        vertex(buffer, matrix, start.method_1019(startSide), alpha);
        vertex(buffer, matrix, start.method_1020(startSide), alpha);
        vertex(buffer, matrix, end.method_1020(endSide), alpha);
        vertex(buffer, matrix, end.method_1019(endSide), alpha);
    }

    private static class_243 sideOffset(
        final class_243 point,
        final class_243 direction,
        final class_243 camera,
        final int framebufferHeight,
        final double verticalFov
    ) {
        // Vector from the point toward the camera; distance is clamped to at least 1 so the width
        // does not shrink toward zero right at the camera.
        final class_243 viewDirection = camera.method_1020(point);
        final double distance = Math.max(1.0D, viewDirection.method_1033());
        // The cross product with the view direction is perpendicular to both, so the ribbon lies
        // flat facing the viewer.
        class_243 side = direction.method_1036(viewDirection.method_1029());
        // When the edge points at the camera the cross product nearly vanishes (squared length
        // under 1e-8); world up is used instead, and for a vertical edge the x axis.
        if (side.method_1027() < 0.00000001D) {
            side = direction.method_1036(new class_243(0.0D, 1.0D, 0.0D));
        }
        if (side.method_1027() < 0.00000001D) {
            side = direction.method_1036(new class_243(1.0D, 0.0D, 0.0D));
        }
        // Scale with distance so the ribbon keeps a roughly constant on-screen width
        final double halfWidth = Math.max(
            MINIMUM_HALF_WIDTH,
            LINE_WIDTH_PIXELS * distance * Math.tan(verticalFov * 0.5D) / framebufferHeight
        );
        // One pixel at distance d spans 2·d·tan(fov/2)/height blocks, so halfWidth is four pixels
        // and the ribbon eight: with fov 70°, d = 20 and height 1080 it gives 8·20·0.700/1080 ≈
        // 0.104 blocks, while d = 1 at height 2160 gives 0.0026, raised to the 0.004 floor.
        return side.method_1029().method_1021(halfWidth);
    }

    private static class_243 point(
        final double x,
        final double y,
        final double z
    ) {
        return new class_243(x, y, z);
    }

    private static void vertex(
        final class_287 buffer,
        final Matrix4f matrix,
        final class_243 position,
        final float alpha
    ) {
        // Transforms the point by the pose matrix and writes a fixed orange color with the pulsing
        // alpha; coordinates are narrowed to float.
        buffer.method_22918(
                matrix,
                (float)position.field_1352,
                (float)position.field_1351,
                (float)position.field_1350
            )
            .method_22915(1.0F, 0.58F, 0.05F, alpha)
            .method_1344();
    }
}
