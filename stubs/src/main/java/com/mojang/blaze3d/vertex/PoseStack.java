// Stand-in for Minecraft's PoseStack (not the real class): a stack of transforms (JOML matrices). push copies the
// top, translate and scale multiply into the top, pop drops it. GuiGraphics draws through the top matrix.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.add(new Pose(new Matrix4f()));
    }

    /** translate */
    public void m_252880_(float x, float y, float z) {
        poses.getLast().pose.translate(x, y, z);
    }

    /** scale */
    public void m_85841_(float x, float y, float z) {
        poses.getLast().pose.scale(x, y, z);
    }

    /** pushPose */
    public void m_85836_() {
        poses.addLast(new Pose(new Matrix4f(poses.getLast().pose)));
    }

    /** popPose */
    public void m_85849_() {
        poses.removeLast();
    }

    /** last */
    public Pose m_85850_() {
        return poses.getLast();
    }

    /** One entry of the stack. */
    public static final class Pose {
        /**
         * Only the position matrix; the game's Pose also holds a normal matrix.
         */
        private final Matrix4f pose;

        Pose(Matrix4f pose) {
            this.pose = pose;
        }

        /** pose: the entry's matrix (live: changing it changes the entry). */
        public Matrix4f m_252922_() {
            return pose;
        }
    }
}
