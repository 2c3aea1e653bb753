package com.lorriro.scribbler;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.lorriro.libgdxcommon.DesktopActivityRequestHandler;
import com.lorriro.scribbler.desktop.DesktopLauncher;
import com.lorriro.scribbler.screens.GameScreen;
import com.lorriro.scribbler.screens.transition.TransitionableScreen;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Test helper: the Game joined as DesktopLauncher joins it, on the headless backend with a GL20
 * stand-in and a 450x800 screen. The test thread drives the frames, runnables and input.
 */
public class HeadlessGame {
    public static final int WIDTH = 450, HEIGHT = 800;

    public final DesktopActivityRequestHandler handler;
    public final Game game;
    private final HeadlessApplication app;
    private final String prefsDir = ".scribbler-test/" + UUID.randomUUID() + "/";
    private InputProcessor processor;
    private final MockGraphics graphics = new MockGraphics() {
        @Override public int getWidth() { return WIDTH; }
        @Override public int getHeight() { return HEIGHT; }
        @Override public int getBackBufferWidth() { return WIDTH; }
        @Override public int getBackBufferHeight() { return HEIGHT; }
        @Override public float getDeltaTime() { return 1 / 60f; }
        @Override public float getRawDeltaTime() { return 1 / 60f; }
        @Override public GL20 getGL20() { return Gdx.gl20; }
    };

    public HeadlessGame() {
        this(new DesktopActivityRequestHandler());
    }

    public HeadlessGame(DesktopActivityRequestHandler handler) {
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.updatesPerSecond = -1; // no loop of its own: the test renders
        config.preferencesDirectory = prefsDir;
        app = new HeadlessApplication(new ApplicationAdapter() { }, config);
        Gdx.graphics = graphics;
        Gdx.input = new MockInput() {
            @Override public void setInputProcessor(InputProcessor p) { processor = p; }
            @Override public InputProcessor getInputProcessor() { return processor; }
        };
        Gdx.gl = Gdx.gl20 = glStub();
        renewShop();
        this.handler = handler;
        game = DesktopLauncher.createGame(handler);
    }

    /** The shop is a singleton over the preferences of the app that first touched it: this one takes the current app's. */
    public static void renewShop() {
        try {
            java.lang.reflect.Constructor<Shop> shop = Shop.class.getDeclaredConstructor();
            shop.setAccessible(true);
            java.lang.reflect.Field instance = Shop.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, shop.newInstance());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Creates the game, then renders until the splash has given way to the game screen. */
    public HeadlessGame start() {
        game.create();
        game.resize(WIDTH, HEIGHT);
        for (int i = 0; i < 3000 && game.getScreen() != game.mGameScreen; i++) {
            frames(1);
            loadingPause();
        }
        seconds(1);
        return this;
    }

    public void frames(int count) {
        for (int i = 0; i < count; i++) {
            app.executeRunnables();
            graphics.incrementFrameId();
            game.render();
        }
    }

    /** Gives the asset manager's loader thread time while it has work. */
    public void loadingPause() {
        if (game.getAssetManager().getProgress() < 1) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public void seconds(float seconds) {
        frames((int) (seconds * 60));
    }

    public TransitionableScreen current() {
        return game.getScreenManager().getCurrentScreen();
    }

    public InputProcessor input() {
        return processor;
    }

    /** A touch at screen pixel x, y (y down), held for a few frames, then lifted. */
    public void tap(float x, float y) {
        processor.touchDown((int) x, (int) y, 0, 0);
        frames(2);
        processor.touchUp((int) x, (int) y, 0, 0);
        frames(2);
    }

    /** Touches the game screen's start marker and holds the pen there for the given seconds. */
    public void drawFromStart(float seconds) {
        int x = px(game.mGameScreen.getTheme().getStartAreaOffsetX() + 100), y = px(1070 + 150);
        processor.touchDown(x, y, 0, 0);
        for (int i = 0; i < seconds * 60; i++) {
            processor.touchDragged(x, y, 0);
            frames(1);
        }
    }

    /** The stage among the game's input processors. */
    public Stage stage() {
        for (InputProcessor p : ((InputMultiplexer) processor).getProcessors()) {
            if (p instanceof Stage) return (Stage) p;
        }
        throw new AssertionError("no stage");
    }

    /** A tap at the centre of the actor, through the game's input processors. */
    public void press(Actor actor) {
        Vector2 p = actor.getStage().stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
        tap(p.x, p.y);
    }

    /** The first actor of the type under root, depth first, that passes the test, or null. */
    public static <T extends Actor> T find(Actor root, Class<T> type, Predicate<T> test) {
        if (type.isInstance(root) && test.test(type.cast(root))) return type.cast(root);
        if (root instanceof Group) {
            for (Actor child : ((Group) root).getChildren()) {
                T found = find(child, type, test);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Virtual units (801 wide, 1424 high) to screen pixels: both axes scale alike. */
    public static int px(float virtual) {
        return Math.round(virtual * WIDTH / GameScreen.VIRTUAL_WIDTH);
    }

    /** Reads a field that the game keeps to itself, e.g. a screen's score, or a static one of a class. */
    @SuppressWarnings("unchecked")
    public static <T> T get(Object owner, String name) {
        boolean isStatic = owner instanceof Class;
        for (Class<?> c = isStatic ? (Class<?>) owner : owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(isStatic ? null : owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }

    public void key(int keycode) {
        processor.keyDown(keycode);
        processor.keyUp(keycode);
        frames(2);
    }

    public void dispose() {
        game.dispose();
        deleteAll(new File(System.getProperty("user.home"), prefsDir));
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteAll(child);
        }
        file.delete();
    }

    /** GL20 stand-in: shaders compile, frame buffers are complete, every other call does nothing. */
    static GL20 glStub() {
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class}, (proxy, m, args) -> {
            switch (m.getName()) {
                case "glGetString": return "2.0 stub";
                case "glCheckFramebufferStatus": return GL20.GL_FRAMEBUFFER_COMPLETE;
                case "glGetShaderiv":
                case "glGetProgramiv":
                case "glGetIntegerv":
                    IntBuffer b = (IntBuffer) args[args.length - 1];
                    b.put(b.position(), m.getName().equals("glGetIntegerv") ? 16 : 1);
                    return null;
                case "glGetShaderInfoLog":
                case "glGetProgramInfoLog":
                case "glGetActiveAttrib":
                case "glGetActiveUniform": return "";
                case "hashCode": return System.identityHashCode(proxy);
                case "equals": return proxy == args[0];
                case "toString": return "GL20Stub";
            }
            Class<?> r = m.getReturnType();
            if (r == boolean.class) return false;
            if (r == int.class) return 1;
            if (r == long.class) return 0L;
            if (r == float.class) return 0f;
            return null;
        });
    }
}
