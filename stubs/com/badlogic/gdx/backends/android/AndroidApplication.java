// Stand-in: a plain stand-in for libGDX's Android backend and the GPU, because EGL can't come up
// under Robolectric. Files and audio come from libGDX's headless backend (internal files from
// src/main/assets, local files in the app's files folder), GL20 reports success and draws nothing,
// the screen is 1280x720, and render() runs every 16 ms on the main looper while resumed. Touches
// come from touch(...), one event a frame.
package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessFileHandle;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Clipboard;
import com.badlogic.gdx.utils.GdxNativesLoader;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

public class AndroidApplication extends Activity implements Application {
    private static final int WIDTH = 1280, HEIGHT = 720;

    private ApplicationListener listener;
    private final Handler frames = new Handler(Looper.getMainLooper());
    private long lastFrame;
    private float delta;
    private boolean paused;
    private final List<int[]> touches = new ArrayList<>();
    private boolean touched, justTouched;
    private int touchX, touchY;
    private InputProcessor processor;
    private int logLevel = LOG_INFO;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            delta = (now - lastFrame) / 1000f;
            lastFrame = now;
            justTouched = false;
            if (!touches.isEmpty()) {
                deliver(touches.remove(0));
            }
            listener.render();
            frames.postDelayed(this, 16);
        }
    };

    public void initialize(ApplicationListener listener, AndroidApplicationConfiguration config) {
        GdxNativesLoader.load();
        this.listener = listener;
        final HeadlessFiles files = new HeadlessFiles();
        Gdx.app = this;
        Gdx.gl = Gdx.gl20 = gpu();
        Gdx.audio = new MockAudio();
        Gdx.graphics = new MockGraphics() {
            @Override public int getWidth() { return WIDTH; }
            @Override public int getHeight() { return HEIGHT; }
            @Override public int getBackBufferWidth() { return WIDTH; }
            @Override public int getBackBufferHeight() { return HEIGHT; }
            @Override public float getDeltaTime() { return delta; }
        };
        Gdx.input = new MockInput() {
            @Override public int getX() { return touchX; }
            @Override public int getY() { return touchY; }
            @Override public boolean isTouched() { return touched; }
            @Override public boolean justTouched() { return justTouched; }
            @Override public void setInputProcessor(InputProcessor p) { processor = p; }
            @Override public InputProcessor getInputProcessor() { return processor; }
        };
        Gdx.files = new Files() {
            @Override public FileHandle getFileHandle(String path, FileType type) { return files.getFileHandle(path, type); }
            @Override public FileHandle classpath(String path) { return files.classpath(path); }
            @Override public FileHandle internal(String path) { return new HeadlessFileHandle(new File("src/main/assets", path), FileType.Internal); }
            @Override public FileHandle external(String path) { return files.external(path); }
            @Override public FileHandle absolute(String path) { return files.absolute(path); }
            @Override public FileHandle local(String path) { return files.absolute(getLocalStoragePath() + path); }
            @Override public String getExternalStoragePath() { return files.getExternalStoragePath(); }
            @Override public boolean isExternalStorageAvailable() { return true; }
            @Override public String getLocalStoragePath() { return getFilesDir().getAbsolutePath() + "/"; }
            @Override public boolean isLocalStorageAvailable() { return true; }
        };
        listener.create();
        listener.resize(WIDTH, HEIGHT);
    }

    /** Queues a tap at screen pixel (x, y), y down: pressed on the next frame, released on the one after. */
    public void touch(int x, int y) {
        touch(x, y, true);
        touch(x, y, false);
    }

    /** Queues one touch event, one a frame: pressed (down, or dragged while held) or released. */
    public void touch(int x, int y, boolean pressed) {
        touches.add(new int[] {x, y, pressed ? 1 : 0});
    }

    private void deliver(int[] event) {
        boolean wasTouched = touched;
        touchX = event[0];
        touchY = event[1];
        touched = event[2] == 1;
        justTouched = touched && !wasTouched;
        if (processor == null) {
            return;
        }
        if (!touched) {
            processor.touchUp(touchX, touchY, 0, Input.Buttons.LEFT);
        } else if (wasTouched) {
            processor.touchDragged(touchX, touchY, 0);
        } else {
            processor.touchDown(touchX, touchY, 0, Input.Buttons.LEFT);
        }
    }

    /**
     * GL20 that draws nothing: glGen and glCreate hand out increasing ids, glGet*iv answers success
     * (1), no active attributes or uniforms and 4096 for sizes, framebuffers are complete.
     */
    private static GL20 gpu() {
        final int[] ids = {0};
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                String name = method.getName();
                Class<?> type = method.getReturnType();
                Object last = args == null ? null : args[args.length - 1];
                if ((name.startsWith("glGen") || name.startsWith("glCreate")) && type == int.class) {
                    return ++ids[0];
                } else if (name.startsWith("glGen") && last instanceof IntBuffer) {
                    for (int i = 0; i < (Integer) args[0]; i++) {
                        ((IntBuffer) last).put(((IntBuffer) last).position() + i, ++ids[0]);
                    }
                } else if (name.startsWith("glGet") && last instanceof IntBuffer && args[args.length - 2] instanceof Integer) {
                    int pname = (Integer) args[args.length - 2];
                    ((IntBuffer) last).put(((IntBuffer) last).position(), pname == GL20.GL_ACTIVE_ATTRIBUTES
                            || pname == GL20.GL_ACTIVE_UNIFORMS ? 0 : name.equals("glGetIntegerv") ? 4096 : 1);
                } else if (name.equals("glCheckFramebufferStatus")) {
                    return GL20.GL_FRAMEBUFFER_COMPLETE;
                }
                return type == String.class ? "" : type == boolean.class ? (Object) false
                        : type == int.class ? (Object) 0 : type == float.class ? (Object) 0f : null;
            }
        });
    }

    public Context getContext() {
        return this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listener != null) {
            if (paused) {
                listener.resume();
            }
            paused = false;
            lastFrame = SystemClock.uptimeMillis();
            frames.post(frame);
        }
    }

    @Override
    protected void onPause() {
        frames.removeCallbacks(frame);
        if (listener != null) {
            paused = true;
            listener.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (listener != null) {
            listener.dispose();
        }
        super.onDestroy();
    }

    @Override public ApplicationListener getApplicationListener() { return listener; }
    @Override public Graphics getGraphics() { return Gdx.graphics; }
    @Override public Audio getAudio() { return Gdx.audio; }
    @Override public Input getInput() { return Gdx.input; }
    @Override public Files getFiles() { return Gdx.files; }
    @Override public Net getNet() { return null; }
    @Override public void log(String tag, String message) { if (logLevel >= LOG_INFO) Log.i(tag, message); }
    @Override public void log(String tag, String message, Throwable e) { if (logLevel >= LOG_INFO) Log.i(tag, message, e); }
    @Override public void error(String tag, String message) { if (logLevel >= LOG_ERROR) Log.e(tag, message); }
    @Override public void error(String tag, String message, Throwable e) { if (logLevel >= LOG_ERROR) Log.e(tag, message, e); }
    @Override public void debug(String tag, String message) { if (logLevel >= LOG_DEBUG) Log.d(tag, message); }
    @Override public void debug(String tag, String message, Throwable e) { if (logLevel >= LOG_DEBUG) Log.d(tag, message, e); }
    @Override public void setLogLevel(int logLevel) { this.logLevel = logLevel; }
    @Override public int getLogLevel() { return logLevel; }
    @Override public void setApplicationLogger(ApplicationLogger logger) { }
    @Override public ApplicationLogger getApplicationLogger() { return null; }
    @Override public ApplicationType getType() { return ApplicationType.Android; }
    @Override public int getVersion() { return Build.VERSION.SDK_INT; }
    @Override public long getJavaHeap() { return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory(); }
    @Override public long getNativeHeap() { return Debug.getNativeHeapAllocatedSize(); }
    @Override public Preferences getPreferences(String name) { return new HeadlessPreferences(Gdx.files.local(name + ".xml")); }
    @Override public Clipboard getClipboard() { return null; }
    @Override public void postRunnable(Runnable runnable) { frames.post(runnable); }
    @Override public void exit() { finish(); }
    @Override public void addLifecycleListener(LifecycleListener lifecycleListener) { }
    @Override public void removeLifecycleListener(LifecycleListener lifecycleListener) { }
}
