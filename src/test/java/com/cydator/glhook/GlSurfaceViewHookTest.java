/*
 * Checks GlSurfaceViewHook under Robolectric: which views installHook hooks, and that a real
 * GLSurfaceView keeps one live GL thread across a detach and reattach. The test is itself the
 * renderer so that glView can start the GL thread. field and call reach GLSurfaceView's private
 * fields and protected methods through reflection and Pine.
 */
package com.cydator.glhook;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import top.canyie.pine.Pine;

@RunWith(RobolectricTestRunner.class)
public class GlSurfaceViewHookTest implements GLSurfaceView.Renderer {
    private final android.app.Activity activity = Robolectric.setupActivity(android.app.Activity.class);

    /** A game engine's surface view: window methods of its own, a GL thread and a detached flag. */
    public static class EngineSurfaceView extends SurfaceView {
        public Thread renderThread = new Thread();
        public boolean visible = true;
        public boolean detached;

        public EngineSurfaceView(Context context) {
            super(context);
        }

        /**
         * Overridden only to call super, so that EngineSurfaceView itself declares the window
         * methods rather than just inheriting them.
         */
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
        }

        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
        }
    }

    /**
     * Declares none of the engine's members, so the hook has to find them on its superclass.
     */
    public static class GameSurfaceView extends EngineSurfaceView {
        public GameSurfaceView(Context context) {
            super(context);
        }
    }

    /**
     * setRenderer starts the GL thread and setContentView attaches the view. The thread therefore
     * already exists, and detach and attach have a window to act on.
     */
    private GLSurfaceView glView() {
        GLSurfaceView view = new GLSurfaceView(activity);
        view.setRenderer(this);
        activity.setContentView(view);
        return view;
    }

    /**
     * No drawing is needed; the renderer only has to exist for setRenderer.
     */
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    public void onDrawFrame(GL10 gl) {
    }

    private static Object field(Object view, String name) throws Exception {
        Field field = GLSurfaceView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(view);
    }

    private static void call(GLSurfaceView view, String method) throws Throwable {
        Pine.call(GLSurfaceView.class.getDeclaredMethod(method), view);
    }

    @Test
    public void engineSurfaceViewIsFoundByFeatures() {
        // The hook goes on the class that declares the features, EngineSurfaceView, not on the
        // subclass passed in.
        GlSurfaceViewHook.INSTANCE.installHook(new GameSurfaceView(activity));
        assertTrue(GlSurfaceViewHook.hookedClasses.contains(EngineSurfaceView.class));

        // Cleared so that log entry 0 is the one the plain SurfaceView causes.
        ShadowLog.clear();
        GlSurfaceViewHook.INSTANCE.installHook(new SurfaceView(activity));
        assertFalse(GlSurfaceViewHook.hookedClasses.contains(SurfaceView.class));
        assertTrue(ShadowLog.getLogsForTag("sg").get(0).msg.contains("why layaSurfaceView is null"));
    }

    @Test
    public void glThreadLivesThroughDetachAndAttach() throws Throwable {
        GLSurfaceView view = glView();
        Thread glThread = (Thread) field(view, "mGLThread");
        GlSurfaceViewHook.INSTANCE.installHook(view);
        // Unhooked, GLSurfaceView would stop its thread here. The hooks keep the thread and still
        // mark the view detached.
        call(view, "onDetachedFromWindow");
        assertTrue((Boolean) field(view, "mDetached"));
        // With the thread alive, attach finds mDetached false and starts no new thread, so
        // mGLThread stays the same object.
        call(view, "onAttachedToWindow");
        assertFalse((Boolean) field(view, "mDetached"));
        assertSame(glThread, field(view, "mGLThread"));
        assertTrue(glThread.isAlive());
    }

    @Test
    public void aClassIsHookedOnceAndAFailedHookIsLeftOut() throws Throwable {
        GLSurfaceView view = glView();
        Thread glThread = (Thread) field(view, "mGLThread");
        GlSurfaceViewHook.INSTANCE.installHook(view);
        // Installed a second time. The same thread afterwards shows that the repeat added no
        // second hook, which would have saved the already cleared null.
        GlSurfaceViewHook.INSTANCE.installHook(view);
        call(view, "onDetachedFromWindow");
        assertSame(glThread, field(view, "mGLThread"));

        Field detached = EngineSurfaceView.class.getDeclaredField("detached");
        // GameSurfaceView declares no window methods, so hooking it fails and it must not be
        // recorded as hooked.
        GlSurfaceViewHook.INSTANCE.hookGlSurfaceView(GameSurfaceView.class, detached, detached);
        assertFalse(GlSurfaceViewHook.hookedClasses.contains(GameSurfaceView.class));
    }
}
