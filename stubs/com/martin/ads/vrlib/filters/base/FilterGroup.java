// stubs/: a plain stand-in for the vrlib panorama library's FilterGroup (not served by any registry).
package com.martin.ads.vrlib.filters.base;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Runs its filters in order, each drawing the previous one's result; every pass but the last
 * draws into a buffer of the group's size. Tasks queued from any thread run on the GL thread
 * before the next draw.
 */
public class FilterGroup extends AbsFilter {
    private final List<AbsFilter> filters = new ArrayList<>();
    private final List<FBO> buffers = new ArrayList<>();
    private final Queue<Runnable> preDrawTasks = new ConcurrentLinkedQueue<>();

    public void addFilter(AbsFilter filter) {
        filters.add(filter);
    }

    public void addPreDrawTask(Runnable task) {
        preDrawTasks.add(task);
    }

    @Override
    protected void onInit() {
        for (AbsFilter filter : filters) {
            filter.init();
        }
    }

    @Override
    public void onFilterChanged(int surfaceWidth, int surfaceHeight) {
        super.onFilterChanged(surfaceWidth, surfaceHeight);
        buffers.clear();
        for (int i = 0; i < filters.size(); i++) {
            filters.get(i).onFilterChanged(surfaceWidth, surfaceHeight);
            if (i < filters.size() - 1) {
                buffers.add(FBO.newInstance().create(surfaceWidth, surfaceHeight));
            }
        }
    }

    /**
     * Draws the chain into fbo, or onto the screen when fbo is null.
     */
    public void drawToFBO(int textureId, FBO fbo) {
        runPreDrawTasks();
        draw(textureId, fbo == null ? 0 : fbo.getFrameBufferId());
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * As a pass of an outer group: draws the chain into the framebuffer the outer group bound.
     */
    @Override
    public void onDrawFrame(int textureId) {
        int[] bound = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, bound, 0);
        runPreDrawTasks();
        draw(textureId, bound[0]);
    }

    private void runPreDrawTasks() {
        Runnable task;
        while ((task = preDrawTasks.poll()) != null) {
            task.run();
        }
    }

    private void draw(int textureId, int outFrameBufferId) {
        // Not sized yet: there are no buffers between the passes.
        if (buffers.size() < filters.size() - 1) {
            return;
        }
        int last = filters.size() - 1;
        for (int i = 0; i <= last; i++) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, i < last ? buffers.get(i).getFrameBufferId() : outFrameBufferId);
            GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
            if (i < last) {
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
            filters.get(i).onDrawFrame(textureId);
            if (i < last) {
                textureId = buffers.get(i).getFrameBufferTextureId();
            }
        }
    }

    /**
     * Puts a new filter in place of the last one (on the GL thread).
     */
    public void switchLastFilter(AbsFilter filter) {
        filter.init();
        filter.onFilterChanged(surfaceWidth, surfaceHeight);
        filters.set(filters.size() - 1, filter);
    }

    /**
     * Puts a projection in place of the one after the first pass, before the next draw. The
     * filter is set up on first use, whatever the flag says.
     */
    public void changeMode(final AbsFilter projection, boolean firstTime) {
        addPreDrawTask(new Runnable() {
            @Override
            public void run() {
                projection.init();
                projection.onFilterChanged(surfaceWidth, surfaceHeight);
                filters.set(1, projection);
            }
        });
    }
}
